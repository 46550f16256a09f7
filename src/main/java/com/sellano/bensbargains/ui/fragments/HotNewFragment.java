package com.sellano.bensbargains.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.tasks.GetDashboardDealsTask;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.communication.tasks.SearchDealsTask;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.domain.Page;
import com.sellano.bensbargains.domain.Search;
import com.sellano.bensbargains.ui.activity.CreateAlertActivity;
import com.sellano.bensbargains.ui.activity.DetailsActivity;
import com.sellano.bensbargains.ui.activity.RegistrationActivity;
import com.sellano.bensbargains.ui.adapter.HomeCardAdapter;
import com.sellano.bensbargains.ui.dialogs.CreateAccountDialog;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Is Hot?, Hot, of Most Recent Tab
 */
@Deprecated
public class HotNewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private final static String KEY_SORT = "sort";
    private final static String KEY_SEARCH = "search";
    /**
     * Key for the loading footer. addFooterView and removeFooterView must use the same value, or
     * the footer stays in the list after a load.
     */
    private final static int FOOTER_TYPE = 1;

    public static final int DETAILS_REQUEST_CODE = 91;

    private HomeCardAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout refreshContainer;
    private ProgressWheel mProgressLoad;
    private RelativeLayout mEmptyLayout;
    private RecyclerView.ViewHolder mFooterView;

    /**
     * Zero means nothing has loaded yet. Requests always ask for mCurrentPage + 1, so the first
     * request is page 1.
     */
    private int mCurrentPage = 0;
    /**
     * Taken from the last page result. While both counters are 0, scrolling cannot trigger a load.
     */
    private int mTotalPage = 0;
    private Search mSearch;
    private String mSort;
    /**
     * Set in loadStart and cleared in taskFinished. It blocks both scroll-triggered paging and
     * swipe refresh while a request is in flight.
     */
    private boolean isWorking = false;
    /**
     * Set only by a swipe refresh so that the next result replaces the list instead of being
     * appended.
     */
    private boolean isRefreshing = false;
    /**
     * The page shown when a swipe refresh started, restored if the refresh fails.
     */
    private int mPageBeforeRefresh;
    /**
     * The last page request, cancelled when a filter change clears the list.
     */
    private AsyncTask<Void, Void, Page<Deal>> mPageTask;

    public static HotNewFragment newInstance(String sort, boolean search) {
        HotNewFragment fragment = new HotNewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SORT, sort);
        args.putBoolean(KEY_SEARCH, search);
        fragment.setArguments(args);
        return fragment;
    }

    public HotNewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_hot_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires arguments set through newInstance; a fragment built with the bare constructor
        // has no arguments here.
        mSort = getArguments().getString(KEY_SORT);

        initViews(view);
        // mSearch is still null at this point, so the first load always fetches dashboard deals.
        loadData();
    }

    /**
     * Initialize all views
     *
     * @param view Layout view
     */
    private void initViews(View view) {
        // get references from layout
        mProgressLoad = view.findViewById(R.id.loader);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        // set fixed size
        mRecyclerView.setHasFixedSize(true);
        // set layout manager for recycler view
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // create footer view
        mFooterView = new RecyclerView.ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, null)) {
            @Override
            public String toString() {
                return super.toString();
            }
        };

        // set adapter for recycler view
        mAdapter = new HomeCardAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new HomeCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Long id) {
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("deal_id", id);
                getParentFragment().startActivityForResult(intent, DETAILS_REQUEST_CODE);
            }

            @Override
            public void onFavoriteClick(View view, final Deal deal) {
                if (AppSharePreferences.getInstance().isLogged()) {
                    Snackbar.make(view, R.string.home_toast_alert, Snackbar.LENGTH_LONG)
                            .setAction(R.string.yes, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(CreateAlertActivity.createProductIntent(deal));
                                }
                            }).show();
                } else {
                    CreateAccountDialog.newInstance(getString(R.string.details_dialog_message)).show(getChildFragmentManager(), null);
                }
            }
        });

        // set on scroll listener to detect when the view is on bottom
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Captured when the listener is created, so the layout manager has to be set before
            // this listener is added.
            private LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // check to see if last visible item is last item of adapter and request more data if not working
                if (recyclerView.getId() == mRecyclerView.getId() &&
                        layoutManager.findLastVisibleItemPosition() == mAdapter.getCount() - 1 && !isWorking && mCurrentPage < mTotalPage) {
                    // The mCurrentPage < mTotalPage check stops paging once the last reported page
                    // has arrived.
                    loadData();
                }
            }
        });

        // set on refresh listener to detect when user want to reload content
        refreshContainer = view.findViewById(R.id.swipe_container);
        refreshContainer.setOnRefreshListener(this);
        // The same colour is passed three times, so the spinner never changes colour.
        refreshContainer.setColorSchemeResources(R.color.orange_800, R.color.orange_800, R.color.orange_800);
        // disable it by default, it is enabled after the first load
        refreshContainer.setEnabled(false);
    }

    @Override
    public void onRefresh() {
        // Refreshes that start while a load is running are ignored.
        if (!isWorking) {
            isRefreshing = true;
            // Resetting to 0 makes loadData request page 1. The old items are cleared only when
            // the result arrives, so the list stays visible meanwhile.
            mPageBeforeRefresh = mCurrentPage;
            mCurrentPage = 0;
            loadData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case DETAILS_REQUEST_CODE:
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        extras.getLong("deal_id");
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Load data from API
     */
    private void loadData() {
        // mSearch is set by applyFilter with a search and cleared by applyFilter with null. While a
        // filter is applied, paging keeps using it.
        if (mSearch != null) {
            // The sort is written onto the shared search before every request so it always carries
            // this tab's sort.
            mSearch.setSort(mSort);
            mPageTask = AsyncTaskExecutor.executeConcurrently(new SearchDealsTask(mLoadingListener,
                    mSearch, mCurrentPage + 1));
        } else {
            mPageTask = AsyncTaskExecutor.executeConcurrently(new GetDashboardDealsTask(mLoadingListener,
                    mSort, mCurrentPage + 1, null));
        }
    }

    /**
     * Apply filter on deals
     *
     * @param search
     */
    public void applyFilter(Search search) {
        // Resetting and clearing before the request means the filtered results start from page 1
        // on an empty list; a page still on its way for the old list is cancelled.
        if (mPageTask != null) {
            mPageTask.cancel(false);
        }
        mCurrentPage = 0;
        mAdapter.clearData();
        if (search != null) {
            // we need a clone because we modify the search when call execute
            try {
                mSearch = (Search) search.clone();
            } catch (CloneNotSupportedException e) {
                Log.e("Error", "applyFilter , cannot clone search", e);
            }
            mSearch.setSort(mSort);
            mPageTask = AsyncTaskExecutor.executeConcurrently(new SearchDealsTask(mLoadingListener,
                    mSearch, mCurrentPage + 1));
        } else {
            mSearch = null;
            mPageTask = AsyncTaskExecutor.executeConcurrently(new GetDashboardDealsTask(mLoadingListener,
                    mSort, mCurrentPage + 1, null));
        }
    }

    /**
     * Return reference to mAdapter
     *
     * @return
     */
    public HomeCardAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Hides loader and update status flags
     */
    private void taskFinished() {
        // Undoes everything loadStart may have shown: the refresh spinner, the footer and the
        // full-screen loader.
        refreshContainer.setRefreshing(false);
        isWorking = false;
        mAdapter.removeFooterView(FOOTER_TYPE);
        mProgressLoad.setVisibility(View.GONE);
    }

    /**
     * Task callback
     */
    private LoadingListener mLoadingListener = new LoadingListener() {
        @Override
        public void loadStart() {
            mEmptyLayout.setVisibility(View.GONE);
            // check if is first page or is not swipe refresh
            if (mCurrentPage != 0 || refreshContainer.isRefreshing()) {
                // show footer view
                mAdapter.addFooterView(FOOTER_TYPE, mFooterView);
            } else {
                // The centre loader is used only for the very first page when no swipe refresh is
                // running. Other loads show the list footer instead.
                mProgressLoad.setVisibility(View.VISIBLE);
            }
            isWorking = true;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void loadFinish(Object result, int id) {
            // Runs before the result is read, so the loading state is cleared even if the result
            // cast fails.
            taskFinished();
            if (isRefreshing) {
                isRefreshing = false;
                // Clearing here, after the refresh result arrives, is what lets the old items stay
                // on screen during the refresh.
                mAdapter.clearData();
            }

            // Both task types are assumed to deliver a Page of Deal. The id argument is not used.
            Page<Deal> page = (Page<Deal>) result;
            // The page number comes from the server response, not from a local increment.
            mCurrentPage = page.getCurrentPage();
            mTotalPage = page.getTotalPages();
            // check result and display loyout according to data
            if (!page.getItems().isEmpty()) {
                mEmptyLayout.setVisibility(View.GONE);
                mAdapter.addAll(page.getItems());
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
            // enable swipe refresh is will receive more data
            refreshContainer.setEnabled(true);
        }

        @Override
        public void loadError(Exception e) {
            // The task can finish after the fragment has been detached; getActivity and getString
            // would fail then.
            if (!isAdded()) {
                return;
            }
            taskFinished();
            // A failed refresh leaves the list as it was, so paging goes on after its pages.
            if (isRefreshing) {
                isRefreshing = false;
                mCurrentPage = mPageBeforeRefresh;
            }
            // An ApiException ends the session: stored preferences are cleared, this activity is
            // closed and registration is opened.
            if (e instanceof ApiException) {
                AppSharePreferences.getInstance().clear();
                getActivity().finish();
                startActivity(new Intent(getActivity(), RegistrationActivity.class));
                // display toast with message from error
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
