/*
 * Stand-in for PagingListView's PagingBaseAdapter (com.paging.listview), written for this build
 * because no registry serves it. It holds the rows in items and appends each page PagingListView
 * hands it; subclasses supply the BaseAdapter methods.
 */
package com.paging.listview;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PagingBaseAdapter<T> extends BaseAdapter {

    protected List<T> items = new ArrayList<>();

    public void addMoreItems(List<T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }
}
