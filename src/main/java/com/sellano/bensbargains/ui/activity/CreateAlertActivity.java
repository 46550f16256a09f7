/*
 * Runs the screen that creates, edits or deletes a price alert. The static builders put extras on
 * the intent: initViews wires the views and listeners, loadDetailsData fills the form from a
 * passed Alert in edit mode, and onResume prefills keywords and prices from deal extras for a new
 * alert. The save menu item starts disabled, and the change listeners enable it. callSaveAlert
 * builds a fresh Alert and runs a create or update task with this activity as its LoadingListener.
 * loadStart, loadFinish and loadError share the isWorking flag, and a finished task returns its
 * outcome to the caller through setResult.
 */
package com.sellano.bensbargains.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.sellano.bensbargains.BenApplication;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.tasks.CreateAlertTask;
import com.sellano.bensbargains.communication.tasks.DeleteAlertTask;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.communication.tasks.UpdateAlertTask;
import com.sellano.bensbargains.domain.Alert;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.domain.PriceRange;
import com.sellano.bensbargains.ui.adapter.NothingSelectedSpinnerAdapter;
import com.sellano.bensbargains.ui.adapter.PriceRangeAdapter;
import com.sellano.bensbargains.utils.AnalyticUtils;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.FormatUtils;

import java.util.List;

public class CreateAlertActivity extends ToolbarActivity implements LoadingListener, View.OnClickListener {

    /**
     * Serves two purposes: on the way in it carries the deal id, and in the result it carries the
     * saved alert id, or -1L after a delete.
     */
    public static final String EXTRA_ID = "alert_extra_id";
    public static final String EXTRA_RESULT = "alert_extra_result";
    private static final String EXTRA_DETAILS = "alert_extra_details";
    private static final String EXTRA_IS_DEAL_ALERT = "alert_extra_is_deal_alert";
    private static final String EXTRA_ENABLED = "alert_extra_enabled";
    private static final String EXTRA_NAME = "alert_extra_name";
    private static final String EXTRA_PRICE = "alert_extra_price";
    public static final int REQUEST_CODE_CREATE_ALERT = 107;
    private EditText editKeywords;
    private EditText editName;
    private Spinner spinnerFrom;
    private Spinner spinnerTo;
    private Spinner spinnerNotifications;
    private SwitchCompat switchPush;
    private TextView textDelete;
    private Button btnLogin;
    private RelativeLayout layoutProgress;
    private MenuItem menuSave;
    private List<PriceRange> mPriceList;
    /**
     * True from loadStart until loadFinish or loadError; while it is set, callSaveAlert returns at
     * once, so a second tap cannot start a second task.
     */
    private boolean isWorking = false;
    /**
     * Recomputed on each resume from the stored token; onCreateOptionsMenu inflates the menu only
     * when it is true, so menuSave stays null for a user who is not logged in.
     */
    private boolean isLogged = false;
    /**
     * Set only when an Alert extra is present; callSaveAlert then copies the alert id and runs
     * UpdateAlertTask instead of CreateAlertTask.
     */
    private boolean mIsEditModeEnabled = false;
    /**
     * Set by onUserInteraction; the spinner listeners ignore callbacks before it is set, so the
     * setSelection calls in loadDetailsData and onResume do not enable save.
     */
    private boolean isUserInteracted = false;
    private Alert mAlert;
    /**
     * Stays null until onResume reads it from the extras of a non-edit intent; the null check
     * there also marks whether the prefill has already happened.
     */
    private Long mDealId;
    private InputMethodManager mInputManager;
    private View containerCustom;

    /**
     * Builds the intent for an alert tied to a deal: the deal name becomes the keywords, the price
     * picks the spinner range, and EXTRA_ENABLED lets save be pressed at once because the form is
     * prefilled.
     */
    public static Intent createProductIntent(Deal deal) {
        Intent newAlert = new Intent(BenApplication.getContext(), CreateAlertActivity.class);
        newAlert.putExtra(EXTRA_NAME, deal.getName());
        newAlert.putExtra(EXTRA_PRICE, deal.getPrice());
        newAlert.putExtra(EXTRA_ID, deal.getId());
        newAlert.putExtra(EXTRA_ENABLED, true);
        return newAlert;
    }

    /**
     * Carries no extras, so onResume finds no bundle to prefill from and mDealId stays null.
     */
    public static Intent createCustomIntent() {
        return new Intent(BenApplication.getContext(), CreateAlertActivity.class);
    }

    /**
     * Besides the parcelled Alert, sends the deal-alert flag and deal id as separate extras;
     * loadDetailsData sets both back onto the unparcelled Alert.
     */
    public static Intent editAlertIntent(Alert alert) {
        Intent i = new Intent(BenApplication.getContext(), CreateAlertActivity.class);
        i.putExtra(EXTRA_DETAILS, alert);
        i.putExtra(EXTRA_IS_DEAL_ALERT, alert.isDealAlert());
        i.putExtra(EXTRA_ID, alert.getDealId());
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_alert);
        initViews();
        // Must follow initViews, which creates mPriceList and the spinner adapters that
        // loadDetailsData selects into.
        loadDetailsData();
    }

    /**
     * initializing views
     */
    private void initViews() {
        mInputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // initializing views
        setUpToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_create_alert);
        }
        editKeywords = findViewById(R.id.edit_keywords);
        editName = findViewById(R.id.edit_name);
        spinnerFrom = findViewById(R.id.spinner_from);
        spinnerTo = findViewById(R.id.spinner_to);
        spinnerNotifications = findViewById(R.id.spinner_notifications);
        switchPush = findViewById(R.id.switch_push);
        layoutProgress = findViewById(R.id.layout_progress);
        btnLogin = findViewById(R.id.button_login);
        containerCustom = findViewById(R.id.container_custom);
        textDelete = findViewById(R.id.text_delete);

        btnLogin.setOnClickListener(this);
        textDelete.setOnClickListener(this);

        // Shared by both price spinners; loadDetailsData and onResume map prices to spinner
        // positions through it, and callSaveAlert takes its first and last entries as defaults.
        mPriceList = FormatUtils.generatePriceItems();

        //notification types spinner
        ArrayAdapter<CharSequence> adapterNotify = ArrayAdapter.createFromResource(
                this, R.array.array_notifications, android.R.layout.simple_spinner_item);
        adapterNotify.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerNotifications.setAdapter(adapterNotify);

        //prices spinners
        PriceRangeAdapter adapter = new PriceRangeAdapter(this, mPriceList);

        // Both price spinners wrap the same adapter. loadDetailsData selects list index i at
        // position i + 1, and callSaveAlert reads a null selected item as no choice made.
        spinnerFrom.setAdapter(new NothingSelectedSpinnerAdapter(
                adapter,
                R.layout.header_spinner_price,
                this));

        spinnerTo.setAdapter(new NothingSelectedSpinnerAdapter(
                adapter,
                R.layout.header_spinner_price_max,
                this));
        // Shared by both price spinners, so it cannot tell whether the From or the To spinner
        // changed.
        AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int position,
                                       long id) {
                // Enables save when the picked price differs from either stored bound. For an
                // alert of 10 to 50, picking 10 in From still enables it, because 10 differs from
                // the end price of 50.
                if (isUserInteracted && menuSave != null) {
                    PriceRange click_item = (PriceRange) adapterView.getSelectedItem();
                    if (mAlert != null) {
                        if (mAlert.getStartPrice() != click_item.getPrice()
                                || mAlert.getEndPrice() != click_item.getPrice()) {
                            menuSave.setEnabled(true);
                        }
                    } else
                        menuSave.setEnabled(true);
                }
                // A recreated screen restores the selection before the spinner has laid out a row.
                if (adapterView.getChildAt(0) != null) {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
        spinnerFrom.setOnItemSelectedListener(spinnerListener);
        spinnerTo.setOnItemSelectedListener(spinnerListener);

        checkForChanges();
    }

    /**
     * filling up view with data in case of in edit mode
     */
    private void loadDetailsData() {
        if (getIntent().hasExtra(EXTRA_DETAILS)) {
            // The fields below are filled only when the Alert unparcels to a non-null value;
            // otherwise the screen behaves like a new custom alert with no prefill.
            mAlert = getIntent().getParcelableExtra(EXTRA_DETAILS);
            if (mAlert != null) {
                mIsEditModeEnabled = true;
                textDelete.setVisibility(View.VISIBLE);

                // Defaults to false when the extra is absent, which treats the alert as a custom
                // one.
                boolean isDealAlert = getIntent().getBooleanExtra(EXTRA_IS_DEAL_ALERT, false);
                mAlert.setDealAlert(isDealAlert);

                // Hides the keyword and price section for deal alerts; callSaveAlert then sends
                // only the notify type, push flag and deal id.
                containerCustom.setVisibility(isDealAlert ? View.GONE : View.VISIBLE);

                // Becomes -1 when the intent has no id extra.
                long dealId = getIntent().getLongExtra(EXTRA_ID, -1);
                mAlert.setDealId(dealId);

                textDelete.setText(mAlert.isDealAlert() ? R.string.alert_text_remove : R.string.alert_text_delete);
                // Stored keywords and names hold "&" as "&amp;" and are decoded here for editing.
                // The save path sends the text as typed.
                editKeywords.setText(mAlert.getKeywords().replace("&amp;", "&"));
                editName.setText(mAlert.getName().replace("&amp;", "&"));

                String[] notification_type = getResources().getStringArray(R.array.array_notifications);
                // Matches the stored type case-insensitively against the first array entry; any
                // other value, including an unknown one, selects the second entry.
                if (mAlert.getNotifyType().equalsIgnoreCase(notification_type[0])) {
                    spinnerNotifications.setSelection(0);
                } else {
                    spinnerNotifications.setSelection(1);
                }

                // Compares each list price with both bounds and selects position i + 1. If several
                // entries match, the last one wins; if none match, the spinner keeps its current
                // selection.
                for (int i = 0; i < mPriceList.size(); i++) {
                    if (mPriceList.get(i).getPrice() == mAlert.getStartPrice())
                        spinnerFrom.setSelection(i + 1);
                    if (mPriceList.get(i).getPrice() == mAlert.getEndPrice())
                        spinnerTo.setSelection(i + 1);
                }
                switchPush.setChecked(mAlert.isPush());
                setViewsEnabled(true);
                if (getSupportActionBar() != null) {
                    int title = R.string.title_edit_alert_product;
                    if (!mAlert.isDealAlert()) {
                        title = R.string.title_edit_alert_custom;
                    }
                    getSupportActionBar().setTitle(title);
                }
            }
        } else if (getIntent().getBooleanExtra(EXTRA_ENABLED, false)) {
            // When the menu is built later, onCreateOptionsMenu repeats this same EXTRA_ENABLED
            // check.
            if(menuSave != null) {
                menuSave.setEnabled(true);
            }
        }
    }

    private void setViewsEnabled(boolean isEnabled) {
        editKeywords.setEnabled(isEnabled);
        editName.setEnabled(isEnabled);
        spinnerNotifications.setEnabled(isEnabled);
        spinnerFrom.setEnabled(isEnabled);
        spinnerTo.setEnabled(isEnabled);
        switchPush.setEnabled(isEnabled);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token is read on every resume, so logging in elsewhere and returning makes the menu
        // appear the next time it is created.
        isLogged = !AppSharePreferences.getInstance()
                .getToken().isEmpty();
        // The login button is only ever made visible here, never hidden again.
        if (!isLogged) {
            btnLogin.setVisibility(View.VISIBLE);
        }
        // This block runs on every resume, not only the first, so the screen is tracked again each
        // time the activity returns to the front. The keywords and price spinners are filled from
        // the extras only on the first resume, while mDealId is still null, so the user's edits
        // stay.
        if (!getIntent().hasExtra(EXTRA_DETAILS)) {
            AnalyticUtils.trackScreen(this, "Create Alert");
            Bundle intentExtras = getIntent().getExtras();
            if (intentExtras != null && mDealId == null) {
                String alertKeywords = intentExtras.getString(EXTRA_NAME);
                double alertPrice = intentExtras.getDouble(EXTRA_PRICE);
                mDealId = intentExtras.getLong(EXTRA_ID);
                editKeywords.setText(alertKeywords);
                int selection = mPriceList.size() - 1;
                // Picks the first price entry whose value is at least the deal price. If every
                // entry is lower, the last one is used, so the range runs up to the maximum price.
                for (int i = 0; i < mPriceList.size(); i++) {
                    // Compares getValue here, while the other price comparisons use getPrice.
                    if (mPriceList.get(i).getValue() >= alertPrice) {
                        selection = i;
                        break;
                    }
                }
                spinnerFrom.setSelection(selection);
                // Bundle.getDouble gives 0.0 when the price extra is absent, which takes the
                // branch below and puts To at its last position. A price of -1 leaves To as it is,
                // and a price of 25 with selection 3 sets To to position 4.
                if (alertPrice != -1) {
                    if (alertPrice < 1) {
                        spinnerTo.setSelection(spinnerTo.getCount() - 1);
                    } else {
                        spinnerTo.setSelection(selection + 1);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only for a logged-in user, so every listener must check menuSave
        // for null before using it.
        if (isLogged) {
            getMenuInflater().inflate(R.menu.menu_create_alert, menu); // main menu
            menuSave = menu.findItem(R.id.action_save);
            // Starts disabled; only createProductIntent sets EXTRA_ENABLED, which lets save be
            // pressed without any edit.
            menuSave.setEnabled(false);
            if (getIntent().getBooleanExtra(EXTRA_ENABLED, false)) {
                if(menuSave != null) {
                    menuSave.setEnabled(true);
                }
            }
        }
        // Returns true even when nothing was inflated, so the menu stays empty rather than
        // missing.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar up arrow behaves like the back button and does not set a result.
            onBackPressed();
        } else if (id == R.id.action_edit_alert || id == R.id.action_save) {
            callSaveAlert();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * save or create an alert by filling up all fields in case of valid and correct data..
     * otherwise show error.
     */
    private void callSaveAlert() {
        if (isWorking) {
            return;
        }
        // Hides the keyboard first, so the error, toast or progress layout that follows is not
        // covered.
        if (getCurrentFocus() != null) {
            mInputManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
        // A deal alert carries no keywords or prices, so none of the field checks below apply to
        // it.
        if (mAlert != null && mAlert.isDealAlert()) {
            Alert alert = new Alert();
            alert.setNotifyType(spinnerNotifications.getSelectedItem().toString());
            alert.setPush(switchPush.isChecked());

            // mDealId is only set by the onResume prefill, which edit mode skips, so here it is
            // set only when creating from a deal.
            if (mDealId != null) {
                alert.setDealId(mDealId);
            }
            if (mIsEditModeEnabled) {
                alert.setId(mAlert.getId());
                AsyncTaskExecutor.executeConcurrently(new UpdateAlertTask(this, alert));
            } else {
                AsyncTaskExecutor.executeConcurrently(new CreateAlertTask(this, alert));
            }
        } else {
            String keywords = editKeywords.getText().toString();
            // Only an empty string is rejected; keywords made of spaces pass this check.
            if (keywords.isEmpty()) {
                editKeywords.setError(getString(R.string.alert_error_keywords));
                editKeywords.requestFocus();
                return;
            }
            editKeywords.setError(null);
            Integer startPrice, endPrice;
            // With no choice made, the range defaults to the lowest price in the list for From and
            // the highest for To.
            if (spinnerFrom.getSelectedItem() == null) {
                startPrice = mPriceList.get(0).getPrice();
            } else {
                startPrice = ((PriceRange) spinnerFrom.getSelectedItem()).getPrice();
            }
            if (spinnerTo.getSelectedItem() == null) {
                endPrice = mPriceList.get(mPriceList.size() - 1).getPrice();
            } else {
                endPrice = ((PriceRange) spinnerTo.getSelectedItem()).getPrice();
            }

            // Equal bounds are rejected too: picking 50 for both shows the toast, and no task
            // starts.
            if (startPrice >= endPrice) {
                Toast.makeText(getApplicationContext(),
                        R.string.alert_error_from_bigger, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            String name = editName.getText().toString();
            Alert alert = new Alert();
            alert.setKeywords(keywords);
            // Leaves the name unset when the field is empty.
            if (!name.isEmpty()) {
                alert.setName(name);
            }
            alert.setStartPrice(startPrice);
            alert.setEndPrice(endPrice);

            alert.setNotifyType(spinnerNotifications.getSelectedItem().toString());
            alert.setPush(switchPush.isChecked());

            if (mDealId != null) {
                alert.setDealId(mDealId);
            }
            if (mIsEditModeEnabled) {
                alert.setId(mAlert.getId());
                AsyncTaskExecutor.executeConcurrently(new UpdateAlertTask(this, alert));
            } else {
                AsyncTaskExecutor.executeConcurrently(new CreateAlertTask(this, alert));
            }
        }
    }

    @Override
    public void loadStart() {
        layoutProgress.setVisibility(View.VISIBLE);
        // Blocks further saves until loadFinish or loadError clears the flag.
        isWorking = true;
    }

    @Override
    public void loadFinish(Object result, int taskId) {
        layoutProgress.setVisibility(View.GONE);
        isWorking = false;
        // This listener receives only Create and Update tasks, and both results are cast to Alert.
        Alert alert = (Alert) result;
        String actionStatus = "", eventLabel = "";
        // Only creation is sent to analytics. An update sets just the message, and any other task
        // id leaves the message as an empty string.
        if (taskId == CreateAlertTask.ID) {
            actionStatus = String.format(getString(R.string.alert_toast_created), alert.getName());
            Bundle params = new Bundle();
            eventLabel = "Create Deal Alert";
            params.putString("item_name", eventLabel);
            AnalyticUtils.trackEvent(this, "alert_category", params);
            AnalyticUtils.trackEventByCategory("alert_category", eventLabel);
        }
        if (taskId == UpdateAlertTask.ID) {
            actionStatus = String.format(getString(R.string.alert_toast_updated), alert.getName());
        }

        // Hands the status message and the alert id back to the caller through the result intent.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT, actionStatus);
        intent.putExtra(EXTRA_ID, alert.getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void loadError(Exception e) {
        layoutProgress.setVisibility(View.GONE);
        // Clears the flag so the user can tap save again after the error toast.
        isWorking = false;
        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login: {
                Intent intent = new Intent(this, RegistrationActivity.class);
                // Clears the task so that registration becomes the only activity, then finishes
                // this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.text_delete: {
                // Uses its own listener rather than this activity, so neither isWorking nor the
                // progress layout reacts; disabling the delete text stops repeated taps instead.
                // The delete text is shown only in edit mode, where mAlert is set.
                DeleteAlertTask deleteAlertTask = new DeleteAlertTask(new LoadingListener() {
                    @Override
                    public void loadStart() {
                        textDelete.setEnabled(false);
                    }

                    @Override
                    public void loadFinish(Object result, int taskId) {
                        Intent intent = new Intent();
                        // An id of -1L tells the caller the alert was deleted rather than saved.
                        intent.putExtra(EXTRA_ID, -1L);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void loadError(Exception e) {
                        // Turns the delete text back on so the user can retry.
                        textDelete.setEnabled(true);
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }, mAlert.getId());
                AsyncTaskExecutor.executeConcurrently(deleteAlertTask);
                break;
            }
        }
    }

    /**
     * Attaches the listeners that enable save when the user changes something. Unlike the spinner
     * listeners, the text watcher and the switch listener do not wait for isUserInteracted.
     */
    private void checkForChanges() {
        editKeywords.addTextChangedListener(mTextWatcher);
        editName.addTextChangedListener(mTextWatcher);
        switchPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // the save menu item only exists when the user is logged in
                if (menuSave == null) {
                    return;
                }
                if (mAlert != null) {
                    // Enables save only when the switch ends up different from the stored push
                    // flag.
                    if (mAlert.isPush() != isChecked) {
                        menuSave.setEnabled(true);
                    }
                } else {
                    menuSave.setEnabled(true);
                }
            }
        });

        spinnerNotifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (isUserInteracted && menuSave != null) {
                    if (mAlert != null) {
                        // Compares the chosen entry with the stored type case-insensitively,
                        // matching the rule loadDetailsData uses to select it.
                        if (!mAlert.getNotifyType().equalsIgnoreCase(adapterView.getItemAtPosition(position).toString())) {
                            menuSave.setEnabled(true);
                        }
                    } else
                        menuSave.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Android calls this for any touch, key or trackball event sent to the activity, so the
        // first user action unlocks the spinner listeners.
        isUserInteracted = true;
    }

    /**
     * Created when the activity is constructed, so it exists before onCreate reaches
     * checkForChanges; both text fields share it.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (menuSave != null) {
                if (mAlert != null) {
                    // Since one watcher serves both fields, the text is compared with the keywords
                    // and with the name. With keywords "tv" and name "tv deals", typing "tv" in
                    // the keywords still enables save, because it differs from the name.
                    if (!mAlert.getKeywords().equalsIgnoreCase(s.toString()) || !mAlert.getName().equalsIgnoreCase(s.toString())) {
                        menuSave.setEnabled(true);
                    }
                } else
                    menuSave.setEnabled(true);
            }
        }
    };
}
