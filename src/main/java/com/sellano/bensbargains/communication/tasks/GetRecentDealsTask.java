/*
 * Requests the deals whose ids are given as strings and parses the reply into a Page of Deal.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.parsers.DealParser;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.domain.Page;

import org.json.JSONException;

public class GetRecentDealsTask  extends BaseApiAsyncTask<Void, Void, Page<Deal>> {
	public static int ID = GetRecentDealsTask.class.getName().hashCode();
	private String[] dealIds;

	public GetRecentDealsTask(LoadingListener loadingListener, String[] dealIds) {
		super(loadingListener, ID);
		this.dealIds = dealIds;
	}
	
	@Override
	protected Page<Deal> doInBackground(Void... params) {
		try {
			return DealParser.parseDealsAsPage(service.getRecentDeals(dealIds));
		} catch (RuntimeException e) {
			exception = e;
		} catch (JSONException e) {
			exception = e;
		}
		// The empty Page is a placeholder after a caught RuntimeException or JSONException; the
		// base class calls loadError instead.
		return new Page<Deal>();
	}
	


}
