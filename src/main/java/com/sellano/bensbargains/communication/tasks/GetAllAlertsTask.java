/*
 * Loads one page of alerts, sized by Constants.RESULTS_PER_PAGE, and parses it into a Page of
 * Alert. Its callbacks call the listener directly, so the listener must be non-null and failures
 * are not logged.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.AlertParser;
import com.sellano.bensbargains.domain.Alert;
import com.sellano.bensbargains.domain.Page;
import com.sellano.bensbargains.utils.Constants;

import org.json.JSONException;

public class GetAllAlertsTask extends BaseApiAsyncTask<Void, Void, Page<Alert>> {
	
	
		public static final int ID = GetAllAlertsTask.class.getName().hashCode();
		
		
		/**
		 * This page index is forwarded unchanged to getAllAlerts, together with the fixed page
		 * size.
		 */
		private int mPage;
		public GetAllAlertsTask(LoadingListener loadingListener, int page) {
			super(loadingListener, ID);
			this.mPage = page;
		}

		@Override
		protected void onPreExecute() {
			loadingListener.loadStart();
		}
		

		@Override
		protected Page<Alert> doInBackground(Void... params) {
			try {
				return AlertParser.parseAlertsPerPage(service.getAllAlerts(mPage, Constants.RESULTS_PER_PAGE));
			} catch (ApiException e) {
				exception = e;
			} catch (JSONException e) {
				exception = e;
			} catch (RuntimeException e) {
				// RuntimeException is caught as well, so an unchecked failure during the call or
				// the parse also becomes loadError rather than escaping the background thread.
				exception = e;
			}
			return new Page<Alert>();
		}
		

		@Override
		protected void onPostExecute(Page<Alert> result) {
			if (exception == null) {
				loadingListener.loadFinish(result, ID);
			} else {
				loadingListener.loadError(exception);
			}
		}

}
