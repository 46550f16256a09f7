/*
 * Creates an alert on the server from the fields of a given Alert and hands back the Alert parsed
 * from the reply.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.parsers.AlertParser;
import com.sellano.bensbargains.domain.Alert;

public class CreateAlertTask extends BaseApiAsyncTask<Void, Void, Alert> {
	
	public static final int ID = CreateAlertTask.class.getName().hashCode();
	
	private Alert alert;
	public CreateAlertTask(LoadingListener loadingListener, Alert alert) {
		super(loadingListener, ID);
		this.alert = alert;
	}

	@Override
	protected Alert doInBackground(Void... params) {
		try {
			// Every exception from the call or the parse is stored, so the blank Alert below never
			// reaches loadFinish.
			return AlertParser.parseAlert(
					service.createAlert(alert.getKeywords(), alert.getName(), alert.getStartPrice(),
							alert.getEndPrice(), alert.getNotifyType(), alert.isPush(), alert.getDealId(), ""));
		} catch (Exception e) {
			exception = e;
		}
		return new Alert();
	}
	
	
	

}
