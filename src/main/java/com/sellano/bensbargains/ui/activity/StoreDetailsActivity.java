/*
 * Shows the name, logo and scrollable description of the store passed in the intent, plus a
 * horizontal snapping list of featured stores read through Store.find. If preferences report that
 * no stores are saved, GetStoresTask runs first with a progress wheel, and the list is read again
 * once it finishes. Otherwise the list is read directly. Without a store extra the activity
 * finishes at once.
 */
package com.sellano.bensbargains.ui.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.tasks.GetStoresTask;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.domain.Store;
import com.sellano.bensbargains.ui.adapter.SuggestedStoreAdapter;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.DisplayUtils;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class StoreDetailsActivity extends ToolbarActivity {

    public static final String EXTRA_STORE = "store";
    private ImageView mImageStore;
    private TextView mTextFeature;
    private Toolbar mToolbar;
    private Store mStore;
    private RecyclerView mRecyclerView;
    private ProgressWheel progressWheel;
    /**
     * The adapter holds this same list, so loadStores changes it in place and then notifies the
     * adapter instead of swapping in a new list.
     */
    private List<Store> mSuggestedStoreList = new ArrayList<>();
    private SuggestedStoreAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_details);

        mStore = getIntent().getParcelableExtra(EXTRA_STORE);
        if (mStore == null) {
            finish();
            return;
        }

        initViews();
        loadData();
    }

    private void initViews() {
        setUpToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mStore.getName());
        }

        mToolbar = findViewById(R.id.toolbar);
        progressWheel = findViewById(R.id.loader);
        mImageStore = findViewById(R.id.image_store);
        Picasso.with(this).load(DisplayUtils.getImageUrl(this, mStore.getImages())).fit().centerInside().into(mImageStore);

        mTextFeature = findViewById(R.id.text_feature);
        // ScrollingMovementMethod lets a long description scroll inside the TextView's own bounds.
        mTextFeature.setMovementMethod(new ScrollingMovementMethod());
        mTextFeature.setText(mStore.getDescription());
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new SuggestedStoreAdapter(this, mSuggestedStoreList);
        mRecyclerView.setAdapter(adapter);
        // LinearSnapHelper settles each fling with one item centred in the horizontal list.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);

        // Shows whatever featured stores are already saved, before loadData decides whether a
        // fetch is needed.
        loadStores();
    }

    private void loadData() {
        // Preferences decide whether to fetch the stores first or only read the saved ones.
        if (AppSharePreferences.getInstance().isStoreEmpty()) {
            AsyncTaskExecutor.executeConcurrently(new GetStoresTask(new LoadingListener() {
                @Override
                public void loadStart() {
                    progressWheel.setVisibility(View.VISIBLE);
                }

                @Override
                public void loadFinish(Object result, int taskId) {
                    progressWheel.setVisibility(View.GONE);
                    loadStores();
                }

                @Override
                public void loadError(Exception error) {
                    // On error only the wheel is hidden, and the list keeps what initViews loaded.
                    progressWheel.setVisibility(View.GONE);
                }
            }, true));
        } else {
            loadStores();
        }
    }

    private void loadStores() {
        mSuggestedStoreList.clear();
        // The where clause selects stores whose is_featured column equals 1, with no bound
        // arguments. The list is cleared first, so repeated calls replace the rows instead of
        // duplicating them.
        mSuggestedStoreList.addAll(Store.find(Store.class, "is_featured = 1", null));
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow closes this activity.
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
