/*
 * Loads one page of recently viewed deals, using the shared RESULTS_PER_PAGE size, and parses the
 * reply with the same parseDealsAsPage used for recent deals.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.DealParser;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.domain.Page;
import com.sellano.bensbargains.utils.Constants;

import org.json.JSONException;

public class GetRecentlyViewedTask extends BaseApiAsyncTask<Void, Void, Page<Deal>> {

	public static int ID = GetRecentlyViewedTask.class.getName().hashCode();

	private int page;

	public GetRecentlyViewedTask(LoadingListener loadingListener,
			int page) {
		super(loadingListener, ID);
		this.page = page;
	}

	@Override
	protected Page<Deal> doInBackground(Void... params) {
		try {
			return DealParser.parseDealsAsPage(
					service.recentlyViewed(page, Constants.RESULTS_PER_PAGE));
		} catch (ApiException e) {
			exception = e;
		} catch (RuntimeException e) {
			exception = e;
		} catch (JSONException e) {
			exception = e;}
		// This line is reached after an ApiException, RuntimeException or JSONException. The empty
		// Page is never delivered, because exception is set and loadError runs.
		return new Page<Deal>();
	}
}
