/*
 * Holds a small, medium and large image link and moves them across a Parcel in a fixed order.
 * writeToParcel writes the three strings, and the Parcel constructor reads them back in the same
 * sequence. CREATOR lets Android rebuild single instances and arrays.
 */
package com.sellano.bensbargains.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Image links in three sizes. Parcelable for Store, plain fields for Store's Gson copy, and
 * Serializable because deals carry one.
 */
public class ImageUrls implements Parcelable, Serializable {
    private String small;
    private String medium;
    private String large;

    public ImageUrls() {}

    /**
     * The read order must match writeToParcel exactly. All three fields are strings, so swapping
     * two lines would silently swap the sizes.
     */
    public ImageUrls(Parcel in) {
        small = in.readString();
        medium = in.readString();
        large = in.readString();
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(small);
        dest.writeString(medium);
        dest.writeString(large);
    }

    public static final Parcelable.Creator<ImageUrls> CREATOR = new Parcelable.Creator<ImageUrls>() {
        public ImageUrls createFromParcel(Parcel in) {
            return new ImageUrls(in);
        }

        public ImageUrls[] newArray(int size) {
            return new ImageUrls[size];
        }
    };
}
