/*
 * Parses categories, stores, deals and coupon codes from API JSON. Category and store objects nest
 * lists that are parsed by the list helpers here, with deals handed to DealParser. The category
 * entry points read the response body directly instead of going through initialParse. One of them
 * also replaces the locally stored category list.
 */
package com.sellano.bensbargains.communication.parsers;

import com.sellano.bensbargains.domain.Category;
import com.sellano.bensbargains.domain.Code;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.domain.Store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

public class CategoriesAndStoresParser extends BaseApiParser {

    /**
     * Reads "data" without the status check, so a "fail" reply surfaces as a parse or cast error
     * rather than ApiException.
     */
    public static List<Category> parseCategories(Response response) throws JSONException {
        String body = ResponseExtractor.getStringBody(response);
        JSONObject jsonObj = new JSONObject(body);
        JSONArray array = (JSONArray) jsonObj.get("data");
        return parseCategoriesFromJsonArray(array);
    }

    public static List<Category> parseCategoriesFromJsonArray(JSONArray array) throws JSONException {
        List<Category> categories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Category category = parseCategoryFromJson(array.getJSONObject(i));
            categories.add(category);
        }
        return categories;
    }

    /**
     * Recursion: subcategories are parsed with the same list helper, so nesting can go to any
     * depth.
     */
    public static Category parseCategoryFromJson(JSONObject obj) throws JSONException {
        Category category = new Category();
        category.setName(obj.getString("name"));
        category.setCategoryId(obj.getLong("id"));
        if (obj.has("subcategories")) {
            category.setSubCategories(parseCategoriesFromJsonArray(obj.getJSONArray("subcategories")));
        }
        return category;
    }

    /**
     * Builds a flat list, without subcategories, and replaces what is stored locally.
     */
    public static List<Category> parseCategoriesToBase(Response response) throws JSONException {
        String body = ResponseExtractor.getStringBody(response);
        JSONObject jsonObj = new JSONObject(body);
        JSONArray categoriesJson = jsonObj.getJSONArray("data");
        List<Category> categories = new ArrayList<>();
        for (int i = 0; i < categoriesJson.length(); i++) {
            JSONObject obj = categoriesJson.getJSONObject(i);
            Category category = new Category();
            category.setName(obj.getString("name"));
            category.setCategoryId(obj.getLong("id"));
            categories.add(category);
        }
        // All categories are parsed before the delete runs, so a JSONException leaves the stored
        // list untouched.
        Category.deleteAll(Category.class);
        Category.saveInTx(categories);
        return categories;
    }

    public static List<Store> parseStoresFromJson(JSONArray array) throws JSONException {
        List<Store> stores = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Store store = parseStoreFromJson(array.getJSONObject(i));
            stores.add(store);
        }
        return stores;
    }

    /**
     * isNull is true for both a missing key and a JSON null, so those scalar fields are skipped in
     * either case. The nested parts only check has, so an explicit null in logo_urls, deals or
     * codes throws JSONException.
     */
    public static Store parseStoreFromJson(JSONObject obj) throws JSONException {
        Store store = new Store();
        if (!obj.isNull("id")) {
            store.setStoreId(obj.getLong("id"));
        }
        if (!obj.isNull("name")) {
            store.setName(obj.getString("name"));
        }
        if (!obj.isNull("description")) {
            store.setDescription(obj.getString("description"));
        }
        if (!obj.isNull("is_featured")) {
            store.setFeatured(obj.getBoolean("is_featured"));
        }
        if (obj.has("logo_urls")) {
            store.setImages(parseImageFromJson(obj.getJSONObject("logo_urls")));
        }
        if (obj.has("deals")) {
            store.setDeals(parseDealsFromJson(obj.getJSONArray("deals")));
        }
        if (obj.has("codes")) {
            store.setCodes(parseCodesFromJson(obj.getJSONArray("codes")));
        }
        // The paging counters are only set when present; otherwise the store keeps its defaults.
        if (!obj.isNull("deals_total_pages")) {
            store.setDealsTotalPages(obj.getInt("deals_total_pages"));
        }
        if (!obj.isNull("deals_current_page")) {
            store.setDealsCurrentPage(obj.getInt("deals_current_page"));
        }
        if (!obj.isNull("deals_total")) {
            store.setDealsTotal(obj.getInt("deals_total"));
        }
        return store;
    }

    /**
     * Each deal is parsed by DealParser; an empty array gives an empty list.
     */
    public static List<Deal> parseDealsFromJson(JSONArray array) throws JSONException {
        List<Deal> deals = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Deal deal = DealParser.parseDealFromJson(array.getJSONObject(i));
            deals.add(deal);
        }

        return deals;
    }

    public static List<Code> parseCodesFromJson(JSONArray array) throws JSONException {
        List<Code> codes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Code code = parseCodeFromJson(array.getJSONObject(i));
            codes.add(code);
        }

        return codes;
    }

    /**
     * id, title and code are required. A null description is skipped. expiration, discount and
     * store_url are read whenever the key exists.
     */
    public static Code parseCodeFromJson(JSONObject obj) throws JSONException {
        Code code = new Code();
        code.setId(obj.getLong("id"));
        code.setTitle(obj.getString("title"));
        code.setCode(obj.getString("code"));
        if (!obj.isNull("description")) {
            code.setDescription(obj.getString("description"));
        }
        if (obj.has("expiration")) {
            code.setExpiration(obj.getString("expiration"));
        }
        if (obj.has("discount")) {
            code.setDiscount(obj.getString("discount"));
        }
        if (obj.has("store_url")) {
            code.setStoreUrl(obj.getString("store_url"));
        }
        return code;
    }
}
