/*
 * Sends the editable fields of an Alert to the service's updateAlert call and parses the reply
 * into a new Alert. The alert must be non-null, since its getters are read in the background. Any
 * exception is recorded, with JSON and API errors also printed, and an empty Alert is returned on
 * failure.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.AlertParser;
import com.sellano.bensbargains.domain.Alert;

import org.json.JSONException;

public class UpdateAlertTask extends BaseApiAsyncTask<Void, Void, Alert> {
    public static final int ID = UpdateAlertTask.class.getName().hashCode();
    private Alert alert;

    public UpdateAlertTask(LoadingListener loadingListener, Alert pAlert) {
        super(loadingListener,ID);
        alert = pAlert;
    }

    @Override
    protected Alert doInBackground(Void... params) {
        try {
            return AlertParser.parseAlert(this.service.updateAlert(
                    alert.getId(), alert.getKeywords(),
                    alert.getName(), alert.getStartPrice(),
                    alert.getEndPrice(),alert.getNotifyType(),
                    alert.isPush(),""));
        } catch (JSONException e) {
            exception = e;
            e.printStackTrace();
        } catch (ApiException e) {
            exception = e;
            e.printStackTrace();
        } catch (Exception e) {
            exception = e;
        }
        return (new Alert());
    }
}
