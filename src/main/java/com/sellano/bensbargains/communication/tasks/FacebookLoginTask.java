/*
 * Logs in with a Facebook token and id and parses the reply into a User. It replaces the base
 * onPostExecute, so on success it persists the user in shared preferences before notifying the
 * listener. No log line is written on failure.
 */
package com.sellano.bensbargains.communication.tasks;

import com.facebook.Profile;
import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.UserParser;
import com.sellano.bensbargains.domain.User;
import com.sellano.bensbargains.utils.AppSharePreferences;

import org.json.JSONException;

public class FacebookLoginTask extends BaseApiAsyncTask<Void, Void, User> {

	public static final int ID = FacebookLoginTask.class.getName().hashCode();
	
	private String mFacebookId;
	private String mFacebookToken;
	private String mEmail;
	private Profile mFacebookProfile;


	public FacebookLoginTask(LoadingListener loadingListener, String facebookToken, String facebookId, Profile facebookProfile) {
		super(loadingListener, ID);
		mFacebookToken = facebookToken;
		mFacebookId = facebookId;
		mFacebookProfile = facebookProfile;

	}

	@Override
	protected User doInBackground(Void... params) {
		try {
			// Only ApiException and JSONException are caught here; after either one, the blank
			// User below is returned and loadError is called.
			return UserParser.parseFacebook(service.loginWithFacebook(mFacebookToken,mFacebookId, ""));
		} catch (ApiException e) {
			exception = e;
		} catch (JSONException e) {
			exception = e;
		}
		return new User();
	}

	@Override
	protected void onPostExecute(User result) {
		if (exception == null) {
			AppSharePreferences.getInstance().saveUser(result);
			AppSharePreferences.getInstance().saveFacebookUser(true);
			AppSharePreferences.getInstance().setRememberUser(true);
			loadingListener.loadFinish(result, ID);
		} else {
			loadingListener.loadError(exception);
		}
	}
	
	

}
