package com.sellano.bensbargains.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.DrawerItem;
import com.sellano.bensbargains.ui.fragments.DealAlertFragment;
import com.sellano.bensbargains.ui.fragments.DealsFragment;
import com.sellano.bensbargains.ui.fragments.NavigationDrawerFragment;
import com.sellano.bensbargains.ui.fragments.SettingFragment;
import com.sellano.bensbargains.ui.fragments.StoresFragment;
import com.sellano.bensbargains.ui.fragments.WebFrameFragment;
import com.sellano.bensbargains.utils.Constants;

/**
 * Main screen: the navigation drawer and the screen of the chosen drawer item. Each drawer
 * screen sets up its own toolbar.
 */
public class HomeActivity extends ToolbarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating the drawer fragment already selects its first item, the deals list.
        setContentView(R.layout.activity_home);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, mDrawerLayout);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position, DrawerItem item) {
        switch (position) {
            case Constants.NAV_DEALS:
                showScreen(position, DealsFragment.newInstance());
                break;
            case Constants.NAV_STORES:
                showScreen(position, StoresFragment.newInstance());
                break;
            case Constants.NAV_SEARCH:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case Constants.NAV_ALERTS:
                showScreen(position, DealAlertFragment.newInstance());
                break;
            case Constants.NAV_REGISTER:
                startActivity(new Intent(this, RegistrationActivity.class));
                break;
            case Constants.NAV_SETTINGS:
                showScreen(position, SettingFragment.newInstance());
                break;
            case Constants.NAV_HELP:
                showScreen(position, WebFrameFragment.newInstance(R.string.drawler_item_help, Constants.FEEDBACK_URL));
                break;
            case Constants.NAV_TERMS:
                showScreen(position, WebFrameFragment.newInstance(R.string.drawler_item_terms_conditions, Constants.TERMS_URL));
                break;
            case Constants.NAV_PRIVACY:
                showScreen(position, WebFrameFragment.newInstance(R.string.drawler_item_privacy_policy, Constants.PRIVACY_POLICY));
                break;
        }
    }

    private void showScreen(int itemId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        // Null while the drawer fragment is being inflated and selects its first item.
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.setActiveItem(itemId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
