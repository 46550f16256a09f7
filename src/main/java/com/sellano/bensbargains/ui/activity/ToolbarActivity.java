package com.sellano.bensbargains.ui.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sellano.bensbargains.R;

/**
 * Base for screens whose layout holds a Toolbar with id toolbar. The theme has no action bar, so
 * setUpToolbar makes that Toolbar the support action bar; call it after setContentView.
 */
public class ToolbarActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    protected void setUpToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    protected void setUpToolbarWithTitle(int titleRes) {
        setUpToolbarWithTitle(getString(titleRes));
    }

    /**
     * The title is set after setSupportActionBar, which would otherwise replace it with the
     * activity label.
     */
    protected void setUpToolbarWithTitle(String title) {
        setUpToolbar();
        getSupportActionBar().setTitle(title);
    }

    /**
     * Null until setUpToolbar has run.
     */
    protected Toolbar getToolbar() {
        return mToolbar;
    }
}
