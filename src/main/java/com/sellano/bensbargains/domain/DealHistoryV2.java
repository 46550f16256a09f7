/*
 * Plain holder for a deal's price history: a title, three prices, a list of per-store history and
 * one price-history object, set and read only through its accessors.
 */
package com.sellano.bensbargains.domain;

import java.util.List;

public class DealHistoryV2 {

    private String title;
    /**
     * The prices are boxed Doubles, so a price that was never set stays null instead of reading as
     * 0.0.
     */
    private Double retailPrice;
    private Double bensPrice;
    private Double amazonPrice;
    /**
     * No list is created by default, so getStoreHistory returns null until setStoreHistory is
     * called.
     */
    private List<StoreHistoryV2> storeHistory;
    private PriceHistoryV2 priceHistory;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Double getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(Double retailPrice) {
        this.retailPrice = retailPrice;
    }

    public Double getBensPrice() {
        return bensPrice;
    }

    public void setBensPrice(Double bensPrice) {
        this.bensPrice = bensPrice;
    }

    public Double getAmazonPrice() {
        return amazonPrice;
    }

    public void setAmazonPrice(Double amazonPrice) {
        this.amazonPrice = amazonPrice;
    }

    public List<StoreHistoryV2> getStoreHistory() {
        return storeHistory;
    }

    public void setStoreHistory(List<StoreHistoryV2> storeHistory) {
        this.storeHistory = storeHistory;
    }

    public PriceHistoryV2 getPriceHistory() {
        return priceHistory;
    }

    public void setPriceHistory(PriceHistoryV2 priceHistory) {
        this.priceHistory = priceHistory;
    }
}
