/*
 * Asks the service to count a share for the current user, reading the user id from the shared
 * preferences when the task runs rather than when it is built. No listener is passed, and any
 * exception is only stored; API errors are also printed.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.utils.AppSharePreferences;

public class ShareCounterTask extends BaseApiAsyncTask<Void, Void, Void> {
	public static final int ID = ShareCounterTask.class.getName().hashCode();

	public ShareCounterTask() {
		super(null, ID);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			this.service.shareCount(AppSharePreferences.getInstance().getUserId());
		} catch (ApiException e) {
			exception = e;
			e.printStackTrace();
		} catch (Exception e) {
			exception = e;
		}
		return null;
	}
}
