/*
 * Shows paged deal results inside SearchActivity, always sorted by the sort key passed to
 * newInstance. Results arrive through mLoadingListener from three tasks. SearchDealsTask runs for
 * an applied search, GetDashboardDealsTask for a refresh with no search, and DeleteAlertTask for
 * removing an alert. applyFilter clones the search, merges in the sort and any stored filter,
 * clears the list and requests page 1, after which scrolling requests further pages. Nothing loads
 * until applyFilter or a pull-to-refresh. mDealId remembers the deal whose alert was last tapped,
 * so delete results and CreateAlertActivity results update that row.
 */
package com.sellano.bensbargains.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.tasks.DeleteAlertTask;
import com.sellano.bensbargains.communication.tasks.GetDashboardDealsTask;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.communication.tasks.SearchDealsTask;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.domain.Page;
import com.sellano.bensbargains.domain.Search;
import com.sellano.bensbargains.ui.activity.CreateAlertActivity;
import com.sellano.bensbargains.ui.activity.DetailsActivity;
import com.sellano.bensbargains.ui.activity.RegistrationActivity;
import com.sellano.bensbargains.ui.activity.SearchActivity;
import com.sellano.bensbargains.ui.adapter.SearchItemAdapter;
import com.sellano.bensbargains.ui.dialogs.CreateAccountDialog;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.ShareHelper;
import com.pnikosis.materialishprogress.ProgressWheel;

public class SearchFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle key for the sort string. It is read in onViewCreated and set on every search this
     * fragment sends.
     */
    private static final String KEY_SORT = "sort";
    private static final int FOOTER_TYPE = 1;

    private RecyclerView mRecyclerView;
    private SearchItemAdapter mAdapter;
    private RecyclerView.ViewHolder mFooterView;
    private RelativeLayout mEmptyLayout;
    private TextView totalCountText;
    private TextView clearFilterBtn;

    private ProgressWheel mProgressLoad;

    private int mCurrentPage = 0;
    private int mTotalPage = 0;
    /**
     * Id of the deal whose alert button was last tapped. onActivityResult and the DeleteAlertTask
     * result use it to update that row.
     */
    private long mDealId;
    /**
     * Clone of the last applied search. It stays null until applyFilter gets a non-null search.
     * While it is null, refresh falls back to dashboard deals and scroll paging does nothing.
     */
    private Search mSearch;
    /**
     * Filter from the two-argument applyFilter. Its price range, expired flag and stores are
     * copied onto each search. The clear button resets it to null.
     */
    private Search mFilter;

    private boolean isWorking = false;
    private boolean isRefreshing = false;
    private boolean loadFinishCalled = false;
    private boolean filterActive;

    private String mSort;


    private SwipeRefreshLayout refreshContainer;

    /**
     * The sort goes into the arguments bundle, which the fragment manager keeps when it recreates
     * the fragment.
     */
    public static SearchFragment newInstance(String sort) {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SORT, sort);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The clear button hides itself, drops the stored filter and asks the host to clear its
     * filters. The cast requires the host to be a SearchActivity. No request is made here.
     */
    private View.OnClickListener clearFiltersButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setVisibility(View.GONE);
            filterActive = false;
            mFilter = null;
            ((SearchActivity)getActivity()).clearFilters();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires creation through newInstance. Without arguments, getArguments() returns null
        // and this line throws.
        mSort = getArguments().getString(KEY_SORT);
        initViews(view);
    }

    private void initViews(View v) {
        clearFilterBtn = v.findViewById(R.id.filters_btn_clear) ;
        totalCountText = v.findViewById(R.id.total_results);
        mProgressLoad = v.findViewById(R.id.loader);
        mEmptyLayout = v.findViewById(R.id.empty_layout);
        mRecyclerView = v.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        if (getActivity() != null) {
            // The scroll listener below casts this layout manager to LinearLayoutManager.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }

        // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated loading
        // footer.
        mFooterView = new RecyclerView.ViewHolder(LayoutInflater.from(getActivity())
                .inflate(R.layout.footer_loading, null)) {
            @Override
            public String toString() {
                return super.toString();
            }
        };


        mAdapter = new SearchItemAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new SearchItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Long dealId) {
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("deal_id", dealId);
                startActivity(intent);
            }

            @Override
            public void onAlertClick(View view, Deal deal) {
                if (AppSharePreferences.getInstance().isLogged()) {
                    // Recorded before either branch, so both the delete result and the
                    // create-alert result can find this row.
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
                                // Restores the id of the latest tap, so a create-alert result
                                // still arriving refers to the deal tapped last.
                                mDealId = tapped;
                            }
                        });
                    } else {
                        // Deals without an alert open CreateAlertActivity for a result.
                        // onActivityResult then marks the row with the new alert id.
                        Intent intentAlert = CreateAlertActivity.createProductIntent(deal);
                        startActivityForResult(intentAlert, CreateAlertActivity.REQUEST_CODE_CREATE_ALERT);
                    }

                } else {
                    CreateAccountDialog.newInstance(getString(R.string.details_dialog_message)).show(getChildFragmentManager(), null);
                }
            }

            @Override
            public void onShareClick(View view, Deal deal) {
                new ShareHelper(getContext(), deal.getShareUrl()).share();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getId() == recyclerView.getId()) {
                    // The next page is fetched only when the last row is visible, no request is
                    // running and pages remain. Only a stored search is paged, so dashboard
                    // results from a refresh without a search never load more. With mCurrentPage 1
                    // and mTotalPage 3, page 2 is requested.
                    if (layoutManager.findLastVisibleItemPosition() == mAdapter.getCount() - 1 && !isWorking && mCurrentPage < mTotalPage) {
                        if (mCurrentPage < mTotalPage && mSearch != null) {
                            AsyncTaskExecutor.executeConcurrently(new SearchDealsTask(mLoadingListener, mSearch, mCurrentPage + 1));
                        }
                    }
                }
            }
        });

        refreshContainer = v.findViewById(R.id.swipe_container);
        refreshContainer.setOnRefreshListener(this);
        refreshContainer.setColorSchemeResources(R.color.orange_800, R.color.orange_800, R.color.orange_800);

    }

    @Override
    public void onRefresh() {
        // Old rows are cleared when the result arrives. With a search, the sort is reapplied
        // first. Without one, dashboard deals for the sort are fetched from page 1.
        isRefreshing = true;
        mCurrentPage = 0;
        if (mSearch != null) {
            mSearch.setSort(mSort);
            AsyncTaskExecutor.executeConcurrently(new SearchDealsTask(mLoadingListener, mSearch, mCurrentPage + 1));
        } else {
            AsyncTaskExecutor.executeConcurrently(new GetDashboardDealsTask(mLoadingListener, mSort, mCurrentPage + 1, null));
        }
    }


    /**
     * Sort and filter values are set on the object returned by search.clone(), and the result list
     * is replaced. A null search does nothing beyond clearing the count text, and a call before
     * initViews creates the views does nothing at all.
     */
    public void applyFilter(Search search) {
        // Clears the count right away, so the old total does not show beside the new request.
        if (totalCountText != null) {
            totalCountText.setText("");
        }
        try {
            if (search != null && mAdapter != null) {
                // Cloning keeps later sort and filter changes off the caller's object. If cloning
                // fails, the error is logged and no request is sent.
                mSearch = (Search) search.clone();
                mCurrentPage = 0;
                mAdapter.clearData();
                mSearch.setSort(mSort);
                // Stored filter settings overwrite those of the search. With no stored filter,
                // expired deals are always excluded.
                if (mFilter != null) {
                    mSearch.setPriceRangeTo(mFilter.getPriceRangeTo());
                    mSearch.setPriceRangeFrom(mFilter.getPriceRangeFrom());
                    mSearch.setIncludeExpired(mFilter.getIncludeExpired());
                    mSearch.setStores(mFilter.getStores());
                } else {
                    mSearch.setIncludeExpired(false);
                }
                AsyncTaskExecutor.executeConcurrently(new SearchDealsTask(mLoadingListener, mSearch, mCurrentPage + 1));
            }
        } catch (CloneNotSupportedException e) {
            Log.e("Error", "applyFilter , cannot clone search", e);
        }
    }

    /**
     * Stores the filter, toggles the clear button and then runs the filter itself as the search.
     * initViews must have run first, since clearFilterBtn is used unguarded.
     */
    public void applyFilter(Search filter, boolean filterActive) {
        this.filterActive = filterActive;
        if(filterActive) {
            clearFilterBtn.setVisibility(View.VISIBLE);
            clearFilterBtn.setOnClickListener(clearFiltersButtonListener);
        } else {
            clearFilterBtn.setVisibility(View.GONE);
        }
        mFilter = filter;
        this.applyFilter(filter);
    }


    private LoadingListener mLoadingListener = new LoadingListener() {
        @Override
        public void loadStart() {
            // The empty layout is hidden at every request start and shown again only if the result
            // has no items.
            mEmptyLayout.setVisibility(View.GONE);
            if (mCurrentPage == 0 && !refreshContainer.isRefreshing()) {
                mProgressLoad.setVisibility(View.VISIBLE);
            } else {
                // A footer is added only when more than 10 rows are already listed. For example,
                // with 8 rows none is shown.
                if (mAdapter.getCount() > 10) {
                    mAdapter.addFooterView(FOOTER_TYPE, mFooterView);
                }
            }
            isWorking = true;

        }

        @Override
        public void loadFinish(Object result, int taskId) {
            // Results that arrive after the fragment is detached are dropped, since resources,
            // views and the activity are needed below.
            if (!isAdded()) return;
            taskFinished();
            if (isRefreshing) {
                isRefreshing = false;
                mAdapter.clearData();
            }
            // The task id decides the handling. Page results update the list, while a
            // DeleteAlertTask result updates one row.
            if (taskId == SearchDealsTask.ID || taskId == GetDashboardDealsTask.ID) {
                Page page = (Page) result;
                mCurrentPage = page.getCurrentPage();
                mTotalPage = page.getTotalPages();
                // The total item count is used both as the plural quantity and as the number shown
                // in the text.
                String text = getResources().getQuantityString(
                        R.plurals.search_text_results, page.getTotalItems(), page.getTotalItems());
                totalCountText.setText(text);

                if (!page.getItems().isEmpty()) {
                    mEmptyLayout.setVisibility(View.GONE);
                    // When the total is a single page, the rows are cleared before adding, so a
                    // repeated page-1 result replaces the list instead of duplicating it.
                    if (page.getTotalPages() == 1) {
                        mAdapter.clearData();
                    }
                    mAdapter.addAll(page.getItems());
                } else {
                    // An empty page shows the empty layout, whose text_deals view closes the host
                    // activity when tapped.
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    if (getView() != null) {
                        getView().findViewById(R.id.text_deals).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().finish();
                            }
                        });
                    }
                }
            } else if (taskId == DeleteAlertTask.ID) {
                // Marks the last tapped deal as having no alert, with id 0, and shows the task's
                // result text.
                mAdapter.changeAlert(mDealId, 0L, false);
                Toast.makeText(getContext(), result.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void loadError(Exception e) {
            if (!isAdded()) return;
            taskFinished();
            // An ApiException clears stored preferences and sends the user to registration. Any
            // other error only shows a general error toast.
            if (e instanceof ApiException) {
                AppSharePreferences.getInstance().clear();
                getActivity().finish();
                startActivity(new Intent(getActivity(), RegistrationActivity.class));
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Shared by loadFinish and loadError to reset the swipe indicator, isWorking, the footer and
     * the spinner.
     */
    private void taskFinished() {
        refreshContainer.setRefreshing(false);
        isWorking = false;
        mAdapter.removeFooterView(FOOTER_TYPE);
        mProgressLoad.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful alert creation, the new alert id is read (0 if the extra is missing)
        // and applied to the row of mDealId.
        if (resultCode == Activity.RESULT_OK && requestCode == CreateAlertActivity.REQUEST_CODE_CREATE_ALERT) {
            Long alertID = data.getLongExtra("alert_extra_id", 0L);
            mAdapter.changeAlert(mDealId, alertID, true);
        }
    }
}
