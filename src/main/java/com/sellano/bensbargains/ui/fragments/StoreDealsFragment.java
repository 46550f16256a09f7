/*
 * Shows a store's deals as a paged list with a loading footer. Users can open a deal, share it, or
 * add or remove a price alert on it. The first page comes from callers through setItems. Later
 * pages are fetched here with GetStoreTask when scrolling nears the end; their results return
 * through loadFinish to setItems, which appends them. The isLoading flag is set in loadStart and
 * cleared when a task finishes or fails, and it holds back further page requests while a task
 * runs. mDealId carries the tapped deal's ID across the alert activity and the delete task.
 */
package com.sellano.bensbargains.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.tasks.DeleteAlertTask;
import com.sellano.bensbargains.communication.tasks.GetStoreTask;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.domain.Store;
import com.sellano.bensbargains.ui.activity.CreateAlertActivity;
import com.sellano.bensbargains.ui.activity.DetailsActivity;
import com.sellano.bensbargains.ui.activity.RegistrationActivity;
import com.sellano.bensbargains.ui.adapter.DealsAdapter;
import com.sellano.bensbargains.ui.dialogs.CreateAccountDialog;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.ShareHelper;

import java.util.List;

public class StoreDealsFragment extends Fragment implements LoadingListener {

    /**
     * View type under which the loading footer is registered and later removed.
     */
    private static final int FOOTER_TYPE = 1;
    private static final String KEY_STORE_ID = "store_id";
    private RecyclerView mListView;
    private View emptyLayout;
    private DealsAdapter adapter;
    /**
     * Paging state copied from each Store result. mCurrentPage stays 0 until the first setItems,
     * which stops scrolling from fetching before then.
     */
    private int mCurrentPage, mTotalPage, mTotalDeals;
    private Long mStoreId;
    private boolean isLoading = false;
    private boolean isRefreshing = false;
    /**
     * ID of the deal whose alert was last tapped, read when the created-alert result or the delete
     * result comes back.
     */
    private Long mDealId;

    public static StoreDealsFragment newInstance(Long storeId) {
        StoreDealsFragment fragment = new StoreDealsFragment();
        // Kept in the arguments, which outlive the fragment being recreated by the system.
        Bundle args = new Bundle();
        args.putSerializable(KEY_STORE_ID, storeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_deals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(false);
        // Cast back from the Long stored by newInstance; it is used only for page requests.
        mStoreId = (Long) getArguments().getSerializable(KEY_STORE_ID);
        initViews(view);
    }

    private void initViews(View v) {
        mListView = v.findViewById(R.id.recycler_view);
        emptyLayout = v.findViewById(R.id.empty_view);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                getContext(),
                DividerItemDecoration.VERTICAL);
        mListView.addItemDecoration(itemDecoration);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(linearLayoutManager);
        adapter = new DealsAdapter(getContext());

        // Footer shown at the end of the list while more deals remain; setItems removes it once
        // all of them are shown.
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.footer_loading, null);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(footer) {
            @Override
            public String toString() {
                return super.toString();
            }
        };
        adapter.addFooterView(FOOTER_TYPE, holder);

        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int position = linearLayoutManager.findLastVisibleItemPosition();

                // More is fetched only when no task is running, a page has already arrived, and
                // fewer items are shown than the store's total.
                boolean isLoad = !isLoading && mCurrentPage >= 1 && adapter.getItemCount() < mTotalDeals;
                // For example, with 30 items, reaching position 25 (30 − 5) or beyond asks for
                // page mCurrentPage + 1.
                if (isLoad && position >= adapter.getItemCount() - 5) {
                    loadMore();
                }
            }

            private void loadMore() {
                loadData(mCurrentPage + 1);
            }
        });
        adapter.setOnItemClickListener(new DealsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Long id) {
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("deal_id", id);
                startActivity(intent);
            }

            @Override
            public void onAlertClick(View v, Deal deal) {
                // Alerts need an account; guests get a dialog inviting them to create one.
                if (AppSharePreferences.getInstance().isLogged()) {
                    // Remembered for onActivityResult and loadFinish, whose results carry no deal
                    // ID.
                    mDealId = deal.getId();
                    if (deal.hasAlert()) {
                        AsyncTaskExecutor.executeConcurrently(new DeleteAlertTask(StoreDealsFragment.this,
                                deal.getAlertId()) {
                            @Override
                            protected void onPostExecute(String result) {
                                // The listener updates mDealId's row, which a later tap may have moved
                                // on: it is this deal's while this result is handed on.
                                Long tapped = mDealId;
                                mDealId = deal.getId();
                                super.onPostExecute(result);
                                mDealId = tapped;
                            }
                        });
                    } else {
                        // The new alert's ID comes back in onActivityResult.
                        Intent intent = CreateAlertActivity.createProductIntent(deal);
                        startActivityForResult(intent, CreateAlertActivity.REQUEST_CODE_CREATE_ALERT);
                    }
                } else {
                    CreateAccountDialog.newInstance(getString(R.string.details_dialog_message))
                            .show(getChildFragmentManager(), null);
                }
            }

            @Override
            public void onShareClick(View view, Deal deal) {
                ShareHelper shareHelper = new ShareHelper(getActivity(), deal.getShareUrl());
                shareHelper.share();
            }
        });

        mListView.setAdapter(adapter);
    }

    public void setItems(Store store) {
        if (adapter == null || mListView == null || emptyLayout == null) {
            return;
        }

        // Each call appends to what the adapter already holds; clearing happens only in loadFinish
        // when isRefreshing is set.
        List<Deal> items = store.getDeals();
        mCurrentPage = store.getDealsCurrentPage();
        mTotalPage = store.getDealsTotalPages();
        mTotalDeals = store.getDealsTotal();
        if (!items.isEmpty()) {
            emptyLayout.setVisibility(View.GONE);
            adapter.addAll(items);
            mListView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        // An exact match is needed. For example, with 45 deals in total, the footer goes once the
        // adapter's count reaches 45.
        if (adapter.getCount() == mTotalDeals) {
            adapter.removeFooterView(FOOTER_TYPE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == CreateAlertActivity.REQUEST_CODE_CREATE_ALERT) {
            // If the extra is missing, alertId is 0L.
            Long alertId = data.getLongExtra("alert_extra_id", 0L);
            // Marks the deal tapped in onAlertClick as having the new alert.
            adapter.changeAlert(mDealId, alertId, true);
        }
    }

    private void loadData(int page) {
        AsyncTaskExecutor.executeConcurrently(new GetStoreTask(this, mStoreId, page));
    }

    @Override
    public void loadStart() {
        // Runs for every task here, alert deletes included, so paging pauses during those as well.
        emptyLayout.setVisibility(View.GONE);
        isLoading = true;
    }

    @Override
    public void loadFinish(Object result, int taskId) {
        // A result that arrives after the fragment has left is dropped, and isLoading stays as it
        // was.
        if (!isAdded()) return;
        taskFinished();
        if (isRefreshing) {
            isRefreshing = false;
            adapter.clearData();
        }
        // The delete result's text is shown in the toast. Any other ID is taken to be a
        // GetStoreTask result holding a Store.
        if (taskId == DeleteAlertTask.ID) {
            adapter.changeAlert(mDealId, 0L,false);
            Toast.makeText(getContext(), result.toString(), Toast.LENGTH_SHORT).show();
        } else {
            this.setItems((Store) result);
        }
    }

    @Override
    public void loadError(Exception exception) {
        if (!isAdded()) return;
        taskFinished();
        // An ApiException from any task, alert deletes included, ends the session here: stored
        // preferences are cleared and the registration screen opens.
        if (exception instanceof ApiException) {
            AppSharePreferences.getInstance().clear();
            getActivity().finish();
            startActivity(new Intent(getActivity(), RegistrationActivity.class));
            Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            // Other failures keep the list; isLoading is already cleared, so the next scroll can
            // ask for the page again.
            Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the flag that holds back scroll-triggered page loads.
     */
    private void taskFinished() {
        isLoading = false;
    }
}
