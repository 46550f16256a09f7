package com.sellano.bensbargains.domain;

/**
 * A search suggestion: type 0 is a category, type 1 a store.
 */
public class AutocompleteSearch {
    private Long id;
    private String title;
    private int type;

    public AutocompleteSearch(Long id, String title, int type) {
        this.id = id;
        this.title = title;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
