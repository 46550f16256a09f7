/*
 * Carries one deal's listing and detail fields: prices, hotness, store, poster, links, comments,
 * image, price history and alert flags. Each field is set on its own and read back unchanged, and
 * nothing is computed or checked here. Java serialization writes every field except store, so a
 * deal read back from a stream has a null store until setStore is called again.
 */
package com.sellano.bensbargains.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A deal as DealParser reads it. Serializable, so Store can write its deal list to a Parcel and
 * read it back without a class loader.
 */
public class Deal implements Serializable {
    private long id;
    private String name;
    /**
     * Boxed, as the adapters call intValue() on them.
     */
    private Double price;
    /**
     * DetailsActivity unboxes both prices to compare them with 0, so a deal shown there is
     * expected to have price and priceRetail set.
     */
    private Double priceRetail;
    private String hotnessLabel;
    /**
     * Goes with hotnessLabel; DetailsActivity passes the two together to HotnessMeter.setMeter.
     */
    private int hotnessMeter;
    private Date postedOn;
    private int bannerId;
    private String description;
    private boolean favorite;
    /**
     * Transient: Store is not Serializable, and a deal inside a store's list is written with it.
     */
    private transient Store store;
    private String posterName;
    private String categoryName;
    /**
     * The store button on the deal page opens dealUrl in the browser, and the share button hands
     * shareUrl to ShareHelper.
     */
    private String dealUrl;
    private String shareUrl;
    /**
     * A total kept apart from comments, so it can be set without loading the list; DetailsActivity
     * gives it to the comment form row.
     */
    private int commentsCount;
    private List<Comment> comments;
    /**
     * Holds the three image size links; DetailsActivity chooses one through
     * DisplayUtils.getImageUrl.
     */
    private ImageUrls image;
    private String amazonPrice;
    /**
     * DetailsActivity requests the deal's price and store history only when this is true.
     */
    private boolean hasPriceHistory;
    private Bizrate bizrate;
    /**
     * hasAlert and alertId are set independently, and alertId stays 0 unless it is set.
     */
    private boolean hasAlert;
    private long alertId;
    /**
     * A free-form string; nothing here limits its values.
     */
    private String discountType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getPriceRetail() {
        return priceRetail;
    }

    public void setPriceRetail(Double priceRetail) {
        this.priceRetail = priceRetail;
    }

    public String getHotnessLabel() {
        return hotnessLabel;
    }

    public void setHotnessLabel(String hotnessLabel) {
        this.hotnessLabel = hotnessLabel;
    }

    public int getHotnessMeter() {
        return hotnessMeter;
    }

    public void setHotnessMeter(int hotnessMeter) {
        this.hotnessMeter = hotnessMeter;
    }

    public Date getPostedOn() {
        return postedOn;
    }

    public void setPostedOn(Date postedOn) {
        this.postedOn = postedOn;
    }

    public int getBannerId() {
        return bannerId;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public Store getStore() {
        return store;
    }

    public void setPosterName(String posterName) {
        this.posterName = posterName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDealUrl(String dealUrl) {
        this.dealUrl = dealUrl;
    }

    public String getDealUrl() {
        return dealUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public ImageUrls getImage() {
        return image;
    }

    public void setImage(ImageUrls image) {
        this.image = image;
    }

    public void setAmazonPrice(String amazonPrice) {
        this.amazonPrice = amazonPrice;
    }

    public void setHasPriceHistory(boolean hasPriceHistory) {
        this.hasPriceHistory = hasPriceHistory;
    }

    public boolean hasPriceHistory() {
        return hasPriceHistory;
    }

    public void setBizrate(Bizrate bizrate) {
        this.bizrate = bizrate;
    }

    public boolean hasAlert() {
        return hasAlert;
    }

    public void setHasAlert(boolean hasAlert) {
        this.hasAlert = hasAlert;
    }

    public long getAlertId() {
        return alertId;
    }

    public void setAlertId(long alertId) {
        this.alertId = alertId;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }
}
