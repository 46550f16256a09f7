/*
 * Holds one alert, mapped to and from JSON by Gson through the SerializedName keys and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * fields in the same order: id, name, keywords, the two prices, notify type, the push and
 * deal-alert flags, then the optional deal id. CREATOR rebuilds an Alert from a parcel, and
 * UpdateAlertTask returns an instance from the no-argument constructor when it fails.
 */
package com.sellano.bensbargains.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Alert implements Parcelable {
    /**
     * Boxed, so it can be null, unlike the primitive prices, which default to 0.
     */
    @SerializedName("id")
    private Long id;
    @SerializedName("name")
    private String name;
    @SerializedName("keywords")
    private String keywords;
    @SerializedName("price_start_range")
    private long startPrice;
    @SerializedName("price_end_range")
    private long endPrice;
    @SerializedName("notify_type")
    private String notifyType;
    @SerializedName("push_notify")
    private boolean push;
    /**
     * Boxed and may be null; writeToParcel puts a flag byte in front of it for that reason.
     */
    @SerializedName("deal_id")
    private Long dealId;
    @SerializedName("is_deal_alert")
    private boolean dealAlert;

    @SerializedName("category_id")
    private int categoryId;

    public Alert() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String pName) {
        this.name = pName;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public long getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(long startPrice) {
        this.startPrice = startPrice;
    }

    public long getEndPrice() {
        return endPrice;
    }

    public void setEndPrice(long endPrice) {
        this.endPrice = endPrice;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    public Long getDealId() {
        return dealId;
    }

    public void setDealId(Long dealId) {
        this.dealId = dealId;
    }


    public boolean isDealAlert() {
        return dealAlert;
    }

    public void setDealAlert(boolean dealAlert) {
        this.dealAlert = dealAlert;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so the content mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeString(keywords);
        parcel.writeLong(startPrice);
        parcel.writeLong(endPrice);
        parcel.writeString(notifyType);
        // Each boolean takes one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        parcel.writeByte((byte) (push ? 1 : 0));
        parcel.writeByte((byte) (dealAlert ? 1 : 0));
        // A flag byte tells the reader whether the optional deal id follows.
        parcel.writeByte((byte) (dealId != null ? 1 : 0));
        if (dealId != null) {
            parcel.writeLong(dealId);
        }
    }

    /**
     * Android calls createFromParcel to rebuild one Alert and newArray to allocate arrays of them.
     */
    public static final Parcelable.Creator<Alert> CREATOR = new Parcelable.Creator<Alert>() {
        public Alert createFromParcel(Parcel in) {
            return new Alert(in);
        }

        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };

    /**
     * Each read must match the write at the same position; reading endPrice before startPrice, for
     * example, would swap the two prices, and reading anything out of place shifts every later
     * value.
     */
    public Alert(Parcel in) {
        id = in.readLong();
        name = in.readString();
        keywords = in.readString();
        startPrice = in.readLong();
        endPrice = in.readLong();
        notifyType = in.readString();
        push = in.readByte() != 0;
        // same order as writeToParcel: deal alert flag, then the optional deal id behind its flag
        dealAlert = in.readByte() != 0;
        dealId = in.readByte() != 0 ? in.readLong() : null;
    }

    @Override
    public String toString() {
        return "Alert{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", keywords='" + keywords + '\'' +
                ", startPrice=" + startPrice +
                ", endPrice=" + endPrice +
                ", notifyType='" + notifyType + '\'' +
                ", push=" + push +
                ", dealId=" + dealId +
                '}';
    }
}
