/*
 * Shows price ranges by their titles in a spinner, using the platform's simple spinner layouts.
 * getView builds the closed spinner view and getDropDownView builds each entry in the open list.
 * Both go through generateView, which inflates the given layout only when there is no view to
 * reuse and keeps the text view in a tagged holder.
 */
package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.sellano.bensbargains.domain.PriceRange;

import java.util.List;

public class PriceRangeAdapter extends ArrayAdapter<PriceRange> implements SpinnerAdapter {

    public PriceRangeAdapter(Context context, List<PriceRange> items) {
        // Resource 0 is passed because generateView inflates the layout itself and ArrayAdapter's
        // own inflation is never used.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return generateView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return generateView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View generateView(int position, View convertView, ViewGroup parent, int layoutRes) {
        ViewHolder holder;

        // The layout is chosen by the caller, so only a view with the same holder tag may be
        // passed back in as convertView.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);

            holder.title = convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem reads from the list given to the constructor; for a null entry, the reused view
        // keeps its old text.
        PriceRange item = getItem(position);
        if (item != null) {
            holder.title.setText(item.getTitle());
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView title;
    }
}
