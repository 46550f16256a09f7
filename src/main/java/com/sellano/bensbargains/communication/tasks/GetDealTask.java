/*
 * Loads one deal by id and parses it with DealParser into a Deal. Only RuntimeException and
 * JSONException are caught, and either one is reported through loadError with a blank Deal as the
 * placeholder.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.parsers.DealParser;
import com.sellano.bensbargains.domain.Deal;

import org.json.JSONException;

public class GetDealTask extends BaseApiAsyncTask<Void, Void, Deal> {

	
	
		public static final int ID = GetDealTask.class.getName().hashCode();
		
		private Long dealId;


		private Long commentCount;

		public GetDealTask(LoadingListener loadingListener, Long dealId) {
			super(loadingListener, ID);
			this.dealId = dealId;
		}
		

		@Override
		protected Deal doInBackground(Void... params) {
			try {
				return DealParser.parseDeal(service.getDeal(dealId));
			} catch (RuntimeException e) {
				exception = e;
			} catch (JSONException e) {
				exception = e;
			}
			return new Deal();
		}
		

}
