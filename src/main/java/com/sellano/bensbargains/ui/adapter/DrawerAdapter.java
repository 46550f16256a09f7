/*
 * Supplies the rows of a navigation drawer from a list of DrawerItem entries, reusing inflated
 * rows through the convertView and tag pattern. Each row shows the item's text resource, with its
 * icon and text colour chosen by whether the item is active. When the user is not logged in, demo
 * and disabled items get their own text colour, which replaces the active or inactive colour.
 */
package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.DrawerItem;

import java.util.List;

public class DrawerAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<DrawerItem> mItems = null;
    /**
     * Fixed at construction, so a change in login state shows only in a newly built adapter.
     */
    private boolean isLogged ;

    public DrawerAdapter(Context context, List<DrawerItem> items, boolean isLogged) {
        this.isLogged = isLogged;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mItems = items;
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Row ids come from each DrawerItem's own id rather than from its position.
     */
    public long getItemId(int position) {
        return mItems.get(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;

        // A new row is inflated and its views are stored in the tag. A recycled row returns its
        // cached holder, so findViewById runs once per inflated row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_drawer, parent, false);
            viewHolder.text = view.findViewById(R.id.drawler_text);
            viewHolder.icon = view.findViewById(R.id.drawler_icon);
            viewHolder.line = view.findViewById(R.id.drawler_line);
            view.setTag(viewHolder);

        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        DrawerItem item = mItems.get(position);
        if (item != null) {
            viewHolder.text.setText(mContext.getText(item.getTextResource()));
            viewHolder.icon.setImageResource(item.getImageEnabled());

            if (item.isActive()) {
                viewHolder.icon.setImageResource(item.getImageEnabled());
                viewHolder.text.setTextColor(mContext.getResources().getColor(R.color.blue_indigo_500));
            } else {
                viewHolder.icon.setImageResource(item.getImageDisabled());
                viewHolder.text.setTextColor(mContext.getResources().getColor(R.color.warm_grey));
            }

            // This colour step runs after the active or inactive colour has been set, so for
            // logged-out users it overrides that colour on demo and disabled items. Items in any
            // other state keep the earlier colour.
            if (!isLogged){
                if (item.getState() == DrawerItem.STATE_DEMO){
                    viewHolder.text.setTextColor(mContext.getResources().getColor(R.color.orange_500));
                }else if(item.getState() == DrawerItem.STATE_DISABLED){
                viewHolder.text.setTextColor(mContext.getResources().getColor(R.color.grey_3));
                }
            }
        }

        return view;
    }

    private static class ViewHolder {
        TextView text;
        ImageView icon;
        View line;
    }
}
