/*
 * Fetches one alert by id and parses it into an Alert. Both UI callbacks are overridden to call
 * the listener directly, so, unlike in the base class, failures are not logged.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.AlertParser;
import com.sellano.bensbargains.domain.Alert;

import org.json.JSONException;

public class GetAlertTask extends BaseApiAsyncTask<Void, Void, Alert> {

	public static final int ID = GetAlertTask.class.getName().hashCode();

	private Long mId;

	public GetAlertTask(LoadingListener loadingListener, Long id) {
		super(loadingListener, ID);
		this.mId = id;
	}

	@Override
	protected void onPreExecute() {
		// super.onPreExecute is not called, and the listener is used without a null check, so this
		// task needs a non-null listener.
		loadingListener.loadStart();
	}

	@Override
	protected Alert doInBackground(Void... params) {
		try {
			return AlertParser.parseAlert(service.getAlert(mId));
		} catch (ApiException e) {
			exception = e;
		} catch (JSONException e) {
			exception = e;
		}
		return new Alert();
	}

	@Override
	protected void onPostExecute(Alert model) {
		if (exception == null) {
			loadingListener.loadFinish(model, ID);
		} else {
			loadingListener.loadError(exception);
		}
	}
}
