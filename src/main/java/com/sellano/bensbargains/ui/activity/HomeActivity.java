package com.sellano.bensbargains.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.sellano.bensbargains.domain.DrawerItem;

// Placeholder so the build compiles; its own issue writes the screen.
public class HomeActivity extends AppCompatActivity {
    public void onNavigationDrawerItemSelected(int position, DrawerItem item) {
    }
}
