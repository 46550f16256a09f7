/*
 * Turns numeric alert category ids into a drawable icon and a display name. The constructor fills
 * two maps keyed by the same ids. Both getters fall back to id 0, "Custom", for any id they do not
 * know.
 */
package com.sellano.bensbargains.utils;

import com.sellano.bensbargains.R;

import java.util.HashMap;

public class AlertCategoryMapper {

    /**
     * Key 0 must stay in both maps, because each getter falls back to it, and removing it would
     * make the unboxing of the lookup fail.
     */
    private HashMap<Integer, Integer> mMap;
    private HashMap<Integer, String> mNameMap;

    public AlertCategoryMapper() {
        initMap();
        initNameMap();
    }

    private void initMap() {
        mMap = new HashMap<>();
        mMap.put(0, R.drawable.cat_custom);
        mMap.put(104, R.drawable.cat_computers);
        mMap.put(105, R.drawable.cat_electronics);
        mMap.put(106, R.drawable.cat_entertainment);
        mMap.put(107, R.drawable.cat_home);
        mMap.put(108, R.drawable.cat_travel);
        mMap.put(109, R.drawable.cat_deals_services);
        mMap.put(112, R.drawable.cat_kids);
        mMap.put(114, R.drawable.cat_grocery);
        mMap.put(115, R.drawable.cat_apparel_fashion);
        mMap.put(116, R.drawable.cat_computer_parts);
    }

    private void initNameMap() {
        mNameMap = new HashMap<>();
        mNameMap.put(0, "Custom");
        mNameMap.put(104, "Computers");
        mNameMap.put(105, "Electronics");
        mNameMap.put(106, "Entertainment");
        mNameMap.put(107, "Home, Garden & Auto");
        mNameMap.put(108, "Travel, Leisure & Sports");
        mNameMap.put(109, "Deals & Services");
        mNameMap.put(112, "Kids, Babies & Toys");
        mNameMap.put(114, "Grocery, Health & Beauty");
        mNameMap.put(115, "Apparel & Fashion");
        mNameMap.put(116, "Computer Parts");
    }

    /**
     * An unknown id such as 110 is not in the map, so it gets the entry for id 0, the custom icon.
     */
    public int getCategoryIcon(int categoryId) {
        if (mMap.containsKey(categoryId)) {
            return mMap.get(categoryId);
        }
        return mMap.get(0);
    }

    /**
     * For example, 115 returns "Apparel & Fashion", and 999 falls back to "Custom".
     */
    public String getCategoryName(int categoryId) {
        if (mNameMap.containsKey(categoryId)) {
            return mNameMap.get(categoryId);
        }
        return mNameMap.get(0);
    }
}
