/*
 * Receives a task's start, then its result tagged with the task ID, or its error.
 */
package com.sellano.bensbargains.communication.tasks;

public interface LoadingListener {

	void loadStart();

	void loadFinish(Object result, int taskId);

	void loadError(Exception exception);
}
