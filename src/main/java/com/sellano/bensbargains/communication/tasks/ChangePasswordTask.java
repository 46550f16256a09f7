/*
 * Sends the current and new password through the service on a background thread, then parses the
 * reply into a User for loadFinish.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.UserParser;
import com.sellano.bensbargains.domain.User;

import org.json.JSONException;

public class ChangePasswordTask extends BaseApiAsyncTask<Void, Void, User> {

	public static final int ID = ChangePasswordTask.class.getName().hashCode();

	private String current;
	private String password;

	public ChangePasswordTask(LoadingListener loadingListener, String current,
			String password) {
		super(loadingListener, ID);
		this.current = current;
		this.password = password;
	}

	@Override
	protected User doInBackground(Void... params) {
		try {
			return UserParser.parseChangePassword(service.changePassword(current, password));
		} catch (JSONException e) {
			exception = e;
		} catch (ApiException e) {
			exception = e;
		} catch (Exception e) {
			exception = e;
		}
		// This line is reached only after a caught failure. The empty User is a placeholder,
		// because exception is set and the base class calls loadError instead.
		return new User();
	}
}
