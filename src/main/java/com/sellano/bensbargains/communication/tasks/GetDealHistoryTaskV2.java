/*
 * Fetches the history of one deal and parses it with HistoryParserV2 into a DealHistoryV2.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.parsers.HistoryParserV2;
import com.sellano.bensbargains.domain.DealHistoryV2;

public class GetDealHistoryTaskV2 extends BaseApiAsyncTask<Void, Void, DealHistoryV2> {

	public static final int ID = GetDealHistoryTaskV2.class.getName().hashCode();

	private Long dealId;

	public GetDealHistoryTaskV2(LoadingListener loadingListener, Long dealId) {
		super(loadingListener, ID);
		this.dealId = dealId;
	}

	@Override
	protected DealHistoryV2 doInBackground(Void... params) {
		try {
			return HistoryParserV2.parseHistory(service.getDealHistory(dealId));
		} catch (Exception e) {
			exception = e;
		}
		// This task returns null after any caught exception. Because exception is then set, the
		// base onPostExecute calls loadError and this null is not passed to loadFinish.
		return null;
	}
}
