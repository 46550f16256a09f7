/*
 * Renders a section header in the search list, showing the stored title upper-cased in a single
 * text view. A recycled view's holder is reused when one is passed in.
 */
package com.sellano.bensbargains.ui.components.rows.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.ui.adapter.SearchEmptyAdapter;
import com.sellano.bensbargains.ui.components.rows.Row;

public class RowSearchTitle implements Row {

    private String mTitle;

    public RowSearchTitle(String title) {
        mTitle = title;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_search_title, parent, false);
            holder.title = view.findViewById(R.id.text_title);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Upper-casing uses the default locale and runs on every bind; a null title throws
        // NullPointerException here.
        holder.title.setText(mTitle.toUpperCase());

        return view;
    }

    @Override
    public int getViewType() {
        return SearchEmptyAdapter.RowType.TITLE.ordinal();
    }

    private static class ViewHolder  {
        TextView title;
    }
}
