/*
 * Shows the deals that match one saved alert as a paged list that fetches more pages on scroll and
 * starts again from page one on swipe refresh. The alert arrives either as a parcelable in the
 * launching intent or as an id that GetAlertTask fetches first. Either way it becomes a Search
 * sorted hottest-first with the alert's keywords and price range. Every background task reports to
 * the single mLoadingListener, which tells results apart by task id and shares the paging and busy
 * flags with the scroll, refresh and alert-toggle handlers. An ApiException clears stored
 * preferences and sends the user to registration.
 */
package com.sellano.bensbargains.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.tasks.DeleteAlertTask;
import com.sellano.bensbargains.communication.tasks.GetAlertTask;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.communication.tasks.SearchDealsTask;
import com.sellano.bensbargains.domain.Alert;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.domain.Page;
import com.sellano.bensbargains.domain.Search;
import com.sellano.bensbargains.ui.adapter.HomeItemAdapter;
import com.sellano.bensbargains.ui.dialogs.CreateAccountDialog;
import com.sellano.bensbargains.utils.AnalyticUtils;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.Constants;
import com.sellano.bensbargains.utils.ShareHelper;
import com.paging.listview.PagingListView;

public class AlertViewActivity extends ToolbarActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static final int DETAILS_REQUEST_CODE = 91;
    public static final String EXTRA_KEYWORD = "alert_keyword";
    public static final String EXTRA_ALERT_ID = "alert_id";
    private static final int TYPE_HEADER = 1;
    private HomeItemAdapter mAdapter;
    private PagingListView listView;
    private RelativeLayout emptyLayout, loadingLayout;

    private Search mSearch;
    private Alert mAlert;
    /**
     * Last page received and the server's page count. loadData asks for mCurrentPage + 1, and
     * scrolling stops fetching once mCurrentPage reaches mTotalPage, so after page 3 of 3 nothing
     * more is requested.
     */
    private int mCurrentPage = 0;
    private int mTotalPage = 0;
    /**
     * Set by onRefresh so the next result replaces the list instead of being appended to it.
     */
    private boolean isRefreshing = false;
    /**
     * Only the first load shows the full-screen loading layout; later loads leave it hidden.
     */
    private boolean isFirst = true;
    private SwipeRefreshLayout refreshContainer;
    /**
     * True from a task's start until taskFinished. Refresh and load-more skip while it is set, so
     * they never overlap a running request.
     */
    private boolean isWorking = false;
    /**
     * Id of the deal whose alert button was last tapped. Delete results and newly created alert
     * ids are applied to this row.
     */
    private long mDealId;

    private LoadingListener mLoadingListener = new LoadingListener() {
        @Override
        public void loadStart() {

            emptyLayout.setVisibility(View.GONE);

            if (isFirst) {
                loadingLayout.setVisibility(View.VISIBLE);
                isFirst = false;
            }

            isWorking = true;
        }

        @Override
        public void loadFinish(Object data, int taskId) {
            // Runs first for every task id, so the busy flag, spinners and load-more state are
            // reset before the result is applied.
            taskFinished();
            // check if we are loading more or refreshing
            if (isRefreshing) {
                isRefreshing = false;
                // we are refresh. clear old data
                mAdapter.clearData();
            }

            if (taskId == SearchDealsTask.ID) {
                Page page = (Page) data;
                mCurrentPage = page.getCurrentPage();
                mTotalPage = page.getTotalPages();
                // An empty page adds nothing and leaves load-more off, as taskFinished set it. A
                // page of exactly Constants.RESULTS_PER_PAGE items tells the list more may follow;
                // a shorter page is treated as the last.
                if (!page.getItems().isEmpty()) {
                    mAdapter.addAll(page.getItems());
                    listView.onFinishLoading(page.getItems().size() == Constants.RESULTS_PER_PAGE, page.getItems());
                }
            } else if (taskId == GetAlertTask.ID) {
                // The alert fetched by id is turned into the same hottest-first keyword and
                // price-range Search as the intent path in onResume, then loaded. The title here
                // uses the keywords rather than the alert's name.
                mAlert = (Alert) data;
                getToolbar().setTitle(mAlert.getKeywords());
                mSearch = new Search();
                mSearch.setSort(Constants.SORT_HOTTEST);
                mSearch.setKeywordSearch(mAlert.getKeywords());
                mSearch.setPriceRangeFrom((int) mAlert.getStartPrice());
                mSearch.setPriceRangeTo((int) mAlert.getEndPrice());
                loadData();
            } else if (taskId == DeleteAlertTask.ID) {
                // Clears the alert on the tapped deal's row (alert id 0, flag off) and shows the
                // text the delete returned.
                mAdapter.changeAlert(mDealId, 0L, false);
                Toast.makeText(getApplicationContext(), data.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void loadError(Exception error) {
            taskFinished();
            // An ApiException clears stored preferences and swaps this screen for registration.
            // Any other error shows the general message and closes the screen.
            if (error instanceof ApiException) {
                AppSharePreferences.getInstance().clear();
                finish();
                startActivity(new Intent(AlertViewActivity.this, RegistrationActivity.class));
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_alerts);
        AnalyticUtils.trackScreen(this, "View Alerts");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation, so returning from another screen issues a
        // new request.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A parcelable alert under EXTRA_KEYWORD wins over EXTRA_ALERT_ID. The id is read
            // through toString, so a number or a numeric string both work; a value that does not
            // parse loads nothing.
            Object alertId = extras.get(EXTRA_ALERT_ID);
            if (extras.get(EXTRA_KEYWORD) != null) {
                mAlert = extras.getParcelable(EXTRA_KEYWORD);
                getToolbar().setTitle(mAlert.getName());
                mSearch = new Search();
                mSearch.setSort(Constants.SORT_HOTTEST);
                mSearch.setKeywordSearch(mAlert.getKeywords());
                mSearch.setPriceRangeFrom((int) mAlert.getStartPrice());
                mSearch.setPriceRangeTo((int) mAlert.getEndPrice());
                loadData();
            } else {
                if (alertId != null) {
                    try {
                        long id = Long.parseLong(alertId.toString());
                        AsyncTaskExecutor.executeConcurrently(new GetAlertTask(mLoadingListener, id));
                    } catch (NumberFormatException ex) {

                    }
                }
            }


        }
    }

    private void initViews() {
        setUpToolbar();
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingLayout = findViewById(R.id.layout_loading);
        listView = findViewById(R.id.list);
        emptyLayout = findViewById(R.id.empty_layout);
        mAdapter = new HomeItemAdapter(this);
        // The empty layout shows whenever the adapter has no rows; loadStart hides it while a
        // request runs.
        listView.setEmptyView(emptyLayout);
        listView.setAdapter(mAdapter);

        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                if (!isWorking && mCurrentPage < mTotalPage) {
                    loadData();
                }
            }
        });

        mAdapter.setOnItemClickListener(new HomeItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Long id) {
                Intent intent = new Intent(AlertViewActivity.this, DetailsActivity.class);
                intent.putExtra("deal_id", id);
                startActivityForResult(intent, DETAILS_REQUEST_CODE);
            }

            @Override
            public void onAlertClick(View view, Deal deal) {
                if (AppSharePreferences.getInstance().isLogged()) {
                    // Recorded before either branch so that both the delete result and the
                    // create-alert result know which row to update.
                    mDealId = deal.getId();
                    if (deal.hasAlert()) {
                        AsyncTaskExecutor.executeConcurrently(new DeleteAlertTask(mLoadingListener, deal.getAlertId()) {
                            @Override
                            protected void onPostExecute(String result) {
                                // The listener updates mDealId's row, which a later tap may have moved
                                // on: it is this deal's while this result is handed on.
                                long tapped = mDealId;
                                mDealId = deal.getId();
                                super.onPostExecute(result);
                                mDealId = tapped;
                            }
                        });
                    } else {
                        // The new alert is created on another screen, and its id comes back
                        // through onActivityResult.
                        startActivityForResult(CreateAlertActivity.createProductIntent(deal), CreateAlertActivity.REQUEST_CODE_CREATE_ALERT);
                    }
                } else {
                    // Guests are asked to create an account instead.
                    CreateAccountDialog.newInstance(getString(R.string.details_dialog_message))
                            .show(getSupportFragmentManager(), null);
                }
            }

            @Override
            public void onShareClick(View view, Deal deal) {
                new ShareHelper(AlertViewActivity.this, deal.getShareUrl()).share();
            }
        });

        // Swipe refresh container
        refreshContainer = findViewById(R.id.swipe_container);
        refreshContainer.setOnRefreshListener(this);
        refreshContainer.setColorSchemeResources(R.color.blue_pure, R.color.blue_pure, R.color.blue_pure);
    }

    /**
     * Requests the page after mCurrentPage: page 1 on the first load or after a refresh, page 2
     * once page 1 has arrived.
     */
    private void loadData() {
        AsyncTaskExecutor.executeConcurrently(new SearchDealsTask(mLoadingListener, mSearch, mCurrentPage + 1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CreateAlertActivity.REQUEST_CODE_CREATE_ALERT) {
                // A returned id of -1 closes this screen. Any other id becomes the alert of the
                // mDealId row; a missing extra gives 0.
                Long id = data.getLongExtra("alert_extra_id", 0L);
                if (id == -1L) {
                    finish();
                } else {
                    mAdapter.changeAlert(mDealId, id, true);
                }

            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh that arrives while a task runs is ignored, and that task's taskFinished stops
        // the spinner.
        if (!isWorking) {
            isRefreshing = true;
            // Resetting to 0 makes loadData request page 1.
            mCurrentPage = 0;
            loadData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_alerts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_edit:
                openEditCustomAlert();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openEditCustomAlert() {
        // Editing needs the alert, which stays null until the intent path or GetAlertTask supplies
        // it.
        if (mAlert != null) {
            startActivityForResult(CreateAlertActivity.editAlertIntent(mAlert), CreateAlertActivity.REQUEST_CODE_CREATE_ALERT);
        }
    }

    /**
     * Shared end step for success and error. setHasMoreItems(false) turns paging off until a full
     * page turns it back on through onFinishLoading.
     */
    private void taskFinished() {
        refreshContainer.setRefreshing(false);
        isWorking = false;
        listView.setHasMoreItems(false);
        loadingLayout.setVisibility(View.GONE);
    }
}
