/*
 * Pairs a store, a date and a boxed price that stays null until set. The three are stored and
 * returned without any check.
 */
package com.sellano.bensbargains.domain;

import java.util.Date;

/**
 * One store's price for a deal on a given date.
 */
public class StoreHistoryV2 {
    private Store store;
    private Date date;
    private Double price;

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
}
