/*
 * Contract for list rows: each row builds or recycles its own view and reports an integer view
 * type.
 */
package com.sellano.bensbargains.ui.components.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface Row {
    View getView(LayoutInflater inflater, View convertView, ViewGroup parent);
    int getViewType();
}
