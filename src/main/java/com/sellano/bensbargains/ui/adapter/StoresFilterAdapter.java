/*
 * Lets the user pick several stores from a filterable list that starts with an "All" entry. The
 * constructor inserts that entry at the head of the given list and keeps the selection in
 * mSelectedMap, keyed by store id. toggleSelection, removeSelection and getClear change the
 * selection, getView draws each row's checkbox from it, and getSelectedStores hands out the map
 * itself. The filter swaps displayedValues between the full list and copies of the matching
 * stores, and refresh restores the full list.
 */
package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoresFilterAdapter extends ArrayAdapter<Store> implements Filterable {


    /**
     * Store id of the "All" entry and its key in mSelectedMap.
     */
    public static final Long ALL_STORES = (long) -1;
    private List<Store> originalValues;
    private List<Store> displayedValues;
    private LayoutInflater inflater;
    private Map<Long, Store> mSelectedMap;
    private Filter mFilter;
    private Store mStore;

    public StoresFilterAdapter(Context context, List<Store> objects, Map<Long, Store> mapItems) {
        super(context, 0, objects);
        mStore = new Store(ALL_STORES, context.getString(R.string.filters_text_all), null);
        mSelectedMap = new HashMap<>();
        // With no map given, "All" starts selected; otherwise the given entries are copied into
        // this adapter's own map.
        if (mapItems == null) {
            mSelectedMap.put(ALL_STORES, mStore);
        } else {
            mSelectedMap.putAll(mapItems);
        }
        // The caller's list is changed: the "All" entry becomes its first item, and that same list
        // backs the full view.
        objects.add(0, mStore);
        this.originalValues = objects;
        this.displayedValues = originalValues;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View vi = convertView;

        if (convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.list_item_stores, parent, false);
            holder.text = vi.findViewById(R.id.multi_text);
            holder.icon = vi.findViewById(R.id.multi_icon);
            holder.dropdown = vi.findViewById(R.id.multi_dropdown);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        Store data = getItem(position);

        holder.text.setText(data.getName());
        holder.icon.setTag(position);

        // A row is checked when its store id is a key in the map, so filtered copies of a store
        // still show as selected.
        if (mSelectedMap.get(data.getStoreId()) != null) {
            holder.icon.setImageResource(R.drawable.ic_check_box_selected);
        } else {
            holder.icon.setImageResource(R.drawable.ic_check_box_empty);
        }

        return vi;
    }

    @Override
    public int getCount() {
        // Count and items come from displayedValues, which the filter replaces, and not from the
        // list the ArrayAdapter was built with.
        return displayedValues.size();
    }

    @Override
    public Store getItem(int position) {
        return displayedValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift whenever the filter changes the list.
        return position;
    }

    private class ViewHolder {
        TextView text;
        ImageView icon;
        ImageView dropdown;
    }

    /**
     * Toggles the store, then adjusts the "All" entry: an empty selection gets "All" back, and any
     * other selection loses it. Starting from {All}, toggling store 5 gives {5} and toggling it
     * again gives {All}; toggling the "All" row itself leaves the selection as it was, whether
     * {All} or {5}.
     */
    private void selectView(int position) {

        Store store = getItem(position);
        if (mSelectedMap.get(store.getStoreId()) != null) {
            mSelectedMap.remove(store.getStoreId());
        } else {
            mSelectedMap.put(store.getStoreId(), store);
        }

        if (mSelectedMap.size() > 0) {
            mSelectedMap.remove(ALL_STORES);
        } else {
            mSelectedMap.put(ALL_STORES, mStore);
        }

    }

    /**
     * Counts the "All" entry too, so it returns 1 when only "All" is selected.
     */
    public int getSelectedCount() {
        return mSelectedMap.size();
    }

    public void toggleSelection(int position) {
        selectView(position);
        notifyDataSetChanged();
    }

    public void removeSelection() {
        mSelectedMap.clear();
        mSelectedMap.put(ALL_STORES, mStore);
        notifyDataSetChanged();
    }

    public Map<Long, Store> getSelectedStores() {
        // Returns the live map, not a copy; changes made through it affect the adapter.
        return mSelectedMap;
    }

    /**
     * Resets the same way as removeSelection and returns the map, but does not redraw the list.
     */
    public Map<Long, Store> getClear() {
        mSelectedMap.clear();
        mSelectedMap.put(ALL_STORES, mStore);
        return mSelectedMap;
    }

    public void refresh() {
        // Shows the full list again without running the filter.
        displayedValues = originalValues;
        notifyDataSetChanged();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                    displayedValues = (ArrayList<Store>) filterResults.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {

                    FilterResults fResults = new FilterResults();
                    ArrayList tempList = new ArrayList<Store>();

                    if (originalValues == null) {
                        originalValues = new ArrayList<>(displayedValues);
                    }

                    if (charSequence == null || charSequence.length() == 0) {
                        fResults.count = originalValues.size();
                        // An empty query publishes the full list itself, so displayedValues and
                        // originalValues become the same list again.
                        fResults.values = originalValues;
                    } else {
                        charSequence = charSequence.toString().toLowerCase();
                        for (int i = 0; i < originalValues.size(); i++) {
                            if (originalValues.get(i).getName().toLowerCase().contains(charSequence.toString())) {
                                // Matches are new Store objects built from id, name and images;
                                // the selection still finds them because it is keyed by id.
                                tempList.add(new Store(originalValues.get(i).getStoreId(), originalValues.get(i).getName(), originalValues.get(i).getImages()));
                            }
                        }
                        fResults.count = tempList.size();
                        fResults.values = tempList;
                    }
                    return fResults;
                }
            };
        }

        return mFilter;
    }
}
