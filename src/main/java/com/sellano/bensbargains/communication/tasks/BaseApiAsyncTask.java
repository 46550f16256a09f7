/*
 * Runs one API call per task on Android's AsyncTask. onPreExecute calls loadStart on the UI
 * thread, and a subclass's doInBackground calls the shared service on a background thread, storing
 * any caught failure in exception. onPostExecute then chooses between loadFinish with taskId and
 * loadError, and logs the error.
 */
package com.sellano.bensbargains.communication.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.sellano.bensbargains.communication.ApiService;
import com.sellano.bensbargains.communication.BenApi;

public abstract class BaseApiAsyncTask<T, E, V> extends AsyncTask<T, E, V> {

	private String LOG_TAG = "ApiAsyncTask";

	protected final ApiService service = BenApi.getInstance().getService();
	protected final LoadingListener loadingListener;
	protected Exception exception;
	public int taskId;

	@Deprecated
	public BaseApiAsyncTask(LoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	public BaseApiAsyncTask(LoadingListener loadingListener, int taskId) {
		this.loadingListener = loadingListener;
		this.taskId = taskId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (loadingListener != null)
			loadingListener.loadStart();
	}

	@Override
	protected void onPostExecute(V result) {
		// A set exception takes priority over any result, so subclasses may return placeholder
		// objects after a failure and the listener never sees them.
		if (exception == null ) {
			if (loadingListener != null)
				loadingListener.loadFinish(result, taskId);
		} else {
			if (loadingListener != null)
				loadingListener.loadError(exception);
			Log.e(LOG_TAG, "Task : "+ taskId +" - "+ exception.getMessage(), exception);
		}
	}
}
