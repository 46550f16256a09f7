/*
 * Holds a store's details and serves both as a Sugar ORM record and as a Parcelable. Fields marked
 * @Ignore, such as the paging counters and the codes and deals lists, are left out of the
 * database. Images are kept as a JSON string and turned into an ImageUrls object on demand through
 * one shared Gson instance. writeToParcel and the Parcel constructor must handle fields in the
 * same order.
 */
package com.sellano.bensbargains.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

public class Store extends SugarRecord implements Parcelable{
	@Ignore
	private static Gson gson = new Gson();

	private Long storeId;
	private String name;
	private String description;
	private boolean isFeatured;

	@Ignore
	private int dealsTotal;
	@Ignore
	private int dealsTotalPages;
	@Ignore
	private int dealsCurrentPage;

	/**
	 * Text form of images: setImages keeps it in step, and getImages parses it when no object is
	 * cached.
	 */
	private String imagesJson;
	private ImageUrls images;

	/**
	 * Initialised here so the lists are non-null after construction and ready for the Parcel
	 * constructor to fill.
	 */
	@Ignore
	private List<Code> codes = new ArrayList<>();
	@Ignore
	private List<Deal> deals = new ArrayList<>();

	public Store () {}

	public Store(Long storeId) {
		this.storeId = storeId;
	}
	public Store(Long storeId, String name, ImageUrls images) {
		this.storeId = storeId;
		this.name = name;
		this.images = images;
	}

	public Store(Parcel source) {
		// The int flag written by writeToParcel decides whether a long id follows; a 0 leaves
		// storeId null.
		storeId = source.readInt() == 1 ? source.readLong() : null;
		name = source.readString();
		description = source.readString();
		isFeatured = source.readInt()==1;
		dealsTotal = source.readInt();
		dealsTotalPages = source.readInt();
		dealsCurrentPage = source.readInt();
		imagesJson = source.readString();
		images = source.readParcelable(ImageUrls.class.getClassLoader());

		// readList appends into the lists made by the field initialisers, which run before this
		// constructor body.
		source.readList(deals,null);
		source.readList(codes,null);
	}

	public Long getStoreId() {
		return storeId;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * With images null and imagesJson holding JSON, the first call parses it and caches the
	 * object, and later calls return the cache; a null or empty imagesJson gives null.
	 */
	public ImageUrls getImages() {
		if (images != null)
			return images;
		if (!TextUtils.isEmpty(imagesJson)) {
			images = gson.fromJson(imagesJson, ImageUrls.class);
		}
		return images;
	}

	/**
	 * Passing null clears only the object; imagesJson keeps its old text, so the next getImages
	 * call parses that text back.
	 */
	public void setImages(ImageUrls images) {
		this.images = images;
		if (images != null)
			imagesJson = gson.toJson(images);
	}

	public boolean isFeatured() {
		return isFeatured;
	}

	public void setFeatured(boolean featured) {
		isFeatured = featured;
	}

	public String getImagesJson() {
		return imagesJson;
	}

	/**
	 * Does not reset a cached images object, so getImages keeps returning the earlier object once
	 * one is set.
	 */
	public void setImagesJson(String imagesJson) {
		this.imagesJson = imagesJson;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A flag tells the reader whether the optional id follows.
		dest.writeInt(storeId != null ? 1 : 0);
		if (storeId != null)
			dest.writeLong(storeId);
		dest.writeString(name);
		dest.writeString(description);
		// Written as int 1 or 0, and read back as true only for 1.
		dest.writeInt(isFeatured?1:0);
		dest.writeInt(dealsTotal);
		dest.writeInt(dealsTotalPages);
		dest.writeInt(dealsCurrentPage);
		dest.writeString(imagesJson);
		dest.writeParcelable(images,flags);
		dest.writeList(deals);
		dest.writeList(codes);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public static final Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
		public Store createFromParcel(Parcel in) {
			return new Store(in);
		}

		public Store[] newArray(int size) {
			return new Store[size];
		}
	};

	public List<Code> getCodes() {
		return codes;
	}

	public void setCodes(List<Code> codes) {
		this.codes = codes;
	}

	public List<Deal> getDeals() {
		return deals;
	}

	public void setDeals(List<Deal> deals) {
		this.deals = deals;
	}

	public void setDealsTotal(int dealsTotal) {
		this.dealsTotal = dealsTotal;
	}

	public int getDealsTotal() {
		return dealsTotal;
	}

	public void setDealsCurrentPage(int dealsCurrentPage) {
		this.dealsCurrentPage = dealsCurrentPage;
	}

	public int getDealsCurrentPage() {
		return dealsCurrentPage;
	}

	public void setDealsTotalPages(int dealsTotalPages) {
		this.dealsTotalPages = dealsTotalPages;
	}

	public int getDealsTotalPages() {
		return dealsTotalPages;
	}
}
