/*
 * Shows a full-screen splash for two seconds, then opens HomeActivity if preferences say the user
 * is remembered, and RegistrationActivity otherwise. Before the wait it clears all filters, saves
 * the category flag as false and starts a store reload that has no listener. Pressing Back during
 * the wait sets a flag, so showNext finishes without opening either screen.
 */
package com.sellano.bensbargains.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.tasks.GetStoresTask;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.FormatUtils;

public class SplashActivity extends Activity {
    private static final int SPLASH_DURATION_IN_MILLIS = 2000;
    private boolean isBackButtonClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        FormatUtils.clearAllFilters();
        AppSharePreferences.getInstance().saveCategory(false);
        reloadStores();
        activateSplash(SPLASH_DURATION_IN_MILLIS);
    }

    @Override
    public void onBackPressed() {
        // The posted runnable still fires after Back, so showNext reads this flag to skip
        // navigation.
        isBackButtonClicked = true;
        super.onBackPressed();
    }

    private void activateSplash(final int millisFuture) {
        // A Handler created here is bound to the main looper, so showNext runs on the UI thread
        // once the delay ends.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNext();
            }
        }, millisFuture);

    }

    private void showNext() {

        if (!isBackButtonClicked) {
            startActivity(AppSharePreferences.getInstance().isUserRemember() ? new Intent(SplashActivity.this, HomeActivity.class)
                    : new Intent(SplashActivity.this, RegistrationActivity.class));
        }
        // finish runs in both branches, so the splash never stays in the back stack.
        finish();
    }

    private void reloadStores() {
        // With a null listener, nothing on this screen reacts when the reload ends. Navigation
        // waits only on the fixed delay.
        AsyncTaskExecutor.executeConcurrently(new GetStoresTask(null, true));
    }


}
