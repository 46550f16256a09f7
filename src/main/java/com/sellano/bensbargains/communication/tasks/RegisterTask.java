/*
 * Creates a new account from the fields of a User and stores the returned user in the app
 * preferences on success. The constructor clears the saved token as soon as the task is built.
 * doInBackground calls register and parses the reply. onPostExecute either saves the user and
 * reports it with ID, or passes the recorded exception to loadError.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.UserParser;
import com.sellano.bensbargains.domain.User;
import com.sellano.bensbargains.utils.AppSharePreferences;

import org.json.JSONException;

public class RegisterTask extends BaseApiAsyncTask<Void, Void, User> {
    public static final int ID = RegisterTask.class.getName().hashCode();
    private User account;

    public RegisterTask(LoadingListener listener,
                        User account) {
        super(listener,ID);
        this.account = account;
        // Runs at construction, not on execution, so the token is gone even if the task never runs
        // or registration fails.
        AppSharePreferences.getInstance().clearToken();
    }

    @Override
    protected User doInBackground(Void... params) {
        try {
            return UserParser.parse(this.service.register(account.getUsername(),
                    account.getPassword(), account.getEmail(),
                    account.isDeals()));
        } catch (JSONException e) {
            exception = e;
        } catch (ApiException e) {
            exception = e;
        }
        // This empty User is never delivered as a success, because onPostExecute sends any
        // recorded exception to loadError instead.
        return new User();
    }

    @Override
    protected void onPostExecute(User result) {
        if (exception == null) {
            AppSharePreferences.getInstance().setRememberUser(true);
            AppSharePreferences.getInstance().saveUser(result);
            loadingListener.loadFinish(result, ID);
        } else {
            loadingListener.loadError(exception);
        }
    }
}
