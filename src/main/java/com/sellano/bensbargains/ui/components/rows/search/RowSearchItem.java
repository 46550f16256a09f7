/*
 * Holds one entry of the search suggestions list, a recent search, a category or a subcategory. It
 * renders the entry as a title, with an icon shown only for recent entries. Each constructor fills
 * a different subset of title, id, search type and category, and the getters expose them to
 * whoever handles a tap.
 */
package com.sellano.bensbargains.ui.components.rows.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.Category;
import com.sellano.bensbargains.ui.adapter.SearchEmptyAdapter;
import com.sellano.bensbargains.ui.components.rows.Row;

public class RowSearchItem implements Row {

    private Long mId;
    private String mTitle;
    private String mSearchType;
    private Category mCategory;
    private int mItemType;
    /**
     * Values for mItemType; only TYPE_RECENT changes rendering, by showing the image.
     */
    public static final int TYPE_RECENT = 0;
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_SUBCATEGORY = 2;

    public RowSearchItem(String title, String searchType, Long id, int type) {
        mTitle = title;
        mId = id;
        mSearchType = searchType;
        mItemType = type;
    }

    /**
     * Title-only entry: id, search type and category stay null.
     */
    public RowSearchItem(String title, int type) {
        mTitle = title;
        mItemType = type;
    }

    /**
     * Copies the name and id from the category and keeps the category itself; the search type
     * stays null.
     */
    public RowSearchItem(Category category, int type) {
        mTitle = category.getName();
        mId = category.getCategoryId();
        mCategory = category;
        mItemType = type;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_search_item, parent, false);
            holder.title = view.findViewById(R.id.text_title);
            holder.image = view.findViewById(R.id.image_view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Visibility is set on every bind, so a recycled view never keeps the previous row's icon
        // state.
        holder.image.setVisibility(mItemType == TYPE_RECENT ? View.VISIBLE : View.GONE);
        holder.title.setText(mTitle);
        return view;
    }

    @Override
    public int getViewType() {
        return SearchEmptyAdapter.RowType.ITEM.ordinal();
    }

    private static class ViewHolder  {
        TextView title;
        ImageView image;
    }

    public String getTitle() {
        return mTitle;
    }

    public Long getId() {
        return mId;
    }

    /**
     * Returns the search-type string, not the integer item type; getItemType gives that.
     */
    public String getType() {
        return mSearchType;
    }

    public void setType(String type) {
        mSearchType = type;
    }

    public Category getCategory() {
        return mCategory;
    }

    public void setCategory(Category category) {
        mCategory = category;
    }

    public int getItemType() {
        return mItemType;
    }
}
