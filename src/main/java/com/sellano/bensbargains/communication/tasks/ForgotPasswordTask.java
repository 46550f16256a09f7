/*
 * Sends a password-reset request for an email address and returns the string UserParser extracts
 * from the reply.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.UserParser;

import org.json.JSONException;

public class ForgotPasswordTask extends BaseApiAsyncTask<Void, Void, String> {

	public static final int ID = ForgotPasswordTask.class.getName().hashCode();

	private String email;

	public ForgotPasswordTask(LoadingListener loadingListener, String email) {
		super(loadingListener, ID);
		this.email = email;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return UserParser.parseForgotPassword(service.forgotPassword(email, ""));
		} catch (ApiException e) {
			exception = e;
		} catch (JSONException e) {
			exception = e;
		}
		// This is a placeholder after an ApiException or JSONException. loadError is called
		// instead, so listeners never receive this empty string.
		return new String();
	}
}
