/*
 * Shows a paged, pull-to-refresh list of deals whose kind is picked in a toolbar spinner, and lets
 * the user open, share or set an alert on each deal. loadData and onRefresh start a
 * GetDashboardDealsTask, and its progress comes back through the LoadingListener callbacks
 * loadStart, loadFinish and loadError on this fragment. The flags isWorking, isRefreshing and
 * isDropdownSelected are set before a request and read when its result arrives, to decide whether
 * to block new requests, show the full loading overlay or clear the list. mCurrentPage and
 * mTotalPage, taken from each returned page, drive the next page request.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.tasks.DeleteAlertTask;
import com.sellano.bensbargains.communication.tasks.GetDashboardDealsTask;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.domain.Page;
import com.sellano.bensbargains.ui.activity.CreateAlertActivity;
import com.sellano.bensbargains.ui.activity.DetailsActivity;
import com.sellano.bensbargains.ui.activity.RegistrationActivity;
import com.sellano.bensbargains.ui.activity.SearchActivity;
import com.sellano.bensbargains.ui.adapter.HomeItemAdapter;
import com.sellano.bensbargains.ui.dialogs.CreateAccountDialog;
import com.sellano.bensbargains.utils.AnalyticUtils;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.Constants;
import com.sellano.bensbargains.utils.FormatUtils;
import com.sellano.bensbargains.utils.ShareHelper;
import com.paging.listview.PagingListView;

public class DealsFragment extends ToolbarFragment implements LoadingListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for opening DetailsActivity; the hosting activity starts it, and HomeFragment
     * matches the same value in its own result handling.
     */
    public static final int DETAILS_REQUEST_CODE = 91;

    private HomeItemAdapter homeItemAdapter;
    private PagingListView listView;
    private SwipeRefreshLayout refreshContainer;
    private RelativeLayout loadingLayout;
    private RelativeLayout emptyLayout;
    private Spinner spinner;

    /**
     * Sort key sent with each request, chosen in loadData from the spinner position; null for the
     * third entry, and onRefresh reuses whatever loadData last stored.
     */
    private String mSort;
    /**
     * Last page number the server reported; requests ask for mCurrentPage + 1, so 0 makes the next
     * request fetch page 1.
     */
    private int mCurrentPage = 0;
    private int mTotalPage = 0;
    /**
     * Set in loadStart and cleared in taskFinished; while true, paging and pull-to-refresh start
     * no new request.
     */
    private boolean isWorking = false;
    /**
     * Set by onRefresh so that loadFinish clears the old rows before adding the fresh first page.
     */
    private boolean isRefreshing = false;
    /**
     * Makes the first load show the full loading overlay; loadStart clears it.
     */
    private boolean isFirst = true;
    /**
     * Set by a spinner choice; it shows the overlay and clears the old list once the new page
     * arrives.
     */
    private boolean isDropdownSelected = false;
    /**
     * Deal whose alert button was tapped last, read when an alert result comes back.
     */
    private long mDealId;

    public static DealsFragment newInstance() {
        return new DealsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticUtils.trackScreen(getActivity(), "Home");
        setHasOptionsMenu(true);
        initViews(view);
    }

    private void initViews(View view) {
        setUpToolbar(view);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Drop down menu
        spinner = view.findViewById(R.id.spinner_nav);
        // Logged-in users get a different set of spinner entries.
        final int typesRes = AppSharePreferences.getInstance().isLogged() ? R.array.deal_list_types : R.array.deal_list_types_not_logged;
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(view.getContext(), typesRes, R.layout.list_item_simple_spinner);
        adapter.setDropDownViewResource(R.layout.list_item_simple_spinner);

        spinner.setAdapter(adapter);
        // Restores the position saved by onItemSelected.
        spinner.setSelection(AppSharePreferences.getInstance().getDealsType(0));

        // The first page is requested only through this listener, which also runs for the
        // spinner's initial selection.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                AppSharePreferences.getInstance().setDealsType(position);
                isDropdownSelected = true;
                // Resetting to 0 makes loadData request page 1 for the new list type.
                mCurrentPage = 0;
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //List
        loadingLayout = view.findViewById(R.id.layout_loading);
        listView = view.findViewById(R.id.list);
        homeItemAdapter = new HomeItemAdapter(getActivity());
        listView.setAdapter(homeItemAdapter);

        emptyLayout = view.findViewById(R.id.empty_layout);

        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // Loads the next page only when no request is running and pages remain; after page
                // 4 of 4 nothing more is requested.
                if (!isWorking && mCurrentPage < mTotalPage)
                    loadData();
            }
        });

        homeItemAdapter.setOnItemClickListener(new HomeItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Long id) {
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("deal_id", id);
                // Started from the activity, so the result goes to the activity's handler and not
                // to this fragment's onActivityResult.
                getActivity().startActivityForResult(intent, DETAILS_REQUEST_CODE);
            }

            @Override
            public void onAlertClick(View view, Deal deal) {
                if (AppSharePreferences.getInstance().isLogged()) {
                    // Only one deal is remembered. The create-alert result updates whichever deal
                    // was tapped last; each DeleteAlertTask result updates its own deal.
                    mDealId = deal.getId();
                    if (deal.hasAlert()) {
                        AsyncTaskExecutor.executeConcurrently(new DeleteAlertTask(DealsFragment.this, deal.getAlertId()) {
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
                        Intent intent = CreateAlertActivity.createProductIntent(deal);
                        // Started from the fragment, so onActivityResult below receives the new
                        // alert id.
                        startActivityForResult(intent, CreateAlertActivity.REQUEST_CODE_CREATE_ALERT);
                    }
                } else {
                    // Guests get a dialog instead of an alert action.
                    CreateAccountDialog.newInstance(getString(R.string.details_dialog_message)).show(getChildFragmentManager(), null);
                }
            }

            @Override
            public void onShareClick(View view, Deal deal) {
                ShareHelper shareHelper = new ShareHelper(getActivity(), deal.getShareUrl());
                shareHelper.share();
            }
        });

        refreshContainer = view.findViewById(R.id.swipe_container);
        refreshContainer.setOnRefreshListener(this);
        refreshContainer.setColorSchemeResources(R.color.blue_pure, R.color.blue_pure, R.color.blue_pure);
    }

    private void loadData() {
        // Position 0 maps to newest, 1 to hottest, 2 to a null sort with the last task argument
        // true, and any other position falls back to newest.
        final int position = spinner.getSelectedItemPosition();
        switch (position) {
            case 0:
                mSort = Constants.SORT_NEWEST;
                break;
            case 1:
                mSort = Constants.SORT_HOTTEST;
                break;
            case 2:
                mSort = null;
                break;
            default:
                mSort = Constants.SORT_NEWEST;
                break;
        }

        // Always asks for the page after mCurrentPage, so a new list type or a refresh must first
        // reset it to 0.
        AsyncTaskExecutor.executeConcurrently(new GetDashboardDealsTask(this, mSort, mCurrentPage + 1, position == 2));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.deals_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onRefresh() {
        // Ignored while a request runs; the swipe indicator is still cleared by that request's
        // taskFinished.
        if (!isWorking) {
            isRefreshing = true;
            mCurrentPage = 0;
            AsyncTaskExecutor.executeConcurrently(new GetDashboardDealsTask(this, mSort, mCurrentPage + 1, spinner.getSelectedItemPosition() == 2));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == CreateAlertActivity.REQUEST_CODE_CREATE_ALERT) {
            // The new alert id, defaulting to 0 if the extra is absent, is stored on the row of
            // mDealId.
            final Long alertId = data.getLongExtra("alert_extra_id", 0L);
            homeItemAdapter.changeAlert(mDealId, alertId, true);
        }
    }

    @Override
    public void loadStart() {
        emptyLayout.setVisibility(View.GONE);
        // Only the first load and a spinner change cover the screen; paging and pull-to-refresh
        // keep the list visible.
        if (isFirst || isDropdownSelected) {
            loadingLayout.setVisibility(View.VISIBLE);
            isFirst = false;
        }
        isWorking = true;
    }

    @Override
    public void loadFinish(Object result, int taskId) {
        // Results that arrive after the fragment is detached are dropped, since the views and
        // activity may be gone.
        if (!isAdded()) return;

        taskFinished();

        // Clearing only now, when the result is in, keeps the old rows on screen until the new
        // page arrives.
        if (isRefreshing || isDropdownSelected) {
            isRefreshing = false;
            isDropdownSelected = false;
            homeItemAdapter.clearData();
        }

        if (taskId == GetDashboardDealsTask.ID) {

            final Page p = (Page) result;

            // Stores the server's page numbers; for example page 2 of 5 makes the next paging
            // request ask for page 3.
            mCurrentPage = p.getCurrentPage();
            mTotalPage = p.getTotalPages();

            if (!p.getItems().isEmpty()) {
                emptyLayout.setVisibility(View.GONE);
                homeItemAdapter.addAll(p.getItems());
                listView.setVisibility(View.VISIBLE);
                // Tells the paging list view that this load has finished, passing it the page's
                // items.
                listView.onFinishLoading(true, p.getItems());
            } else {
                // A page with no items hides the list and shows the empty layout.
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

        } else if (taskId == DeleteAlertTask.ID) {
            // Marks the deal as having no alert, with alert id 0.
            homeItemAdapter.changeAlert(mDealId, 0L, false);
            Toast.makeText(getContext(), result.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void loadError(Exception e) {
        if (!isAdded()) return;

        taskFinished();

        isDropdownSelected = false;

        listView.setVisibility(View.GONE);

        // An ApiException clears the stored preferences, closes the current activity and opens
        // registration, showing the exception message.
        if (e instanceof ApiException) {
            AppSharePreferences.getInstance().clear();
            getActivity().finish();
            startActivity(new Intent(getActivity(), RegistrationActivity.class));
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared by both result callbacks: stops the swipe indicator, allows new requests and hides
     * the overlay.
     */
    private void taskFinished() {
        refreshContainer.setRefreshing(false);
        isWorking = false;
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.action_search) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            getActivity().startActivity(intent);
            // Before searching, the home filter, categories and stores held by FormatUtils are
            // reset to null.
            FormatUtils.setFilterByType(null, Constants.EXTRA_HOME);
            FormatUtils.setCategoriesByType(null, Constants.EXTRA_HOME);
            FormatUtils.setStoresByType(null, Constants.EXTRA_HOME);
        }

        return super.onOptionsItemSelected(item);
    }

}
