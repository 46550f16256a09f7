package com.sellano.bensbargains.ui.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.DrawerItem;
import com.sellano.bensbargains.ui.adapter.DrawerAdapter;
import com.sellano.bensbargains.ui.components.RoundedTransformation;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Per the design guidelines, you should show the drawer on launch until the user manually
     * expands it. This shared preference tracks this.
     */
    public static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    private int mCurrentSelectedPosition = 0;
    private boolean mFromSavedInstanceState;
    /**
     * Read from PREF_USER_LEARNED_DRAWER in onCreate: false until the user has opened the drawer,
     * and setUp opens it on such a launch.
     */
    private boolean mUserLearnedDrawer = true;
    private List<DrawerItem> mItems;
    private DrawerAdapter mAdapter;
    private LinearLayout mDrawerView;
    /**
     * Read once, when the fragment is constructed. A later login or logout does not change the
     * items or header until a new instance is created.
     */
    private boolean isLogged = false;
    /**
     * Stays 0 until setActiveItem finds a matching id.
     */
    private int mActiveId;

    public NavigationDrawerFragment() {
        isLogged = AppSharePreferences.getInstance().isLogged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // onAttach has already run at this point, so the selectItem call below reaches the
        // activity with a null item. The list and the drawer do not exist yet and are skipped.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            // Suppresses the first-launch auto-open after the fragment is recreated.
            mFromSavedInstanceState = true;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(mCurrentSelectedPosition, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerView = (LinearLayout) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        return mDrawerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);

        // init the list
        mDrawerListView = mDrawerView.findViewById(R.id.listview_drawer);
        // set listener for listview
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row id, the NAV id the callbacks get; selectItem checks the item's row.
                selectItem((int) id, (DrawerItem) parent.getItemAtPosition(position));
            }
        });
        // create the items for listview
        mItems = new ArrayList<>();
        // Ids are not row indexes. Of the 8 rows, row 4 holds id 5 when logged in or id 4
        // otherwise, and rows 5 to 7 hold ids 6 to 8.
        mItems.add(new DrawerItem(Constants.NAV_DEALS,
                R.drawable.ic_menu_deals_enabled,
                R.drawable.ic_menu_deals_disabled,
                R.string.drawler_item_alldeals, false, DrawerItem.STATE_NORMAL, true));

        mItems.add(new DrawerItem(Constants.NAV_STORES,
                R.drawable.ic_store_active,
                R.drawable.ic_store_inactive,
                R.string.drawler_item_stores, false, DrawerItem.STATE_NORMAL));
        mItems.add(new DrawerItem(Constants.NAV_SEARCH,
                R.drawable.ic_menu_search_enabled,
                R.drawable.ic_menu_search_disabled,
                R.string.drawler_item_search, false, DrawerItem.STATE_NORMAL));
        mItems.add(new DrawerItem(Constants.NAV_ALERTS,
                R.drawable.ic_menu_alert_enabled,
                R.drawable.ic_menu_alert_disabled,
                R.string.drawler_item_alerts, false, DrawerItem.STATE_DISABLED));
        if (isLogged) {
            mItems.add(new DrawerItem(Constants.NAV_SETTINGS,
                    R.drawable.ic_menu_account_enabled,
                    R.drawable.ic_menu_account_disabled,
                    R.string.drawler_item_settings, false, DrawerItem.STATE_DISABLED));
        } else {
            mItems.add(new DrawerItem(Constants.NAV_REGISTER,
                    R.drawable.ic_default_profile,
                    R.drawable.ic_default_profile,
                    R.string.drawler_item_login, true, DrawerItem.STATE_DEMO));
        }
        mItems.add(new DrawerItem(Constants.NAV_HELP,
                R.drawable.ic_menu_help_enabled,
                R.drawable.ic_menu_help_disabled,
                R.string.drawler_item_help));

        mItems.add(new DrawerItem(Constants.NAV_TERMS,
                R.drawable.ic_menu_info_enabled,
                R.drawable.ic_menu_info_disabled,
                R.string.drawler_item_terms_conditions));

        mItems.add(new DrawerItem(Constants.NAV_PRIVACY,
                R.drawable.ic_menu_info_enabled,
                R.drawable.ic_menu_info_disabled,
                R.string.drawler_item_privacy_policy));

        // create adapter
        mAdapter = new DrawerAdapter(getActivity(), mItems, isLogged);
        // set it on listview
        mDrawerListView.setAdapter(mAdapter);
        // Restores the checked row after a configuration change, using the value saved in
        // onSaveInstanceState.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);

        ImageView imageView = mDrawerView.findViewById(R.id.user_photo);

        if (isLogged) {
            mDrawerView.findViewById(R.id.user_anonymous).setVisibility(View.GONE);
            TextView textView = mDrawerView.findViewById(R.id.user_name);
            textView.setText(AppSharePreferences.getInstance().getUsername());
            textView = mDrawerView.findViewById(R.id.user_email);
            textView.setText(AppSharePreferences.getInstance().getEmail());
            // The credit is cast to int before it is handed to the format string.
            String credits = String.format(getResources().getString(R.string.drawler_user_credits),
                    (int) AppSharePreferences.getInstance().getCredit());
            textView = mDrawerView.findViewById(R.id.user_credits);
            textView.setText(credits);

            // The placeholder is shown until the profile picture loads. The rounded transformation
            // is applied to the loaded image.
            Picasso.with(getActivity())
                    .load(AppSharePreferences.getInstance().getProfilePictureUrl())
                    .placeholder(R.drawable.icon_user_default)
                    .transform(new RoundedTransformation())
                    .into(imageView);
        }
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the drawer layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The activity's layout must already be inflated, and fragmentId must be the container of
        // this fragment, since this view is what opens and closes.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // enable the home button of the action bar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // ActionBarDrawerToggle ties together the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is detached, when getActivity would
                // be null.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Same guard as in onDrawerClosed: the fragment may already be detached.
                if (!isAdded()) {
                    return;
                }

                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
        // per the navigation drawer design guidelines.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            // Opens only on a fresh start, never after the fragment has been recreated from saved
            // state.
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the toggle icon is synced after the drawer has restored its open or
                // closed state.
                mDrawerToggle.syncState();
            }
        });

        // setDrawerListener keeps a single listener, so this replaces any listener set earlier on
        // the layout.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Callable before the views or the drawer exist; each missing part is simply skipped.
     */
    private void selectItem(int position, DrawerItem item) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(mItems.indexOf(item), true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position, item);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Failing at attach time surfaces a host activity that does not implement the
            // callbacks before any selection is made.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selections made after detach do not reach the old activity.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Per the navigation drawer design guidelines, updates the action bar to show the global app
     * 'context', rather than just what's in the current screen.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getActionBar() {
        // Assumes the host is an AppCompatActivity; any other host throws ClassCastException here.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         *
         * @param position
         * @param item
         */
        void onNavigationDrawerItemSelected(int position, DrawerItem item);
    }

    /**
     * Set active item
     *
     * @param itemId
     */
    public void setActiveItem(int itemId) {
        // Requires onActivityCreated to have built mItems and mAdapter. If no id matches, every
        // item becomes inactive and mActiveId keeps its previous value.
        for (DrawerItem item : mItems) {
            if (item.getId() == itemId) {
                item.setActive(true);
                mActiveId = itemId;
            } else {
                item.setActive(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public int getActiveItem() {
        return mActiveId;
    }
}
