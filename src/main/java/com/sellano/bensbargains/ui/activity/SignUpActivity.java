/*
 * Collects a username, email and password, checks them in that order, and on success builds a User
 * and runs a RegisterTask concurrently, passing it this activity, which implements
 * LoadingListener. The loadStart, loadFinish and loadError callbacks show or hide a progress
 * overlay and lock or unlock the sign-up button. On a finish with the register task id,
 * HomeActivity opens in a fresh task and an analytics event records the email. Each field's
 * underline tint and its TextInputLayout error mark the one field that failed.
 */
package com.sellano.bensbargains.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.communication.tasks.RegisterTask;
import com.sellano.bensbargains.domain.User;
import com.sellano.bensbargains.utils.AnalyticUtils;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.FormatUtils;

public class SignUpActivity extends ToolbarActivity implements View.OnClickListener, LoadingListener {
    private ScrollView scrollView;
    private Button btnSignUp;
    private EditText editEmail, editPassword, editUsername;

    private InputMethodManager mInputManager;
    private CheckBox checkEmail;
    private TextInputLayout inputUsername, inputPassword, inputEmail;
    private TextView textTerms;
    /**
     * Usernames shorter than this are rejected by callSignUp. For example, "abcd" (4) fails and
     * "abcde" (5) passes. The field is neither static nor final, so each instance holds its own
     * copy.
     */
    private int MIN_USERNAME_LENGTH = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        AnalyticUtils.trackScreen(this, "Create Account");
        initViews();
    }

    private void initViews() {
        setUpToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getToolbar().setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));

        scrollView = findViewById(R.id.scroll_view);
        scrollView.setEnabled(false);

        // Kept only so the password field's Done action can hide the soft keyboard.
        mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        editEmail = findViewById(R.id.edit_email);
        editPassword = findViewById(R.id.edit_password);
        editUsername = findViewById(R.id.edit_username);
        checkEmail = findViewById(R.id.check_email);
        btnSignUp = findViewById(R.id.button_sign_up);

        inputUsername = findViewById(R.id.input_layout_username);
        inputPassword = findViewById(R.id.input_layout_password);
        inputEmail = findViewById(R.id.input_layout_email);
        textTerms = findViewById(R.id.link_terms);

        // A white tint on each field's underline is the neutral state. callSignUp restores it, and
        // a field that fails validation is switched to red.
        editUsername.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        editPassword.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        editEmail.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        btnSignUp.setOnClickListener(this);

        // Done on the password field only hides the keyboard and does not submit the form.
        // Returning true consumes Done, while any other action returns false and gets default
        // handling.
        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        FormatUtils.setNoUnderlineHtmlText(textTerms, getString(R.string.sign_text_terms));
    }

    @Override
    public void onClick(View v) {
        // Only the sign-up button registers this listener, so any other id is ignored.
        switch (v.getId()) {
            case R.id.button_sign_up:
                callSignUp();
                break;
        }
    }

    /**
     * Every field is first reset to the neutral tint with no error, so marks from an earlier
     * attempt don't linger. Validation then stops at the first failure. For example, an empty
     * username together with a bad email flags only the username.
     */
    private void callSignUp() {
        editUsername.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        editPassword.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        editEmail.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        inputUsername.setError(null);
        inputPassword.setError(null);
        inputEmail.setError(null);

        String username = editUsername.getText().toString();
        // Emptiness is checked before length so that an empty field gets its own message. Nothing
        // is trimmed, so spaces count toward the five characters.
        if (username.isEmpty()) {
            inputUsername.setError(getString(R.string.sign_error_username_empty));
            editUsername.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            editUsername.requestFocus();
            return;
        } else if (username.length() < MIN_USERNAME_LENGTH) {
            inputUsername.setError(getString(R.string.sign_error_username_length));
            editUsername.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            editUsername.requestFocus();
            return;
        }

        String email = editEmail.getText().toString();
        // The email is checked before the password, so a bad email hides any password problem
        // until it is corrected.
        if (!FormatUtils.isValidEmail(email)) {
            inputEmail.setError(getString(R.string.sign_error_mail));
            editEmail.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            editEmail.requestFocus();
            return;
        }

        String password = editPassword.getText().toString();
        if (!FormatUtils.isValidPassword(password)) {
            inputPassword.setError(getString(R.string.sign_error_password));
            editPassword.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            editPassword.requestFocus();
            return;
        }

        // The User is built only after all three checks pass. The deals flag comes from the
        // checkbox.
        User user = new User();
        user.setUsername(username);
        user.setPassword(password);
        user.setEmail(email);
        user.setDeals(checkEmail.isChecked());

        // The task is given this activity, which is the LoadingListener behind the progress and
        // result handling below.
        AsyncTaskExecutor.executeConcurrently(new RegisterTask(SignUpActivity.this, user));
    }

    @Override
    public void loadStart() {
        findViewById(R.id.layout_progress).setVisibility(View.VISIBLE);
        // Disabling the button during loading stops a second registration from starting while one
        // is still running.
        btnSignUp.setEnabled(false);
    }

    @Override
    public void loadFinish(Object result, int taskId) {
        findViewById(R.id.layout_progress).setVisibility(View.GONE);
        btnSignUp.setEnabled(true);
        // Only a result from RegisterTask.ID navigates and is cast to User. Any other task id just
        // hides the progress overlay.
        if (taskId == RegisterTask.ID) {
            Intent i = new Intent(SignUpActivity.this, HomeActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from HomeActivity
            // does not return to sign-up.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

            Bundle bundle = new Bundle();
            User user = (User) result;
            bundle.putString("item_name", user.getEmail());
            AnalyticUtils.trackEvent(this, "signups_category", bundle);
            AnalyticUtils.trackEventByCategory("signups_category", user.getEmail());
        }

    }

    @Override
    public void loadError(Exception error) {
        findViewById(R.id.layout_progress).setVisibility(View.GONE);
        btnSignUp.setEnabled(true);
        // ApiException messages are shown as a toast and leave the fields untouched. Any other
        // error's message is shown under the password field, which turns red, while the username
        // and email marks are cleared.
        if (error instanceof ApiException) {
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
        else {
            editUsername.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            editEmail.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            inputUsername.setError(null);
            inputEmail.setError(null);
            inputPassword.setError(error.getMessage());
            editPassword.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            editPassword.requestFocus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's Up arrow behaves the same as the Back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
