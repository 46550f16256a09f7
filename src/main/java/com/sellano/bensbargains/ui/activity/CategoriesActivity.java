/*
 * Lets the user pick categories from an expandable list and returns the choice to the caller.
 * GetAllCategoriesTask loads the list, and CategoriesAdapter builds it using the filter type from
 * the intent. Tapping a child toggles it and opens a contextual action mode on the toolbar, titled
 * with the selection count. How the action mode ends decides the outcome: after cancel or back the
 * screen returns RESULT_CANCELED, and otherwise, with at least one selection, it returns them
 * under "extra_filter" in the launching intent.
 */
package com.sellano.bensbargains.ui.activity;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.tasks.GetAllCategoriesTask;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.ui.adapter.CategoriesAdapter;
import com.sellano.bensbargains.utils.AnalyticUtils;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.Constants;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.Serializable;
import java.util.List;

public class CategoriesActivity extends ToolbarActivity implements AbsListView.MultiChoiceModeListener, ActionMode.Callback, LoadingListener, CategoriesAdapter.OnGroupListener {

    private ExpandableListView listView;
    /**
     * Filter type from "extra_filter_type": EXTRA_HOME when that key is missing, and 0 when the
     * intent has no extras at all.
     */
    private int mType;
    private ActionMode mActionMode;
    /**
     * Marks that the action mode is ending through cancel or back, so onDestroyActionMode closes
     * the screen without a selection.
     */
    private boolean isCanceled = false;
    /**
     * Selection count from the last countItems. If the mode ends with zero and no cancel, the
     * screen stays open.
     */
    private int mCountItems = 0;
    private CategoriesAdapter mAdapter;
    private ProgressWheel progressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        AnalyticUtils.trackScreen(this, "Categories");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mType = extras.getInt("extra_filter_type", Constants.EXTRA_HOME);
        }

        initViews();
    }

    private void initViews() {
        setUpToolbarWithTitle(R.string.filters_categoris);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.list_view);
        progressWheel = findViewById(R.id.loader);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(this);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPos, int childPos, long id) {

                // Starts the action mode before toggling, so the first tap both opens it and
                // selects the item. Returning true consumes the click.
                activateActionMode();

                if (mActionMode != null) {
                    mAdapter.toggleSelection(groupPos, childPos);
                    countItems();
                }
                return true;
            }
        });

        AsyncTaskExecutor.executeConcurrently(new GetAllCategoriesTask(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Set before super.dispatchKeyEvent so that, when back closes the action mode,
        // onDestroyActionMode already sees the cancel.
        if (mActionMode != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            isCanceled = true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Selection is tracked by the adapter through the child click listener, not through this
     * callback.
     */
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    }

    private void activateActionMode() {
        if (mActionMode == null) {
            mActionMode = getToolbar().startActionMode(this);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.menu_categoris, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // The menu is left as inflated in onCreateActionMode.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.cancel) {
            isCanceled = true;
            mode.finish();
            return true;
        }

        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Deselecting down to zero also ends the mode, but with no count and no cancel neither
        // branch acts, so the screen stays open.
        if (isCanceled) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            if (mCountItems > 0 && mAdapter != null) {
                Bundle bundle = new Bundle();
                // The cast requires the adapter's selection list to be Serializable.
                bundle.putSerializable("extra_filter", (Serializable) mAdapter.getSelectedCategories());
                setResult(RESULT_OK, getIntent().putExtras(bundle));
                finish();
            }
        }
    }

    @Override
    public void loadStart() {
        listView.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadFinish(Object data, int taskId) {
        progressWheel.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);


        // Builds a new adapter for the loaded list. countItems then opens the action mode at once
        // if the adapter starts with selections (two preselected shows "2"), or closes it again if
        // there are none.
        mAdapter = new CategoriesAdapter(this, (List) data, mType);
        mAdapter.setOnGroupListener(this);
        listView.setAdapter(mAdapter);

        countItems();
    }

    @Override
    public void loadError(Exception error) {
        progressWheel.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGroupClicked() {
        countItems();
    }

    /**
     * Needs mAdapter set, so it runs only from loadFinish and from list and adapter callbacks.
     * Starting the mode first makes mActionMode non-null for both branches.
     */
    private void countItems() {
        activateActionMode();
        mCountItems = mAdapter.getSelectedCount();
        if (mCountItems == 0) {
            mActionMode.finish();
            mActionMode = null;
        } else {
            mActionMode.setTitle(String.valueOf(mAdapter.getSelectedCount()));
        }
    }
}
