/*
 * Builds a DealHistoryV2 from a price-history response. The body is read as raw text through
 * ResponseExtractor and its data object is unwrapped. The title and three headline prices are read
 * first, then the store-history list and the dated price series are assembled. The price series
 * holds one date list and three price lists taken from price_history.datasets. Series dates are
 * month/day strings resolved against the current year by one shared static formatter, while
 * store-history dates are epoch seconds.
 */
package com.sellano.bensbargains.communication.parsers;

import com.sellano.bensbargains.domain.DealHistoryV2;
import com.sellano.bensbargains.domain.PriceHistoryV2;
import com.sellano.bensbargains.domain.Store;
import com.sellano.bensbargains.domain.StoreHistoryV2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

public class HistoryParserV2 extends BaseApiParser {

    /**
     * This formatter is shared by every call. The pattern has no time part, so parsed dates fall
     * at midnight in the default time zone.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");

    public static DealHistoryV2 parseHistory(Response response) throws JSONException, ParseException {
        // This method bypasses initialParse and unwraps the payload from the data key itself. A
        // non-object value there fails the cast with ClassCastException.
        JSONObject bodyJson = new JSONObject( ResponseExtractor.getStringBody(response) );
        return parseHistoryFromJson((JSONObject) bodyJson.get("data"));
    }

    private static DealHistoryV2 parseHistoryFromJson(JSONObject json) throws JSONException, ParseException {
        DealHistoryV2 dealHistory = new DealHistoryV2();
        dealHistory.setTitle(json.getString("title"));
        dealHistory.setBensPrice(json.getDouble("bens_price"));
        dealHistory.setRetailPrice(json.getDouble("retail_price"));
        dealHistory.setAmazonPrice(json.getDouble("amazon_price"));
        dealHistory.setStoreHistory(parseStoreHistory(json));
        dealHistory.setPriceHistory(parsePriceHistory(json));
        return dealHistory;
    }

    private static PriceHistoryV2 parsePriceHistory(JSONObject json) throws JSONException, ParseException {
        JSONArray dates = json.getJSONObject("price_history").getJSONArray("dates");
        JSONArray bensPrices = json.getJSONObject("price_history").getJSONObject("datasets").getJSONArray("bens_price");
        JSONArray retailPrices = json.getJSONObject("price_history").getJSONObject("datasets").getJSONArray("retail_price");
        JSONArray amazonPrices = json.getJSONObject("price_history").getJSONObject("datasets").getJSONArray("amazon_price");
        PriceHistoryV2 priceHistory = new PriceHistoryV2();
        priceHistory.setDates(covertDateArrayToList(dates));
        priceHistory.setBensPrices(covertArrayToList(bensPrices));
        priceHistory.setAmazonPrices(covertArrayToList(amazonPrices));
        priceHistory.setRetailPrices(covertArrayToList(retailPrices));
        return priceHistory;
    }

    private static List<StoreHistoryV2> parseStoreHistory(JSONObject json) throws JSONException {
        JSONArray sArray = json.getJSONArray("store_history");
        List<StoreHistoryV2> stores = new ArrayList<>();
        for (int i = 0; i < sArray.length(); i++) {
            JSONObject sItem = sArray.getJSONObject(i);
            StoreHistoryV2 historyItem = new StoreHistoryV2();
            Store store = new Store();
            // id and logo_urls are optional. name, date and price must be present or JSONException
            // is thrown.
            if  (sItem.has("id")) {
                store.setStoreId(sItem.getLong("id"));
            }
            if  (sItem.has("logo_urls")) {
                store.setImages(parseImageFromJson(sItem.getJSONObject("logo_urls")));
            }
            store.setName(sItem.getString("name"));
            historyItem.setStore(store);
            // The store-history date is in epoch seconds, scaled to milliseconds.
            historyItem.setDate(new Date(sItem.getLong("date")*1000));
            historyItem.setPrice(sItem.getDouble("price"));
            stores.add(historyItem);
        }
        return stores;
    }

    private static List<Date> covertDateArrayToList(JSONArray array) throws JSONException, ParseException {
        List<Date> list = new ArrayList<>();
        for ( int i = 0; i < array.length(); i++) {
            // Entries carry only month and day, so the current year is appended to fit MM/dd/yyyy.
            // History lies in the past: a date that would fall after today is from the year before.
            Calendar date = Calendar.getInstance();
            date.setTime(simpleDateFormat.parse(array.get(i).toString()+"/" + date.get(Calendar.YEAR)));
            // If today is in March, the entry "12/31" first parses to December 31 of this year,
            // which lies after now, so it is moved to December 31 of the previous year. An entry
            // for today parses to midnight, which is not after now, so it stays in this year.
            if (date.after(Calendar.getInstance())) {
                date.add(Calendar.YEAR, -1);
            }
            list.add(date.getTime());
        }
        return list;
    }

    private static List<Double> covertArrayToList(JSONArray array) throws JSONException {
        List<Double> list = new ArrayList<>();
        for (int i =0; i < array.length(); i++ ) {
            // Converting through toString lets both numeric and numeric-string entries parse.
            // Anything else throws NumberFormatException, which this method does not declare.
            list.add(Double.parseDouble(array.get(i).toString()));
        }
        return list;
    }

}
