package com.sellano.bensbargains.ui.activity;

import android.os.Bundle;

import com.sellano.bensbargains.R;

/**
 * The user's comments. The server offers no list of a user's comments, so the screen holds only
 * its titled toolbar.
 */
public class MyCommentsActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comments);
        setUpToolbarWithTitle(R.string.title_my_comments);
    }
}
