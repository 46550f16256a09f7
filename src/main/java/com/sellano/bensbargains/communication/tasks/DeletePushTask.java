/*
 * Asks the service to remove the push registration for a user id and token; nothing is parsed, so
 * on success listeners get loadFinish with a null result.
 */
package com.sellano.bensbargains.communication.tasks;

public class DeletePushTask extends BaseApiAsyncTask<Void, Void, Void> {

	public static int ID = DeletePushTask.class.getName().hashCode();

	private long userId;
	private String mToken;

	public DeletePushTask(LoadingListener loadingListener, long userId,
			String token) {
		super(loadingListener, ID);
		this.userId = userId;
		this.mToken = token;
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			service.deletePushNotification(userId, mToken);
		} catch (Exception e) {
			exception = e;
		}

		return null;
	}
}
