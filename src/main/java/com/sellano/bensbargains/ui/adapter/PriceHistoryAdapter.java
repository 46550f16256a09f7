/*
 * Shows a store price history as rows, each with the store name, a posting date, a formatted price
 * and the store image. The list passed to the constructor, or later to updateItems, is held by
 * reference and read directly by getCount, getItem and getView. Row views are inflated once and
 * reused through a tagged ViewHolder.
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
import com.sellano.bensbargains.domain.StoreHistoryV2;
import com.sellano.bensbargains.utils.DisplayUtils;
import com.sellano.bensbargains.utils.FormatUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PriceHistoryAdapter extends BaseAdapter {
    private List<StoreHistoryV2> mItems;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * The date pattern is fixed to month/day/two-digit year, and only the default locale is
     * applied. The formatter is built once and reused for every row.
     */
    private SimpleDateFormat mDateFormat;

    public PriceHistoryAdapter(Context context, List<StoreHistoryV2> items) {
        this.mContext = context;
        this.mItems = items;
        this.mInflater = LayoutInflater.from(mContext);
        mDateFormat = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as item ids, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up only when there is no recycled view;
        // otherwise the cached holder is taken from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_price_history, parent, false);

            holder.textTitle = convertView.findViewById(R.id.text_title);
            holder.textDate = convertView.findViewById(R.id.text_date);
            holder.textPrice = convertView.findViewById(R.id.text_price);
            holder.imageStore = convertView.findViewById(R.id.image_store);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StoreHistoryV2 item = mItems.get(position);
        // For a null entry the row is returned as it is, without any new values.
        if (item != null) {
            holder.textTitle.setText(item.getStore().getName());
            // The posted and dollar string resources are both templates, filled with the formatted
            // date and the formatted price.
            holder.textDate.setText(String.format(mContext.getString(R.string.posted),
                    mDateFormat.format(item.getDate())));
            holder.textPrice.setText(String.format(mContext.getString(R.string.dollar),
                    FormatUtils.formatDecimalNumber(item.getPrice())));

            Picasso.with(mContext)
                    .load(DisplayUtils.getImageUrl(mContext, item.getStore().getImages()))
                    .into(holder.imageStore);
        }
        return convertView;
    }

    /**
     * Replaces the list reference, not its contents, and then notifies so every row is rebound.
     */
    public void updateItems(List<StoreHistoryV2> items){
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Caches the four child views of a row so rebinding skips the findViewById calls.
     */
    private static class ViewHolder {
        TextView textTitle;
        TextView textDate;
        TextView textPrice;
        ImageView imageStore;
    }
}
