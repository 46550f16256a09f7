/*
 * Deletes one alert by id and returns the string AlertParser extracts from the reply, which
 * loadFinish receives under this class's ID.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.AlertParser;

import org.json.JSONException;

/**
 * JSON and API errors (network down, server failure) are recorded for loadError.
 */
public class DeleteAlertTask extends BaseApiAsyncTask<Void, Void, String> {
	
	public static final int ID = DeleteAlertTask.class.getName().hashCode();
	
	private Long alertId;
	
	public DeleteAlertTask(LoadingListener loadingListener, Long alertId) {
		super(loadingListener, ID);
		this.alertId = alertId;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return AlertParser.parseDelete(service.deleteAlert(alertId));
		} catch (JSONException | ApiException e) {
			exception = e;
		}
		// Only JSONException and ApiException are caught, so this placeholder is returned just
		// after one of those; loadError then runs instead of loadFinish.
		return "";
	}

}
