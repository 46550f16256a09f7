/*
 * Registers a user id and device token with the backend and parses the reply into a PushRegister.
 * API and JSON failures are stored in exception and an empty PushRegister is returned instead of
 * null; runtime exceptions are not caught here.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.PushParser;
import com.sellano.bensbargains.domain.PushRegister;

import org.json.JSONException;

public class PostPushTask extends BaseApiAsyncTask<Void, Void, PushRegister> {
	public static int ID = PostPushTask.class.getName().hashCode();

	private long mUserId;
	private String mToken;

	public PostPushTask(LoadingListener LoadingListener, long pUserId, String pToken) {
		super(LoadingListener,ID);
		this.mUserId = pUserId;
		this.mToken = pToken;
	}

	@Override
	protected PushRegister doInBackground(Void... params) {
		try {
			return (PushParser.parseRegistration(this.service.postRegisterUserDevice(mUserId,mToken)));
		} catch (ApiException e) {
			exception = e;
		} catch (JSONException e) {
			exception = e;
		}
		return (new PushRegister());
	}
}
