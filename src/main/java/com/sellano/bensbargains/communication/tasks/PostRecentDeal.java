/*
 * Sends one deal id to the service's postRecentDeal call and returns nothing; only an ApiException
 * is caught and recorded.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;

public class PostRecentDeal extends BaseApiAsyncTask<Void, Void, Void> {
	public static int ID = PostRecentDeal.class.getName().hashCode();
	private long mDealId;
	/**
	 * The Long argument is unboxed into a primitive field, so passing null throws here rather than
	 * in the background.
	 */
	public PostRecentDeal(LoadingListener LoadingListener, Long DealId) {
		super(LoadingListener,ID);
		mDealId = DealId;		
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			this.service.postRecentDeal(mDealId);
		} catch (ApiException e) {
			exception = e;
		}
		return null;
	}
}
