/*
 * Shows one store, with deals and codes in two ViewPager tabs. The store arrives in the intent
 * either as a full Store parcel or as just an id, and with neither the activity finishes. Once the
 * pager has been laid out, loadData fetches the store with GetStoreTask. On success the fetched
 * store replaces mStore and updateViews fills the header, both fragments and analytics, while on
 * error a toast is shown and the activity closes. The read-more link opens StoreDetailsActivity
 * with a copy of the store's descriptive fields.
 */
package com.sellano.bensbargains.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.tasks.GetStoreTask;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.domain.Store;
import com.sellano.bensbargains.ui.fragments.StoreCodesFragment;
import com.sellano.bensbargains.ui.fragments.StoreDealsFragment;
import com.sellano.bensbargains.utils.AnalyticUtils;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.DisplayUtils;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class StoreActivity extends ToolbarActivity implements View.OnClickListener {

    public static final String EXTRA_STORE = "store";
    public static final String EXTRA_STORE_ID = "store_id";

    private ViewPager mViewPager;
    private Store mStore;
    private TextView mTextDescription, mTextReadMore;
    private ProgressWheel progressLoading;

    private List<Fragment> mFragList;
    private TabLayout mTabLayout;
    private StoreDealsFragment mDealsFragment;
    private StoreCodesFragment mCodesFragment;
    private ImageView imageLogoLeft, imageLogoCenter;
    private PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        mStore = getIntent().getParcelableExtra(EXTRA_STORE);
        // Long is not Parcelable, so the result is cast through Object to get past the compiler.
        Long storeId = (Long) (Object) getIntent().getParcelableExtra(EXTRA_STORE_ID);
        // A full Store extra wins over an id. With only an id, a Store holding just that id is
        // created, and loadData fills in the rest.
        if (mStore == null && storeId != null) {
            mStore = new Store(storeId);
        } else if (mStore == null && storeId == null) {
            finish();
            return;
        }

        initViews();
        initListeners();
        // The tabs' fragments get their views in the pager's first layout, and their setItems drop
        // anything that comes earlier, so the store is loaded once the pager is laid out.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    private void initViews() {
        setUpToolbarWithTitle("");
        // Both fragments must exist before the PagerAdapter is built, because its constructor
        // copies these two fields into mFragList.
        mDealsFragment = StoreDealsFragment.newInstance(mStore.getStoreId());
        mCodesFragment = StoreCodesFragment.newInstance();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.pager);

        mTextDescription = findViewById(R.id.text_description);
        mTextReadMore = findViewById(R.id.text_read_more);
        imageLogoLeft = findViewById(R.id.image_logo_left);
        imageLogoCenter = findViewById(R.id.image_logo_center);
        progressLoading = findViewById(R.id.loader);

        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so updateViews can feed
        // the tab that isn't showing.
        mViewPager.setOffscreenPageLimit(2);

        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(mPagerAdapter.getPageTitle(i)));
        }

        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void initListeners() {
        mTextReadMore.setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_read_more:
                // The extra is a new Store carrying only the id, description, name and images. The
                // fetched codes and other fields are left out of what is passed along.
                Intent i = new Intent(this, StoreDetailsActivity.class);
                Store store = new Store(mStore.getStoreId());
                store.setDescription(mStore.getDescription());
                store.setName(mStore.getName());
                store.setImages(mStore.getImages());
                i.putExtra(StoreDetailsActivity.EXTRA_STORE, store);
                startActivity(i);
                break;
        }
    }

    /**
     * The constructor fills the outer mFragList, which fixes the page count at two. getItem hands
     * back those prebuilt fragments.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        PagerAdapter(FragmentManager fm) {
            super(fm);
            mFragList = new ArrayList<>();
            mFragList.add(mDealsFragment);
            mFragList.add(mCodesFragment);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the fragment manager hands back its restored fragments instead of
            // calling getItem, so the fields follow the fragments that are actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Position 0 is always the deals page. Every other position is treated as codes.
            if (position == 0) {
                mDealsFragment = (StoreDealsFragment) fragment;
            } else {
                mCodesFragment = (StoreCodesFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int titleResId;
            // Only positions 0 and 1 occur with two pages. The default falls back to the deals
            // title.
            switch (position) {
                case 0:
                    titleResId = R.string.store_details_deals_fragment;
                    break;
                case 1:
                    titleResId = R.string.store_details_codes_fragment;
                    break;
                default:
                    titleResId = R.string.store_details_deals_fragment;
                    break;
            }
            return getString(titleResId);
        }
    }

    /**
     * Runs only from the load listener's loadFinish, after mStore has been replaced by the fetched
     * store. The toolbar title is then set to the store's name.
     */
    private void updateViews() {
        setUpToolbarWithTitle(mStore.getName());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // An empty or null description shows only the centred logo. Otherwise the logo moves left
        // beside the description text. Both branches load the same image URL from DisplayUtils.
        if (TextUtils.isEmpty(mStore.getDescription())) {
            findViewById(R.id.card_logo_center).setVisibility(View.VISIBLE);
            findViewById(R.id.card_logo_left).setVisibility(View.GONE);
            findViewById(R.id.description_container).setVisibility(View.GONE);
            Picasso.with(this)
                    .load(DisplayUtils.getImageUrl(this, mStore.getImages()))
                    .fit().centerInside().into(imageLogoCenter);
        } else {
            findViewById(R.id.card_logo_center).setVisibility(View.GONE);
            findViewById(R.id.card_logo_left).setVisibility(View.VISIBLE);
            findViewById(R.id.description_container).setVisibility(View.VISIBLE);
            mTextDescription.setText(mStore.getDescription());
            Picasso.with(this)
                    .load(DisplayUtils.getImageUrl(this, mStore.getImages()))
                    .fit().centerInside().into(imageLogoLeft);
        }

        // The deals fragment gets the whole store, but the codes fragment gets only its code list.
        mDealsFragment.setItems(mStore);
        mCodesFragment.setItems(mStore.getCodes());

        Bundle bundle = new Bundle();
        bundle.putString("item_name", mStore.getName());
        AnalyticUtils.trackEvent(this, "store_category", bundle);
        AnalyticUtils.trackEventByCategory("store_category", mStore.getName());
    }

    private void loadData() {
        LoadingListener storeListener = new LoadingListener() {
            @Override
            public void loadStart() {
                progressLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void loadFinish(Object result, int taskId) {
                // Replacing mStore means a later read-more tap passes the fetched description,
                // name and images rather than an id-only store.
                mStore = (Store) result;
                progressLoading.setVisibility(View.GONE);
                updateViews();
            }

            @Override
            public void loadError(Exception error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                progressLoading.setVisibility(View.GONE);
                // A failed fetch closes the screen after the toast, since there is no store to
                // show.
                finish();
            }
        };
        AsyncTaskExecutor.executeConcurrently(new GetStoreTask(storeListener, mStore.getStoreId(), 1));
    }
}
