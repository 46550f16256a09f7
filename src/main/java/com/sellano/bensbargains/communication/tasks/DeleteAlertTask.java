package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.AlertParser;

import org.json.JSONException;

/**
 * JSON and API errors (network down, server failure) are recorded for loadError.
 */
public class DeleteAlertTask extends BaseApiAsyncTask<Void, Void, String> {
	
	public static final int ID = DeleteAlertTask.class.getName().hashCode();
	
	private Long dealId;
	
	public DeleteAlertTask(LoadingListener loadingListener, Long dealId) {
		super(loadingListener, ID);
		this.dealId = dealId;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return AlertParser.parseDelete(service.deleteAlert(dealId));
		} catch (JSONException | ApiException e) {
			exception = e;
		}
		// Empty string is never delivered: exception is set, so loadError runs.
		return "";
	}

}
