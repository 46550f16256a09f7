package com.sellano.bensbargains.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged list. items starts empty, so a page that was never filled is safe to read.
 */
public class Page<T> {
    private int currentPage;
    private int totalItems;
    private int totalPages;
    private List<T> items = new ArrayList<>();

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
