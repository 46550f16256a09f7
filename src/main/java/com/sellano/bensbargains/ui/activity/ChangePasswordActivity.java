/*
 * Changes the account password from three fields: the current password, the new one and the new
 * one repeated. The save action validates them in order and, once they pass and no request is
 * running, starts ChangePasswordTask with this activity as its listener. Success toasts the
 * account's email and closes the screen. Failure shows the error message and leaves the form open
 * for another try.
 */
package com.sellano.bensbargains.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.tasks.ChangePasswordTask;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.domain.User;
import com.sellano.bensbargains.ui.components.PasswordBox;
import com.sellano.bensbargains.utils.AnalyticUtils;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.FormatUtils;

public class ChangePasswordActivity extends ToolbarActivity implements LoadingListener {


    private PasswordBox editCurrent, editNew, editNewAgain;
    private InputMethodManager mInputMethodManager;
    private RelativeLayout layoutProgress;
    /**
     * Set in loadStart and cleared on finish or error; a save tapped in between starts no second
     * request.
     */
    private boolean isWorking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        AnalyticUtils.trackScreen(this, "Change Password");
        initViews();
    }

    private void initViews() {
        setUpToolbar();
        getSupportActionBar().setTitle(R.string.title_change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editCurrent = findViewById(R.id.edit_current);
        editNew = findViewById(R.id.edit_new);
        editNewAgain = findViewById(R.id.edit_newAgain);
        layoutProgress = findViewById(R.id.layout_progress);

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.change_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                callChangePassword();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void callChangePassword() {
        // Checks stop at the first failure, which gets its error text and focus: an empty current
        // password, a new one rejected by FormatUtils.isValidPassword, a new one equal to the
        // current ("abc" and "abc"), then a new one that differs from its repeat.
        String current = editCurrent.getText().toString();
        if (current.isEmpty()) {
            editCurrent.setError(getString(R.string.setting_error_empty));
            editCurrent.requestFocus();
        } else {
            editCurrent.setError(null);
            String newText = editNew.getText().toString();
            if (!FormatUtils.isValidPassword(newText)) {
                editNew.setError(getString(R.string.setting_error_short));
                editNew.requestFocus();
            } else if (current.equals(newText)) {
                editNew.setError(getString(R.string.setting_error_same));
                editNew.requestFocus();
            } else if (!newText.equals(editNewAgain.getText().toString())) {
                editNewAgain.setError(getString(R.string.passwords_not_equal));
                editNewAgain.requestFocus();
            } else {
                // Errors on the new fields are cleared only when every check passes, so a stale
                // error stays until then.
                editNew.setError(null);
                editNewAgain.setError(null);
                if (!isWorking)
                    AsyncTaskExecutor.executeConcurrently(new ChangePasswordTask(this, current, newText));
            }
        }
    }

    @Override
    public void loadStart() {
        // Hides the keyboard and shows the progress layout while the request runs.
        mInputMethodManager.hideSoftInputFromWindow(editNew.getWindowToken(), 0);
        layoutProgress.setVisibility(View.VISIBLE);
        isWorking = true;
    }

    @Override
    public void loadFinish(Object data, int taskId) {
        layoutProgress.setVisibility(View.GONE);
        isWorking = false;
        // The task's result is the updated User, and its email fills the toast's format string.
        User user = (User) data;
        Toast.makeText(getApplicationContext(), String.format(getString(R.string.setting_toast_change), user.getEmail()), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void loadError(Exception error) {
        layoutProgress.setVisibility(View.GONE);
        isWorking = false;
        // The screen stays open with the fields unchanged so the user can retry.
        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
