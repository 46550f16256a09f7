package com.sellano.bensbargains.ui.fragments;

import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sellano.bensbargains.R;

/**
 * Base for drawer screens whose layout holds their own Toolbar with id toolbar. The host must be
 * an AppCompatActivity; the fragment's Toolbar replaces the host's action bar.
 */
public class ToolbarFragment extends Fragment {

    /**
     * The home button is enabled so the host's drawer toggle shows on the new action bar.
     */
    protected void setUpToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void setUpToolbar(View view, int titleRes) {
        setUpToolbar(view);
        getSupportActionBar().setTitle(titleRes);
    }

    protected ActionBar getSupportActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
}
