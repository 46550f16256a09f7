package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sellano.bensbargains.ui.components.rows.Row;

import java.util.List;

/**
 * Builds a search screen out of mixed row objects, where each row inflates or reuses its own view.
 * Declaring one view type per RowType constant, three in all, lets the list recycle a view only
 * into a row of the same kind.
 */
public class SearchEmptyAdapter extends ArrayAdapter<Row> {
    private final List<Row> mItems;
    private LayoutInflater mInflater;

    public enum RowType {
        ITEM, TITLE, TOP
    }

    public SearchEmptyAdapter(Context context, List<Row> items) {
        super(context, 0, items);
        mItems = items;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The convertView passed to a row comes from a row of the same view type, so the row can
        // reuse it.
        return mItems.get(position).getView(mInflater, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row reports its own type, which must be below getViewTypeCount for the list to
        // recycle views correctly.
        return mItems.get(position).getViewType();
    }

}
