/*
 * Lists stores with an alphabetic fast-scroll index and a letter header on the first store of each
 * group. addItems records, for each new first character, the position of the first store that has
 * it, marks that store's id as a header, and rebuilds the sorted section array; getView and
 * isItemViewTypePinned then read those header ids. Names that start with a digit are shown under
 * "#". getSectionForPosition gives consistent results only when section start positions rise in
 * the same order as the sorted letters, as they do for a list sorted by name.
 */
package com.sellano.bensbargains.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StoresAdapter extends ArrayAdapter<Store> implements SectionIndexer {

    private LayoutInflater inflater;
    private List<Store> mItems;
    /**
     * The key is a name's first character in upper case; the value is the position of the first
     * store found with it.
     */
    private HashMap<String, Integer> mIndexer;
    /**
     * Sorted keys; under String ordering, digit keys come before letters.
     */
    private String[] mSections;
    /**
     * Ids of the stores that begin a section, used to show the header letter and to pin rows.
     */
    private Set<Long> mHeaderStoreIds;

    public StoresAdapter(Context context, List<Store> objects) {
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        mIndexer = new HashMap<>();
        mHeaderStoreIds = new HashSet<>();
        addItems(objects);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View vi = convertView;

        if (convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.row_stores, parent, false);
            holder.name = vi.findViewById(R.id.text_name);
            holder.letter = vi.findViewById(R.id.text_letter);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        Store data = getItem(position);

        if (data != null) {
            holder.name.setText(data.getName());
            // Names must be non-empty, since substring(0, 1) throws on an empty string.
            String letter = data.getName().substring(0, 1).toUpperCase();
            // Cleared first so a recycled row shows no letter unless this store heads a section.
            holder.letter.setText("");
            if (mHeaderStoreIds.contains(data.getId())) {
                holder.letter.setText(letter);
                if (Character.isDigit(letter.charAt(0))) {
                    holder.letter.setText("#");
                }
            }
        }
        return vi;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Turns a section index into the stored first position of that letter.
        return mIndexer.get(mSections[sectionIndex]);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Walks the sections from last to first and returns the first one whose start is at or
        // below the position. With A at 0 and B at 5, position 7 gives B's index and position 3
        // gives A's; if none matches, 0 is returned.
        for (int i = mSections.length - 1; i >= 0; i--) {
            if (position >= mIndexer.get(mSections[i])) {
                return i;
            }
        }
        return 0;
    }

    public String getLetterForPosition(int position) {
        // Negative positions, and positions with no store, give an empty string.
        if (position >= 0) {
            Store store = getItem(position);
            if (store != null) {
                String letter = store.getName().substring(0, 1).toUpperCase();
                if (Character.isDigit(letter.charAt(0))) {
                    return "#";
                }
                return letter;
            }
        }
        return "";
    }

    /**
     * Only keys not yet present in mIndexer are added. Each new key stores its first position, and
     * that store's id is marked as a header. The constructor's list is the adapter's data; stores
     * given later are appended to it.
     */
    public void addItems(List<Store> stores) {

        // On the first call the given list becomes mItems. It is also the list the ArrayAdapter
        // was built with, so later addAll calls append to it and start skips the part already
        // indexed.
        int start = 0;
        if (mItems == null) {
            mItems = stores;
        } else {
            start = mItems.size();
            addAll(stores);
        }
        int size = mItems.size();
        // Lets only one digit key in per call: after "1-Day" claims "1", a later "7-Days" in the
        // same call gets no key and no header.
        boolean flag = true;

        for (int i = start; i < size; i++) {
            String letter = mItems.get(i).getName().substring(0, 1).toUpperCase();
            if (Character.isDigit(letter.charAt(0))) {
                if (!mIndexer.containsKey(letter) && flag) {
                    mIndexer.put(letter, i);
                    mHeaderStoreIds.add(mItems.get(i).getId());
                    flag = false;
                }
            } else {
                if (!mIndexer.containsKey(letter)) {
                    mIndexer.put(letter, i);
                    mHeaderStoreIds.add(mItems.get(i).getId());
                }
            }
        }
        // The section array is rebuilt from all keys, including those from earlier calls.
        Set<String> sectionLetters = mIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
        Collections.sort(sectionList);
        mSections = new String[sectionList.size()];
        sectionList.toArray(mSections);

        notifyDataSetChanged();
    }

    public boolean isItemViewTypePinned(int position) {
        Store data = getItem(position);

        // Header rows are the pinned ones.
        if (mHeaderStoreIds.contains(data.getId())) {
            return true;
        }
        return false;
    }

    private class ViewHolder {
        TextView name;
        TextView letter;
    }

}
