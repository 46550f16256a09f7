/*
 * Shows the store directory: a horizontal carousel of featured stores sits as the list header
 * above an alphabetical store list, with a letter overlay that follows scrolling. onViewCreated
 * runs initViews and then loadData. loadData fetches stores over the network only when the local
 * Store table is empty; otherwise, or once the fetch finishes, loadStores reads the table and
 * fills both adapters. The click handler and the scroll listener depend on the header occupying
 * list position 0, so store rows are offset by one.
 */
package com.sellano.bensbargains.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.tasks.GetStoresTask;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.domain.Store;
import com.sellano.bensbargains.ui.activity.StoreActivity;
import com.sellano.bensbargains.ui.adapter.StoresAdapter;
import com.sellano.bensbargains.ui.adapter.SuggestedStoreAdapter;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

public class StoresFragment extends ToolbarFragment {

    /**
     * Stays null until loadStores runs. The click handler indexes it with the list position minus
     * one to skip the header.
     */
    private List<Store> mStoreList;
    private ProgressWheel progressWheel;

    private ListView listView;
    private StoresAdapter mAdapter;

    private TextView textLetter;
    private RecyclerView mRecyclerView;
    private View headerFeaturedStores;
    private SuggestedStoreAdapter adapter;
    /**
     * This same list instance is handed to SuggestedStoreAdapter, so loadStores must clear and
     * refill it in place rather than replace it, or the carousel would keep showing the old list.
     */
    private List<Store> mFeaturedStores = new ArrayList<>();

    public static StoresFragment newInstance() {
        return new StoresFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stores, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        initViews(view);
        // initViews has to run first, because loadStores uses listView, textLetter and the
        // carousel adapter.
        loadData();
    }

    private void initViews(View view) {
        setUpToolbar(view, R.string.drawler_item_stores);
        progressWheel = view.findViewById(R.id.loader);
        textLetter = view.findViewById(R.id.text_letter);
        // The header is inflated with no parent and attached to the list with addHeaderView before
        // loadStores sets the list adapter.
        headerFeaturedStores = View.inflate(getContext(), R.layout.header_stores, null);
        mRecyclerView = headerFeaturedStores.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new SuggestedStoreAdapter(getContext(), mFeaturedStores);
        mRecyclerView.setAdapter(adapter);
        // Makes the carousel settle on the item nearest the centre after a fling.
        new LinearSnapHelper().attachToRecyclerView(mRecyclerView);
        listView = view.findViewById(R.id.list_stores);
        listView.setOnScrollListener(mOnScrollListener);
        listView.setFastScrollEnabled(true);
        listView.addHeaderView(headerFeaturedStores);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the featured stores header
                if (position > 0) {
                    Intent intent = new Intent(getActivity(), StoreActivity.class);
                    // Tapping the first store row gives position 1, which reads mStoreList.get(0).
                    intent.putExtra("store", mStoreList.get(position - 1));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * firstVisibleItem counts the header as position 0. The listener does nothing until loadStores
     * has created mAdapter, which needs at least one store, or while no rows are visible.
     */
    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mAdapter != null && visibleItemCount != 0) {
                // When the top row is a pinned item, the letter is taken from the position just
                // before it; otherwise it comes from the top row itself.
                if (mAdapter.isItemViewTypePinned(firstVisibleItem)) {
                    textLetter.setText(mAdapter.getLetterForPosition(firstVisibleItem - 1));
                } else {
                    textLetter.setText(mAdapter.getLetterForPosition(firstVisibleItem));
                }
                // The overlay is hidden while the header is the first visible item
                // (firstVisibleItem 0) and shown once the header scrolls away.
                if (firstVisibleItem > 0) {
                    textLetter.setVisibility(View.VISIBLE);
                } else {
                    textLetter.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Reads every Store row from the local table. The store adapter is built only when the table
     * has rows, but the featured carousel is refilled from the is_featured = 1 rows either way.
     */
    private void loadStores() {
        mStoreList = Store.listAll(Store.class);
        if (mStoreList != null && mStoreList.size() > 0) {
            // Clears any letter left over from an earlier adapter before the new list is attached.
            textLetter.setText("");
            mAdapter = new StoresAdapter(getContext(), mStoreList);
            listView.setAdapter(mAdapter);
        }
        mFeaturedStores.clear();
        // Featured stores are read from the local table with a column filter rather than picked
        // out of mStoreList.
        List<Store> list = Store.find(Store.class, "is_featured = 1", null);
        mFeaturedStores.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void loadData() {
        // An empty Store table triggers GetStoresTask on the shared pool; the listener shows the
        // progress wheel on start and hides it on finish or error.
        if (AppSharePreferences.getInstance().isStoreEmpty()) {
            AsyncTaskExecutor.executeConcurrently(new GetStoresTask(new LoadingListener() {
                @Override
                public void loadStart() {
                    progressWheel.setVisibility(View.VISIBLE);
                }

                @Override
                public void loadFinish(Object data, int statusCode) {
                    progressWheel.setVisibility(View.GONE);
                    // The stores can arrive after the screen is left, with no context for the list.
                    if (!isAdded()) return;
                    // The result object passed to loadFinish is not used; the list is rebuilt by
                    // reading the local table again.
                    loadStores();
                }

                @Override
                public void loadError(Exception e) {
                    progressWheel.setVisibility(View.GONE);
                }
            }, true));
        } else {
            // Stores are already stored locally, so no network call is made and the list fills
            // synchronously.
            loadStores();
        }
    }
}
