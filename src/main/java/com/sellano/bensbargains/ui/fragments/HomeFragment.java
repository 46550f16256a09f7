/*
 * Shows two HotNewFragment tabs, newest and hottest, in a ViewPager with a TabLayout, starting on
 * the tab given in the arguments. initFragments must run before initViews, because the
 * PagerAdapter constructor copies the two tab fragments into mFragList, which the pager and the
 * result handling both use. The filter menu item opens FiltersActivity, and its result is parsed
 * and applied to every fragment in mFragList. The search item opens SearchActivity and resets the
 * home filter state held by FormatUtils.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.Search;
import com.sellano.bensbargains.ui.activity.FiltersActivity;
import com.sellano.bensbargains.ui.activity.SearchActivity;
import com.sellano.bensbargains.utils.AnalyticUtils;
import com.sellano.bensbargains.utils.Constants;
import com.sellano.bensbargains.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class HomeFragment extends ToolbarFragment {

    /**
     * Request code for FiltersActivity, matched again in onActivityResult.
     */
    public static int RESULT_CODE_FILTERS = 234;
    public static String KEY_TAB_SELECTED = "tab_selected";
    private HotNewFragment mFragmentHottest;
    private HotNewFragment mFragmentNewest;
    private PagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private List<HotNewFragment> mFragList;

    /**
     * Tab shown when the view is created; 0 is the newest tab.
     */
    public int selectedTab = 0;


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    public static HomeFragment newInstance(int selectedTab) {
        HomeFragment homeFragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TAB_SELECTED, selectedTab);
        homeFragment.setArguments(args);
        return homeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Read on every view creation, so the chosen tab is restored whenever the view is
            // rebuilt.
            selectedTab = args.getInt(KEY_TAB_SELECTED, 0);
        }
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticUtils.trackScreen(getActivity(), "Home");
        setHasOptionsMenu(true);
        // Creates the tab fragments first; otherwise the adapter built in initViews would put
        // nulls into mFragList.
        initFragments();
        initViews(view);
        // Runs after initViews, because the pager has no adapter before then.
        mViewPager.setCurrentItem(selectedTab);
    }

    private void initFragments() {
        mFragmentHottest = HotNewFragment.newInstance(Constants.SORT_HOTTEST, false);
        mFragmentNewest = HotNewFragment.newInstance(Constants.SORT_NEWEST, false);
    }

    private void initViews(View v) {
        setUpToolbar(v);

        mViewPager = v.findViewById(R.id.pager);
        mTabLayout = v.findViewById(R.id.tab_layout);
        mPagerAdapter = new PagerAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mPagerAdapter);
        // A limit of 3 is more than the two pages, so both tab fragments stay attached and both
        // can receive filter results.
        mViewPager.setOffscreenPageLimit(3);


        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(mPagerAdapter.getPageTitle(i)));
        }

        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.action_filter) {
            Intent intent = new Intent(getActivity(), FiltersActivity.class);
            // Tells FiltersActivity that the filter is for the home screen.
            intent.putExtra("extra_filter_type", Constants.EXTRA_HOME);
            startActivityForResult(intent, RESULT_CODE_FILTERS);
        } else if (id == R.id.action_search) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            getActivity().startActivity(intent);
            FormatUtils.setFilterByType(null, Constants.EXTRA_HOME);
            FormatUtils.setCategoriesByType(null, Constants.EXTRA_HOME);
            FormatUtils.setStoresByType(null, Constants.EXTRA_HOME);
        }
        return super.onOptionsItemSelected(item);
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            // The list order sets the page order: 0 is newest and 1 is hottest, matching
            // getPageTitle.
            mFragList = new ArrayList<>();
            mFragList.add(mFragmentNewest);
            mFragList.add(mFragmentHottest);
        }

        public Fragment getItem(int pos) {
            // Returns the prebuilt instances; instantiateItem may later replace them with restored
            // ones.
            return mFragList.get(pos);
        }

        /**
         * The pager reuses the tab fragments its fragment manager restored, so mFragList takes
         * whichever fragment each page really shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            Object fragment = super.instantiateItem(container, pos);
            mFragList.set(pos, (HotNewFragment) fragment);
            return fragment;
        }

        public int getCount() {
            // The count is the list size, two here, so getPageTitle is called only for positions 0
            // and 1.
            return mFragList.size();
        }

        public CharSequence getPageTitle(int pos) {
            // Newest is the title for any position not handled below.
            int stringRes = R.string.home_tab_newest;
            switch (pos) {
                case 0:
                    stringRes = R.string.home_tab_newest;
                    break;
                case 1:
                    stringRes = R.string.home_tab_hottest;
                    break;
                case 2:
                    stringRes = R.string.home_tab_search;
                    break;
            }
            return getString(stringRes);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_CODE_FILTERS) {
                final Gson gson = new Gson();
                // The chosen filter arrives as a JSON string under search_data, and Gson turns it
                // into a Search.
                Search search = gson.fromJson(data.getStringExtra("search_data"), Search.class);
                // Every tab gets the same filter, so newest and hottest stay consistent.
                for (HotNewFragment fragment : mFragList) {
                    fragment.applyFilter(search);
                }
            } else if (requestCode == DealsFragment.DETAILS_REQUEST_CODE) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    bundle.getLong("deal_id");
                }
            }
        } else if (resultCode == 602) {
            for (HotNewFragment fragment : mFragList) {
                fragment.applyFilter(null);
            }
        }
        // The parent is called for every request code, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
