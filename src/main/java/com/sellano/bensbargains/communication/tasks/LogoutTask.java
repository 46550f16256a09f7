/*
 * Calls the service's logout and returns the string UserParser extracts. An ApiException or
 * JSONException becomes loadError, with the empty string only as a placeholder; shared preferences
 * are not touched here.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.UserParser;

import org.json.JSONException;

public class LogoutTask extends BaseApiAsyncTask<Void, Void, String> {

	public static final int ID = LogoutTask.class.getName().hashCode();

	public LogoutTask(LoadingListener loadingListener) {
		super(loadingListener, ID);
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return UserParser.parseLogout(service.logout(""));
		} catch (ApiException e) {
			exception = e;
		} catch (JSONException e) {
			exception = e;
		}
		return "";
	}
}
