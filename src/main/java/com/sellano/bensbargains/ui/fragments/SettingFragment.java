/*
 * Shows the signed-in user's settings: profile photo, name, credits, email, a push-notification
 * switch and a logout action. Work runs as background tasks through AsyncTaskExecutor. Each task
 * reports back through loadStart, loadFinish and loadError, which show or hide the progress wheel
 * and choose the next step by task ID. Logout is a chain: DeletePushTask removes this device's
 * push registration, then LogoutTask runs, then stored preferences are cleared and the
 * registration screen opens. The push switch is acted on only in onDetach, when its final state is
 * compared with the state it started with.
 */
package com.sellano.bensbargains.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.tasks.DeletePushTask;
import com.sellano.bensbargains.communication.tasks.GetUserProfileTask;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.communication.tasks.LogoutTask;
import com.sellano.bensbargains.communication.tasks.PostPushTask;
import com.sellano.bensbargains.domain.User;
import com.sellano.bensbargains.ui.activity.ChangePasswordActivity;
import com.sellano.bensbargains.ui.activity.MyCommentsActivity;
import com.sellano.bensbargains.ui.activity.RegistrationActivity;
import com.sellano.bensbargains.utils.AnalyticUtils;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.FormatUtils;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.services.common.CommonUtils;

public class SettingFragment extends ToolbarFragment implements View.OnClickListener, LoadingListener {

    private ImageView imageProfile;
    private TextView textChangeSaveEmail;
    private TextView textChange;
    private TextView textPhoto;
    private EditText editMail;
    private TextView textCredits;
    private TextView textLogout;
    private SwitchCompat switchPush;
    private RelativeLayout layoutPassword;
    private ProgressWheel progressWheel;
    /**
     * Profile from the last successful load; it stays null until then, and checkAndChangeEmail
     * needs it to restore the email after invalid input.
     */
    private User mUser;
    /**
     * Push setting read from preferences when the views were built; onDetach compares the switch
     * against it, so toggling off and back on sends nothing.
     */
    private boolean wasPushEnabled = false;
    /**
     * Set only by the logout click, so a DeletePushTask started from onDetach does not go on to a
     * logout when it finishes.
     */
    private boolean isLogoutAction = false;
    /**
     * True while the email field is locked and its button offers to change it; false while
     * editing, when the next tap validates the field instead.
     */
    private boolean change = true;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticUtils.trackScreen(getActivity(), "Settings");
        setHasOptionsMenu(true);
        initViews(view);
        // Views are bound first because the result callbacks write into them.
        loadData();
    }


    private void initViews(View v) {
        setUpToolbar(v);
        getSupportActionBar().setTitle(R.string.title_setting);
        imageProfile = v.findViewById(R.id.image_profile);
        textChangeSaveEmail = v.findViewById(R.id.text_saveEmail);
        textChange = v.findViewById(R.id.text_change);
        textPhoto = v.findViewById(R.id.text_photo);
        editMail = v.findViewById(R.id.edit_email);
        textCredits = v.findViewById(R.id.text_credits);
        textLogout = v.findViewById(R.id.text_logout);
        layoutPassword = v.findViewById(R.id.layout_password);
        switchPush = v.findViewById(R.id.switch_push);
        // The switch starts from the stored preference, and that starting state is kept for
        // onDetach.
        switchPush.setChecked(AppSharePreferences.getInstance().isPushEnabled());
        wasPushEnabled = switchPush.isChecked();

        TextView textVersion = v.findViewById(R.id.text_version);
        textVersion.setText(String.format(getString(R.string.setting_text_version), "1.5.9"));

        layoutPassword.setVisibility(View.VISIBLE);
        // Accounts signed in through Facebook have no password to change here, so the row is
        // hidden.
        if (AppSharePreferences.getInstance().isFacebookUser()) {
            layoutPassword.setVisibility(View.GONE);
        }

        progressWheel = v.findViewById(R.id.layout_progress);
        // Only these three views get this listener; the switch has none, and its state is read
        // later in onDetach.
        textChange.setOnClickListener(this);
        textChangeSaveEmail.setOnClickListener(this);
        textLogout.setOnClickListener(this);
    }

    private void loadData() {
        // The profile arrives in loadFinish under GetUserProfileTask.ID, and loadStart shows the
        // progress wheel while it loads.
        AsyncTaskExecutor.executeConcurrently(new GetUserProfileTask(this));
    }

    private void loadDataFromUser(User user) {
        // The task can finish after the fragment has left its activity, and getString would then
        // throw.
        if (!isAdded()) return;
        // A null result leaves the views as laid out and leaves mUser unchanged.
        if (user != null) {
            this.mUser = user;
            Picasso.with(getActivity()).load(user.getAvatarUrl()).placeholder(R.drawable.profile).into(imageProfile);
            editMail.setText(user.getEmail());
            editMail.setCursorVisible(false);
            editMail.setEnabled(false);
            // The field starts locked, and the selection moves to the end so the cursor sits after
            // the text once editing is enabled.
            editMail.setSelection(editMail.getText().length());
            textPhoto.setText(user.getUsername());
            textCredits.setText(String.format(getString(R.string.ben_credits), String.valueOf(user.getCredit())));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_change:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case R.id.text_comments:
                startActivity(new Intent(getActivity(), MyCommentsActivity.class));
                break;
            case R.id.text_logout:
                AppSharePreferences preferences = AppSharePreferences.getInstance();
                isLogoutAction = true;
                // Logout starts by deregistering the stored push token; loadFinish chains
                // LogoutTask when this task reports back with isLogoutAction set.
                AsyncTaskExecutor.executeConcurrently(new DeletePushTask(this,
                        preferences.getUserId(),
                        preferences.getPushToken()));
                break;
            case R.id.text_saveEmail:
                // The first tap unlocks the field and relabels the button as save; the second tap
                // validates what was typed.
                if (change) {
                    textChangeSaveEmail.setText(getString(R.string.email_save));
                    editMail.setCursorVisible(true);
                    editMail.requestFocus();
                    editMail.setEnabled(true);
                    change = false;
                } else {
                    checkAndChangeEmail();
                }
                break;
        }
    }

    /**
     * A valid address locks the field and switches back to "change" mode. An invalid one shows an
     * error, restores the profile email and stays in edit mode. The keyboard is hidden either way.
     * Without a loaded profile there is no email to restore, and the typed text stays.
     */
    private void checkAndChangeEmail() {
        if (FormatUtils.isValidEmail(editMail.getText().toString())) {
            editMail.clearFocus();
            textChangeSaveEmail.setText(getString(R.string.email_change));
            editMail.setCursorVisible(false);
            editMail.setEnabled(false);
            change = true;
        } else {
            Toast.makeText(getActivity(), R.string.setting_error_valid_email, Toast.LENGTH_SHORT).show();
            if (mUser != null) {
                editMail.setText(mUser.getEmail());
            }
        }
        CommonUtils.hideKeyboard(getActivity(), editMail);
    }

    @Override
    public void loadStart() {
        // Every task start, whatever its ID, shows the progress wheel.
        setViewState(false);
    }

    @Override
    public void loadFinish(Object result, int taskId) {
        // The wheel is hidden before the dispatch below, for every task ID.
        setViewState(true);
        if (taskId == GetUserProfileTask.ID) {
            loadDataFromUser((User) result);
        }
        // DeletePushTask also runs from sendRegistrationToServer when push is turned off; only a
        // logout click makes its completion continue to LogoutTask.
        if (taskId == DeletePushTask.ID && isLogoutAction) {
            AsyncTaskExecutor.executeConcurrently(new LogoutTask(this));
        }
        if (taskId == LogoutTask.ID) {
            // Preferences are wiped before the attachment check, so the stored session ends even
            // if the screen is gone.
            AppSharePreferences.getInstance().setRememberUser(false);
            AppSharePreferences.getInstance().clear();
            // The screen may have been left while logging out.
            if (!isAdded()) return;
            // The settings activity is finished, so it is not left on the back stack behind the
            // registration screen.
            getActivity().finish();
            startActivity(new Intent(getActivity(), RegistrationActivity.class));
        }
    }

    @Override
    public void loadError(Exception exception) {
        // The wheel is hidden before the attachment check, since it touches only a view field.
        setViewState(true);
        if (!isAdded()) return;
        // The exception's own message is shown as it is, for any failing task.
        Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * true hides the progress wheel, false shows it.
     */
    private void setViewState(boolean isFinish) {
        if (isFinish) {
            progressWheel.setVisibility(View.GONE);
        } else {
            progressWheel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen always returns the email field to its locked, "change" state.
        super.onPause();
        editMail.clearFocus();
        textChangeSaveEmail.setText(getString(R.string.email_change));
        editMail.setCursorVisible(false);
        editMail.setEnabled(false);
        change = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A change is saved and sent only if it differs from the value read at start; toggling
        // twice back to the original sends nothing.
        if (wasPushEnabled != switchPush.isChecked()) {
            AppSharePreferences.getInstance().savePushNotification(switchPush.isChecked());
            sendRegistrationToServer();
        }
    }

    /**
     * Send or remove user id and push token to server
     */
    private void sendRegistrationToServer() {
        // Without Google Play services nothing is sent, although onDetach has already saved the
        // new preference.
        if (!AppSharePreferences.isGooglePlayServicesInstalled(getContext())) {
            return;
        }

        AppSharePreferences preferences = AppSharePreferences.getInstance();
        long userId = preferences.getUserId();
        String pushToken = preferences.getPushToken();

        // With the switch on, PostPushTask registers the token; with it off, DeletePushTask
        // removes it. Both report to this fragment's listener methods.
        if (switchPush.isChecked()) {
            AsyncTaskExecutor.executeConcurrently(new PostPushTask(this,
                    preferences.getUserId(),
                    preferences.getPushToken()));
        } else {
            AsyncTaskExecutor.executeConcurrently(new DeletePushTask(this, userId, pushToken));
        }
    }
}
