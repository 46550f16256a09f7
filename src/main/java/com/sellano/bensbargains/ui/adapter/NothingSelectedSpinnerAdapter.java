package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

/**
 * Wraps a spinner adapter with a header at position 0, shown from the given layout while nothing
 * is chosen. The header's item is null, and the wrapped item i is at position i + 1. The header has
 * no row in the drop-down, so it cannot be picked back once an item is chosen.
 */
public class NothingSelectedSpinnerAdapter extends BaseAdapter {

    private SpinnerAdapter mAdapter;
    private int mNothingSelectedLayout;
    private Context mContext;
    private LayoutInflater mInflater;

    public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context) {
        mAdapter = adapter;
        mNothingSelectedLayout = nothingSelectedLayout;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : mAdapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? -1 : mAdapter.getItemId(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return mInflater.inflate(mNothingSelectedLayout, parent, false);
        }
        return mAdapter.getView(position - 1, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // An empty view has no height, so the drop-down starts with the first item.
            return new View(mContext);
        }
        return mAdapter.getDropDownView(position - 1, convertView, parent);
    }

    /**
     * The header is never recycled, so the wrapped adapter only gets back views it made.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(position - 1);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }
}
