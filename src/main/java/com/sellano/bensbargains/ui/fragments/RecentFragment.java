/*
 * Shows a paged list of the user's recently viewed deals, fetched page by page through
 * SearchDealsTask with the search flagged as recently viewed and this fragment as the
 * LoadingListener. onViewCreated builds the views and then calls loadData. loadStart shows either
 * a full-screen spinner or a footer row. loadFinish records the page counters and appends the
 * items. The scroll listener requests the next page once the last row is visible, while
 * pull-to-refresh and filter results from FiltersActivity restart at page 1. Logged-out users get
 * a prompt layout and no request.
 */
package com.sellano.bensbargains.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.communication.tasks.SearchDealsTask;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.domain.Page;
import com.sellano.bensbargains.domain.Search;
import com.sellano.bensbargains.ui.activity.CreateAlertActivity;
import com.sellano.bensbargains.ui.activity.DetailsActivity;
import com.sellano.bensbargains.ui.activity.FiltersActivity;
import com.sellano.bensbargains.ui.activity.HomeActivity;
import com.sellano.bensbargains.ui.activity.RegistrationActivity;
import com.sellano.bensbargains.ui.adapter.HomeCardAdapter;
import com.sellano.bensbargains.ui.dialogs.CreateAccountDialog;
import com.sellano.bensbargains.utils.AnalyticUtils;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.Constants;
import com.pnikosis.materialishprogress.ProgressWheel;

public class RecentFragment extends ToolbarFragment implements LoadingListener,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for FiltersActivity, matched again in onActivityResult to read the chosen
     * filters back.
     */
    public static int RESULT_CODE_FILTERS = 234;
    public static int RESULT_CODE_SEARCH = 345;


    private RecyclerView mRecyclerView;
    private HomeCardAdapter mAdapter;
    /**
     * Loading footer row, added to the adapter under FOOTER_TYPE while a later page loads and
     * removed in taskFinished.
     */
    private RecyclerView.ViewHolder mFooterView;

    private ProgressWheel progressWheel;
    private LinearLayout emptyLayout;
    private LinearLayout layoutTry;
    private SwipeRefreshLayout refreshContainer;

    private Button startBrowsing, btnAccount;

    /**
     * Number of the last page received, where 0 means none yet. Each request asks for mCurrentPage
     * + 1, so a reset to 0 requests page 1.
     */
    private int mCurrentPage = 0;
    private int mTotalPage = 0;

    /**
     * True from loadStart until taskFinished. The scroll listener checks it so that only one page
     * request runs at a time.
     */
    private boolean isWorking = false;
    /**
     * True while the search box text is changing. It blocks paging so that filtering the rows
     * already loaded does not trigger fetches.
     */
    private boolean isSearching = false;
    /**
     * Set by onRefresh so that loadFinish drops the old rows before adding the refreshed page 1.
     */
    private boolean isRefreshing = false;


    private Search mSearch;
    private static final int FOOTER_TYPE = 1;

    public static RecentFragment newInstance() {
        return new RecentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticUtils.trackScreen(getActivity(), "Recently viewed");
        setHasOptionsMenu(true);
        // initViews must run before loadData, because loadData uses mSearch, layoutTry,
        // mRecyclerView and progressWheel, which initViews creates.
        initViews(view);
        loadData();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search and filter menu appears only for a logged-in user. Otherwise this fragment
        // adds no menu items.
        if (AppSharePreferences.getInstance().isLogged()) {
            inflater.inflate(R.menu.menu_recent, menu);
            final MenuItem item = menu.findItem(R.id.action_search);
            SearchView search_view = new SearchView(getSupportActionBar().getThemedContext());
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            MenuItemCompat.setActionView(item, search_view);

            search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String newText) {
                    // Submitting clears isSearching, so scroll paging resumes while the typed text
                    // stays applied to the adapter's filter. Returning false leaves SearchView's
                    // default handling in place.
                    isSearching = false;
                    mAdapter.getFilter().filter(newText);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Any edit filters the loaded rows locally and pauses paging until the query
                    // is submitted.
                    isSearching = true;
                    mAdapter.getFilter().filter(newText);
                    return false;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            Intent intent = new Intent(getActivity(), FiltersActivity.class);
            intent.putExtra("extra_filter_type", Constants.EXTRA_RECENT);
            // FiltersActivity returns the chosen Search as JSON under "search_data", read in
            // onActivityResult.
            startActivityForResult(intent, RESULT_CODE_FILTERS);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews(View view) {
        setUpToolbar(view);
        getSupportActionBar().setTitle(R.string.drawler_item_recent);
        mSearch = new Search();
        progressWheel = view.findViewById(R.id.loader);
        emptyLayout = view.findViewById(R.id.empty_layout);
        startBrowsing = view.findViewById(R.id.button_browse);
        layoutTry = view.findViewById(R.id.layout_try);
        btnAccount = view.findViewById(R.id.button_account);


        // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated footer view.
        // The view is inflated without a parent.
        mFooterView = new RecyclerView.ViewHolder(LayoutInflater.from(getActivity())
                .inflate(R.layout.footer_loading, null)) {
            @Override
            public String toString() {
                return super.toString();
            }
        };

        btnAccount.setOnClickListener(this);
        startBrowsing.setOnClickListener(this);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new HomeCardAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new HomeCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Long dealId) {
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("deal_id", dealId);
                startActivity(intent);

            }

            @Override
            public void onFavoriteClick(View view, final Deal deal) {
                // A logged-in user gets a snackbar whose action opens alert creation for this
                // deal. Others get the create-account dialog.
                if (AppSharePreferences.getInstance().isLogged()) {
                    Snackbar.make(view, R.string.home_toast_alert, Snackbar.LENGTH_LONG)
                            .setAction(R.string.yes, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(CreateAlertActivity.createProductIntent(deal));
                                }
                            }).show();
                } else {
                    CreateAccountDialog.newInstance(getString(R.string.recent_dialog_message)).show(getChildFragmentManager(), null);
                }

            }
        });


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The layout manager is read once, when the listener is built. setLayoutManager ran
            // earlier in initViews, so the cast finds a LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (recyclerView.getId() == mRecyclerView.getId()) {
                    // The next page is fetched only when the last adapter row is visible, no
                    // request is running, no local search is active and pages remain. For example,
                    // with mCurrentPage 2 and mTotalPage 5, loadData asks for page 3. Before the
                    // first result both counters are 0, so nothing fires.
                    if (layoutManager.findLastVisibleItemPosition() == mAdapter.getCount() - 1 && !isWorking && !isSearching && mCurrentPage < mTotalPage) {
                        loadData();

                    }
                }
            }
        });

        refreshContainer = view.findViewById(R.id.swipe_container);
        refreshContainer.setOnRefreshListener(this);
        refreshContainer.setColorSchemeResources(R.color.orange_800, R.color.orange_800, R.color.orange_800);
        // Pull-to-refresh stays off until the first page arrives. loadFinish turns it on.
        refreshContainer.setEnabled(false);
    }


    private void loadData() {
        // When logged out, no request is made: the prompt layout replaces the list and the spinner
        // is hidden.
        if (AppSharePreferences.getInstance().isLogged()) {
            mSearch.setIsRecentlyViewed(true);
            AsyncTaskExecutor.executeConcurrently(new SearchDealsTask(this, mSearch, mCurrentPage + 1));
            layoutTry.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            layoutTry.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
        }

    }

    /***
     * Apply filter
     *
     * @param mSearch Object search
     */
    public void applyFilter(Search mSearch) {
        // The parameter shadows the field. After this assignment both refer to the same object, so
        // the next line flags the stored search.
        this.mSearch = mSearch;
        mSearch.setIsRecentlyViewed(true);
        // Unlike a refresh, a filter clears the rows immediately and restarts at page 1.
        mCurrentPage = 0;
        mAdapter.clearData();
        AsyncTaskExecutor.executeConcurrently(new SearchDealsTask(this, this.mSearch, mCurrentPage + 1));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_CODE_FILTERS) {
            // Rebuilds the Search object from the JSON string that FiltersActivity put in the
            // result.
            Search search = new Gson().fromJson(data.getStringExtra("search_data"), Search.class);
            applyFilter(search);
        }

        // Checked for any request code. It discards the current filter for a fresh Search, empties
        // the list and reloads, and loadData checks the login state again.
        if (resultCode == 602) {
            mCurrentPage = 0;
            mSearch = new Search();
            mAdapter.clearData();
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loadStart() {
        // For a first page that is not a pull-to-refresh, the full-screen spinner shows. During a
        // refresh mCurrentPage is also 0, but the swipe indicator is already showing, so the
        // footer is used instead.
        if (mCurrentPage == 0 && !refreshContainer.isRefreshing()) {
            progressWheel.setVisibility(View.VISIBLE);
        } else {
            mAdapter.addFooterView(FOOTER_TYPE, mFooterView);
        }
        isWorking = true;
    }

    @Override
    public void loadFinish(Object result, int taskId) {
        // Clears the loading state first, so isWorking is false and the footer is gone before rows
        // change.
        taskFinished();
        // Refreshed results replace the old list rather than appending to it.
        if (isRefreshing) {
            isRefreshing = false;
            mAdapter.clearData();
        }

        // Only SearchDealsTask is started here, so the result is treated as a Page. The counters
        // it sets drive the scroll listener's next request.
        Page page = (Page) result;
        mCurrentPage = page.getCurrentPage();
        mTotalPage = page.getTotalPages();

        // A total below 1 swaps the list for the empty layout, and no items are added.
        if (page.getTotalItems() < 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.addAll(page.getItems());
        }

        progressWheel.setVisibility(View.GONE);
        refreshContainer.setEnabled(true);

    }

    @Override
    public void loadError(Exception e) {
        taskFinished();
        // The error can arrive after the fragment has left its activity.
        if (!isAdded()) return;
        // An ApiException ends the session: it clears the stored preferences, closes the activity
        // and opens registration with the error text. Other errors only end the loading state.
        if (e instanceof ApiException) {
            AppSharePreferences.getInstance().clear();
            getActivity().finish();
            startActivity(new Intent(getActivity(), RegistrationActivity.class));
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared by loadFinish and loadError so that the spinner, footer, swipe indicator and
     * isWorking are reset on both paths.
     */
    private void taskFinished() {
        refreshContainer.setRefreshing(false);
        isWorking = false;
        mAdapter.removeFooterView(FOOTER_TYPE);
        progressWheel.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // The browse button casts the host to HomeActivity, so this fragment must live in a
        // HomeActivity for this tap to work.
        if (v.getId() == R.id.button_browse) {
            ((HomeActivity) getActivity()).onNavigationDrawerItemSelected(Constants.NAV_DEALS, null);
        } else if (v.getId() == R.id.button_account) {
            startActivity(new Intent(getActivity(), RegistrationActivity.class));
            getActivity().finish();
        }
    }

    @Override
    public void onRefresh() {
        // Keeps the current mSearch and restarts at page 1. The old rows stay visible until the
        // result arrives and loadFinish clears them.
        isRefreshing = true;
        mCurrentPage = 0;
        loadData();
    }
}
