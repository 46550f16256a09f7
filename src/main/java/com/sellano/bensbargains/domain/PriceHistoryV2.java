/*
 * Holds four parallel price series for a deal: dates, Ben's prices, Amazon prices and retail
 * prices. Each list is set and returned as the same reference, with no copying, sorting or
 * checking.
 */
package com.sellano.bensbargains.domain;

import java.util.Date;
import java.util.List;

/**
 * Price series of a deal. The lists are parsed separately and are not checked to be the same
 * length.
 */
public class PriceHistoryV2 {
    private List<Date> dates;
    /**
     * The elements are boxed Doubles, so a list can hold null for a day without a price. Readers
     * match each entry to dates by index.
     */
    private List<Double> bensPrices;
    private List<Double> amazonPrices;
    private List<Double> retailPrices;

    public List<Date> getDates() {
        return dates;
    }

    public void setDates(List<Date> dates) {
        this.dates = dates;
    }

    public List<Double> getBensPrices() {
        return bensPrices;
    }

    public void setBensPrices(List<Double> bensPrices) {
        this.bensPrices = bensPrices;
    }

    public List<Double> getAmazonPrices() {
        return amazonPrices;
    }

    public void setAmazonPrices(List<Double> amazonPrices) {
        this.amazonPrices = amazonPrices;
    }

    public List<Double> getRetailPrices() {
        return retailPrices;
    }

    public void setRetailPrices(List<Double> retailPrices) {
        this.retailPrices = retailPrices;
    }
}
