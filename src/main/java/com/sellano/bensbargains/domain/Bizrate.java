package com.sellano.bensbargains.domain;

import java.io.Serializable;
import java.util.List;

/**
 * Price comparison links of a deal. Serializable because deals carry one.
 */
public class Bizrate implements Serializable {
    private String seeAllOffers;
    private List<String> offers;

    public void setSeeAllOffers(String seeAllOffers) {
        this.seeAllOffers = seeAllOffers;
    }

    public void setOffers(List<String> offers) {
        this.offers = offers;
    }
}
