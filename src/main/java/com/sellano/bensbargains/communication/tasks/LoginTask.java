/*
 * Logs in with a username and password and parses the reply into a User. On success it saves the
 * user and the remember choice to shared preferences, then calls loadFinish.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.UserParser;
import com.sellano.bensbargains.domain.User;
import com.sellano.bensbargains.utils.AppSharePreferences;

import org.json.JSONException;

public class LoginTask extends BaseApiAsyncTask<Void, Void, User> {

	public static final int ID = LoginTask.class.getName().hashCode();

	private User user;
	private boolean remember;

	public LoginTask(LoadingListener loadingListener, User user, boolean remember) {
		super(loadingListener, ID);
		this.user = user;
		this.remember = remember;
		// The stored token is cleared as soon as the task is built, on the calling thread. It is
		// therefore gone before execute runs, and stays cleared even if the login later fails.
		AppSharePreferences.getInstance().clearToken();
	}

	@Override
	protected User doInBackground(Void... params) {
		try {
			return UserParser.parse(service.login(user.getUsername(), user.getPassword(), remember));
		} catch (JSONException e) {
			exception = e;
		}  catch (ApiException e) {
			exception = e;
		}catch (Exception e) {
			exception = e;
		}
		return new User();
	}

	@Override
	protected void onPostExecute(User result) {
		if (exception == null) {
			AppSharePreferences.getInstance().setRememberUser(remember);
			AppSharePreferences.getInstance().saveUser(result);
			loadingListener.loadFinish(result, ID);
		} else {
			loadingListener.loadError(exception);
		}
	}
}
