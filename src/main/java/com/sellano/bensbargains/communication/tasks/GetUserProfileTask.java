/*
 * Fetches the profile from the service and parses it into a User. On success it saves the user to
 * shared preferences before calling loadFinish.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.parsers.UserParser;
import com.sellano.bensbargains.domain.User;
import com.sellano.bensbargains.utils.AppSharePreferences;

public class GetUserProfileTask extends BaseApiAsyncTask<Void, Void, User> {

	public static final int ID = GetUserProfileTask.class.getName().hashCode();

	public GetUserProfileTask(LoadingListener loadingListener) {
		super(loadingListener, ID);
	}

	@Override
	protected User doInBackground(Void... params) {
		try {
			return UserParser.parse(service.getProfile());
		} catch (Exception e) {
			exception = e;
			// Any exception is caught here; the blank User is discarded because onPostExecute
			// takes the loadError branch.
			return new User();
		}
	}

	@Override
	protected void onPostExecute(User result) {
		if (exception == null) {
			AppSharePreferences.getInstance().saveUser(result);
			loadingListener.loadFinish(result, ID);
		} else {
			loadingListener.loadError(exception);
		}
	}
}
