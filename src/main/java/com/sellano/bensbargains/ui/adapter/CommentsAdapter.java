package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sellano.bensbargains.ui.components.rows.Row;

import java.util.List;

/**
 * The comments list of a deal: the RowPost composer first, then one RowComment per comment. Each
 * Row builds and recycles its own view; rows are added with the ArrayAdapter methods.
 */
public class CommentsAdapter extends ArrayAdapter<Row> {
    private LayoutInflater mInflater;

    public enum RowType {
        POST_ITEM, COMMENT_ITEM
    }

    public CommentsAdapter(Context context, List<Row> items) {
        super(context, 0, items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(mInflater, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }
}
