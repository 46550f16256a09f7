/*
 * Holds one deal search's filters in nullable boxed fields, so an unset filter can be told apart
 * from false or 0; searchId is the only primitive. Apart from the shallow clone, the class only
 * stores and returns values.
 */
package com.sellano.bensbargains.domain;

/**
 * The filters of a deal search. Null values are left out of the request; searchId is always
 * sent, 0 when no category or store is searched. Gson reads it back from the filters screen.
 */
public class Search implements Cloneable {
    private String keywordSearch;
    /**
     * Tri-state: TRUE, FALSE or null. Unboxing a null one into a boolean throws
     * NullPointerException.
     */
    private Boolean isFavorite;
    private Boolean isRecentlyViewed;
    private Boolean includeExpired;
    /**
     * The two bounds are independent. Nothing checks that from is at most to, so a range such as
     * 50 to 10 is kept as given.
     */
    private Integer priceRangeFrom;
    private Integer priceRangeTo;
    private String sort;
    /**
     * Both arrays are returned by reference, so writing into a returned array changes this search
     * and any clone of it.
     */
    private String[] categories;
    private String[] stores;
    private Boolean userSearch;
    private String searchTitle;
    private long searchId;
    private String searchType;

    public String getKeywordSearch() {
        return keywordSearch;
    }

    public void setKeywordSearch(String keywordSearch) {
        this.keywordSearch = keywordSearch;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public Boolean getIsRecentlyViewed() {
        return isRecentlyViewed;
    }

    public void setIsRecentlyViewed(Boolean isRecentlyViewed) {
        this.isRecentlyViewed = isRecentlyViewed;
    }

    public Boolean getIncludeExpired() {
        return includeExpired;
    }

    public void setIncludeExpired(Boolean includeExpired) {
        this.includeExpired = includeExpired;
    }

    public Integer getPriceRangeFrom() {
        return priceRangeFrom;
    }

    public void setPriceRangeFrom(Integer priceRangeFrom) {
        this.priceRangeFrom = priceRangeFrom;
    }

    public Integer getPriceRangeTo() {
        return priceRangeTo;
    }

    public void setPriceRangeTo(Integer priceRangeTo) {
        this.priceRangeTo = priceRangeTo;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String[] getCategories() {
        return categories;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    public String[] getStores() {
        return stores;
    }

    public void setStores(String[] stores) {
        this.stores = stores;
    }

    /**
     * Named with "is" but returns a Boolean, which may be null.
     */
    public Boolean isUserSearch() {
        return userSearch;
    }

    public void setUserSearch(Boolean userSearch) {
        this.userSearch = userSearch;
    }

    public String getSearchTitle() {
        return searchTitle;
    }

    public void setSearchTitle(String searchTitle) {
        this.searchTitle = searchTitle;
    }

    public long getSearchId() {
        return searchId;
    }

    public void setSearchId(long searchId) {
        this.searchId = searchId;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    /**
     * A shallow copy: the arrays are shared, so callers replace them rather than change them.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field value into a new Search. Declaring Cloneable lets the
        // call succeed instead of throwing CloneNotSupportedException.
        return super.clone();
    }
}
