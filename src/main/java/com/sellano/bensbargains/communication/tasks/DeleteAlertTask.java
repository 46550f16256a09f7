package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.parsers.AlertParser;

import org.json.JSONException;

/**
 * Only JSON errors are recorded; any unchecked error from the service escapes doInBackground.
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
		} catch (JSONException e) {
			exception = e;
		}
		// Empty string is never delivered: exception is set, so loadError runs.
		return "";
	}

}
