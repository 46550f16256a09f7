package com.sellano.bensbargains.domain;

/**
 * One entry of the alert price spinners. getPrice and getValue both give the amount in dollars.
 */
public class PriceRange {
    private int id;
    private String title;
    private int value;

    public PriceRange(int id, String title, int value) {
        this.id = id;
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return value;
    }

    public int getValue() {
        return value;
    }
}
