package com.sellano.bensbargains.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.facebook.Profile;
import com.google.android.material.textfield.TextInputLayout;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.tasks.FacebookLoginTask;
import com.sellano.bensbargains.communication.tasks.ForgotPasswordTask;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.communication.tasks.LoginTask;
import com.sellano.bensbargains.domain.User;
import com.sellano.bensbargains.stubs.FacebookSignIn;
import com.sellano.bensbargains.utils.AnalyticUtils;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.Constants;
import com.sellano.bensbargains.utils.FormatUtils;

/**
 * The way in: Facebook sign-in, the login form (with remember-me and forgot password), sign-up
 * and going on as a guest. Each way in ends in HomeActivity, as SignUpActivity does.
 */
public class RegistrationActivity extends ToolbarActivity implements View.OnClickListener, LoadingListener {
    private View layoutStart, layoutLogin;
    private EditText editUsername, editPassword;
    private TextInputLayout inputUsername, inputPassword;
    private CheckBox checkRemember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        AnalyticUtils.trackScreen(this, Constants.AS_REGISTRATION);
        initViews();
    }

    private void initViews() {
        setUpToolbar();

        layoutStart = findViewById(R.id.layout_start);
        layoutLogin = findViewById(R.id.layout_login);
        editUsername = findViewById(R.id.edit_username);
        editPassword = findViewById(R.id.edit_password);
        inputUsername = findViewById(R.id.input_layout_username);
        inputPassword = findViewById(R.id.input_layout_password);
        checkRemember = findViewById(R.id.check_remember);

        findViewById(R.id.button_facebook).setOnClickListener(this);
        findViewById(R.id.button_log_in).setOnClickListener(this);
        findViewById(R.id.button_sign_up).setOnClickListener(this);
        findViewById(R.id.text_guest).setOnClickListener(this);
        findViewById(R.id.button_login).setOnClickListener(this);
        findViewById(R.id.text_forgot_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_facebook:
                callFacebookLogin();
                break;
            case R.id.button_log_in:
                showLogin(true);
                break;
            case R.id.button_sign_up:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
            case R.id.text_guest:
                openHome(Constants.ANALYTICS_GUEST_LOGIN_CATEGORY, Constants.ANALYTICS_GUEST_LOGIN);
                break;
            case R.id.button_login:
                callLogin();
                break;
            case R.id.text_forgot_password:
                showForgotPassword();
                break;
        }
    }

    private void showLogin(boolean show) {
        layoutLogin.setVisibility(show ? View.VISIBLE : View.GONE);
        layoutStart.setVisibility(show ? View.GONE : View.VISIBLE);
        if (show) {
            AnalyticUtils.trackScreen(this, Constants.AS_LOGIN);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the login form returns to the choices.
        if (layoutLogin.getVisibility() == View.VISIBLE) {
            showLogin(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stops at the first failing field, which gets the error and the focus.
     */
    private void callLogin() {
        inputUsername.setError(null);
        inputPassword.setError(null);

        String username = editUsername.getText().toString();
        if (username.isEmpty()) {
            inputUsername.setError(getString(R.string.sign_error_username_empty));
            editUsername.requestFocus();
            return;
        }

        String password = editPassword.getText().toString();
        if (!FormatUtils.isValidPassword(password)) {
            inputPassword.setError(getString(R.string.sign_error_password));
            editPassword.requestFocus();
            return;
        }

        User user = new User();
        user.setUsername(username);
        user.setPassword(password);
        AsyncTaskExecutor.executeConcurrently(new LoginTask(this, user, checkRemember.isChecked()));
    }

    private void showForgotPassword() {
        AnalyticUtils.trackScreen(this, Constants.AS_FORGET_PASSWORD);
        final EditText editEmail = new EditText(this);
        editEmail.setId(R.id.edit_email);
        editEmail.setHint(R.string.label_email);
        editEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        new AlertDialog.Builder(this)
                .setTitle(R.string.registration_forgot_password)
                .setView(editEmail)
                .setPositiveButton(R.string.registration_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callForgotPassword(editEmail.getText().toString());
                    }
                })
                .setNegativeButton(R.string.label_cancel, null)
                .show();
    }

    private void callForgotPassword(String email) {
        if (!FormatUtils.isValidEmail(email)) {
            Toast.makeText(getApplicationContext(), R.string.sign_error_mail, Toast.LENGTH_SHORT).show();
            return;
        }
        AsyncTaskExecutor.executeConcurrently(new ForgotPasswordTask(this, email));
    }

    private void callFacebookLogin() {
        FacebookSignIn.signIn(this, new FacebookSignIn.Callback() {
            @Override
            public void onSignedIn(String accessToken, String userId) {
                Profile profile = new Profile(userId, null, null, null, null, null);
                AsyncTaskExecutor.executeConcurrently(new FacebookLoginTask(RegistrationActivity.this,
                        accessToken, userId, profile));
            }
        });
    }

    /**
     * CLEAR_TASK together with NEW_TASK drops this screen, so Back cannot return to it.
     */
    private void openHome(String category, String event) {
        Intent i = new Intent(RegistrationActivity.this, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

        AnalyticUtils.trackEvent(this, event, null);
        AnalyticUtils.trackEventByCategory(category, event);
    }

    @Override
    public void loadStart() {
        // The overlay takes the taps, so no second request starts while one runs.
        findViewById(R.id.layout_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void loadFinish(Object result, int taskId) {
        findViewById(R.id.layout_progress).setVisibility(View.GONE);
        if (taskId == LoginTask.ID) {
            openHome(Constants.ANALYTICS_BB_LOGIN_CATEGORY, Constants.ANALYTICS_BB_LOGIN);
        } else if (taskId == FacebookLoginTask.ID) {
            openHome(Constants.ANALYTICS_FACEBOOK_LOGIN_CATEGORY, Constants.ANALYTICS_FACEBOOK_LOGIN);
        } else if (taskId == ForgotPasswordTask.ID) {
            // The server's message, which says where the reset instructions went.
            Toast.makeText(getApplicationContext(), (String) result, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void loadError(Exception error) {
        findViewById(R.id.layout_progress).setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
