/*
 * Carries a coupon's server fields and a local expanded flag through plain getters and setters,
 * with no validation or derived values. A new Code has id 0, expanded false and every string null
 * until it is set.
 */
package com.sellano.bensbargains.domain;

import java.io.Serializable;

/**
 * A store coupon code. expanded is list state only, never sent or received.
 */
public class Code implements Serializable {
    private long id;
    private String title;
    private String code;
    private String description;
    private String expiration;
    private String discount;
    private String storeUrl;
    /**
     * Defaults to false, so each code starts collapsed. Toggling it changes only this object, and
     * it is serialized along with the other fields because it is not transient.
     */
    private boolean expanded;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
