/*
 * Shows the signed-in user's alerts as a paged, swipeable list, with an empty-state message built
 * from HTML that has inline icons. Each resume rebuilds the adapter and starts GetAllAlertsTask
 * for page 1. mLoadingListener receives every task result: it appends pages to the list and tracks
 * page counts, or it swaps to the empty or error layouts. Swipe actions and the multi-choice
 * action mode start DeleteAlertTask jobs or open the edit, details or keyword-list screens. When
 * no user is logged in, a prompt layout replaces the list and the add button is hidden.
 */
package com.sellano.bensbargains.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.sellano.bensbargains.BenApplication;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.tasks.DeleteAlertTask;
import com.sellano.bensbargains.communication.tasks.GetAllAlertsTask;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.domain.Alert;
import com.sellano.bensbargains.domain.Page;
import com.sellano.bensbargains.ui.activity.AlertViewActivity;
import com.sellano.bensbargains.ui.activity.CreateAlertActivity;
import com.sellano.bensbargains.ui.activity.DetailsActivity;
import com.sellano.bensbargains.ui.activity.HomeActivity;
import com.sellano.bensbargains.ui.activity.RegistrationActivity;
import com.sellano.bensbargains.ui.adapter.DealAlertAdapter;
import com.sellano.bensbargains.utils.AnalyticUtils;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.paging.listview.PagingListView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

public class DealAlertFragment extends ToolbarFragment implements View.OnClickListener,
        AbsListView.MultiChoiceModeListener, ActionMode.Callback {

    private FloatingActionButton fabAdd;
    private TextView textTitle;
    private TextView textExploreDeals;
    private PagingListView listView;
    private ProgressWheel progressLoad;

    private DealAlertAdapter mAdapter;
    /**
     * Zero means no page has loaded yet; loadStart shows the full-screen spinner only then, and
     * each request asks for mCurrentPage + 1.
     */
    private int mCurrentPage = 0;
    /**
     * Total page count reported by the last loaded page; paging stops once mCurrentPage reaches
     * it.
     */
    private int mTotalPage = 0;
    private boolean isEditEnabled = false;
    /**
     * Read when the action mode is destroyed to decide whether the checked alerts are deleted; the
     * cancel action clears it, and it is reset to true afterwards.
     */
    private boolean isDeleteEnabled = true;
    private boolean canSwipe = true;
    /**
     * When true, the next alerts result is ignored and the flag is cleared instead.
     */
    private boolean isAllAlertsCalled =false;
    /**
     * The alert from the last swipe delete; the DeleteAlertTask result removes this alert from the
     * adapter.
     */
    private Alert mDeleteAlert;
    private Page<Alert> mItems;
    private RelativeLayout layoutNoAlerts;
    private LinearLayout layoutTry;

    private Button buttonAccount;

    private TextView textNoDealsDetails;
    /**
     * These names tie the HTML built in formatNoDealsDetailsMessage to imageGetter, which maps
     * each src back to a drawable.
     */
    final String srcImgPlus = "img_tiny_plus.png";
    final String srcImgBell = "img_tiny_bell.png";
    final String srcImgBlank = "img_tiny_blank.png";


    /**
     * Resolves the img tags in the empty-state HTML. The three drawables are loaded once, when the
     * fragment instance is created, through BenApplication.getContext().
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        Drawable imgAdd = load(R.drawable.img_tiny_plus);
        Drawable imgBell = load(R.drawable.img_tiny_bell);
        Drawable imgBlank = load(R.drawable.img_tiny_blank);

        // Wraps the resource in a LevelListDrawable bounded to its intrinsic size, because Html
        // needs the returned drawable to have its bounds set; on any failure it returns null.
        private Drawable load(int id) {
            try {
                LevelListDrawable levelListDrawable = new LevelListDrawable();
                Drawable drawable = BenApplication.getContext().getResources().getDrawable(id);
                levelListDrawable.addLevel(0, 0, drawable);
                levelListDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                return levelListDrawable;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public Drawable getDrawable(String source) {
            if (srcImgPlus.equalsIgnoreCase(source)) {
                return imgAdd;
            } else if (srcImgBell.equalsIgnoreCase(source)) {
                return imgBell;
            }
            return imgBlank;
        }
    };

    public static DealAlertFragment newInstance() {
        return new DealAlertFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deal_alerts, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticUtils.trackScreen(getActivity(), "Deal Alerts");
        setHasOptionsMenu(true);

        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts from the first page, so returning from the create or edit screen
        // reloads the whole list.
        mCurrentPage = 0;
        loadData();
    }

    private void initViews(View view) {
        setUpToolbar(view, R.string.title_deal_alerts);

        listView = view.findViewById(R.id.list_view);
        fabAdd = view.findViewById(R.id.fab);
        progressLoad = view.findViewById(R.id.loader);
        layoutTry = view.findViewById(R.id.layout_try);
        layoutNoAlerts = view.findViewById(R.id.layout_noAlerts);
        textNoDealsDetails = view.findViewById(R.id.text_no_deals_details);

        Spannable spannable;
        // From API 24 the overload that takes flags is used; older versions use the three-argument
        // form with the same image getter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannable = (Spannable) Html.fromHtml(formatNoDealsDetailsMessage(),
                    Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
        } else {
            spannable = (Spannable) Html.fromHtml(formatNoDealsDetailsMessage(), imageGetter, null);
        }
        textNoDealsDetails.setText(spannable);
        buttonAccount = view.findViewById(R.id.button_account);
        textTitle = view.findViewById(R.id.text_title);
        textExploreDeals = view.findViewById(R.id.text_exploreDeals);

        fabAdd.setOnClickListener(this);
        buttonAccount.setOnClickListener(this);
        textExploreDeals.setOnClickListener(this);

        // Called by the list when more items are wanted. It asks for the next page while pages
        // remain, and otherwise tells the list to stop with no new items. Example: on page 2 of 3
        // it requests page 3; on page 3 of 3 it stops.
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                if (mCurrentPage < mTotalPage) {
                    AsyncTaskExecutor.executeConcurrently(new GetAllAlertsTask(mLoadingListener, mCurrentPage + 1));
                } else {
                    listView.onFinishLoading(false, null);
                }
            }
        });
    }

    /**
     * Builds the four HTML fragments passed as format arguments to the string resource: three img
     * tags whose src names imageGetter recognises, and a coloured label. The resource decides
     * where each one appears.
     */
    private String formatNoDealsDetailsMessage() {
        final StringBuilder addStringBuilder = new StringBuilder();
        addStringBuilder.append("<img src=\"").append(srcImgPlus).append("\"/>");
        final StringBuilder bellStringBuilder = new StringBuilder();
        bellStringBuilder.append("<img src=\"").append(srcImgBell).append("\"/>");
        final StringBuilder blankStringBuilder = new StringBuilder();
        blankStringBuilder.append("<img src=\"").append(srcImgBlank).append("\"/>");
        final StringBuilder createAlertStringBuilder = new StringBuilder();
        createAlertStringBuilder.append("<font color=\"").append("#3f51b5").append("\">").append("CREATE ALERT").append("</font>");
        return getString(R.string.deal_alert_no_data_details, addStringBuilder.toString(), createAlertStringBuilder.toString(),
                bellStringBuilder.toString(), blankStringBuilder.toString()
        );
    }


    /**
     * Returns the on-screen row when pos is visible, and otherwise a fresh row built by the
     * adapter with no view to recycle. Example: with the first visible position at 5 and 4
     * children the range is 5 to 8, so pos 7 is child 2 and pos 9 is built anew.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Shared by every load and delete task started here; results are told apart by the task id.
     */
    private LoadingListener mLoadingListener = new LoadingListener() {

        @Override
        public void loadStart() {
            // Only the first load shows the spinner; paging loads leave it hidden.
            if (mCurrentPage == 0) {
                progressLoad.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void loadFinish(Object result, int id) {
            if (id == GetAllAlertsTask.ID) {
                if (!isAllAlertsCalled) {
                    progressLoad.setVisibility(View.GONE);
                    mItems = (Page<Alert>) result;
                    // The page numbers come from the returned page, so the next onLoadMoreItems
                    // asks for getCurrentPage() + 1.
                    mCurrentPage = mItems.getCurrentPage();
                    mTotalPage = mItems.getTotalPages();
                    if (!mItems.getItems().isEmpty()) {
                        // Appends this page's items and keeps paging on only while pages remain;
                        // for example, page 1 of 1 passes false.
                        listView.onFinishLoading(mCurrentPage < mTotalPage, mItems.getItems());
                    } else {
                        // An empty page swaps the list for the empty-state layout and hides the
                        // account button.
                        layoutTry.setVisibility(View.GONE);
                        layoutNoAlerts.setVisibility(View.VISIBLE);
                        textTitle.setText(R.string.deal_empty_title);
                        listView.setVisibility(View.GONE);
                        buttonAccount.setVisibility(View.GONE);
                    }
                    if (getActivity() != null) {
                        // Lets the host rebuild its menu now that the state of the list is known.
                        getActivity().invalidateOptionsMenu();
                    }
                } else {
                    isAllAlertsCalled = false;
                }
            } else if (id == DeleteAlertTask.ID) {
                // Removes the alert recorded by the swipe delete; when nothing is left, it shows
                // the same empty state as an empty page.
                mAdapter.removeItem(mDeleteAlert);
                if (mAdapter.getCount() == 0) {
                    layoutTry.setVisibility(View.GONE);
                    layoutNoAlerts.setVisibility(View.VISIBLE);
                    textTitle.setText(R.string.deal_empty_title);
                    listView.setVisibility(View.GONE);
                    buttonAccount.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void loadError(Exception e) {
            progressLoad.setVisibility(View.GONE);
            // The error can arrive after the fragment has left its activity.
            if (!isAdded()) return;
            // An ApiException is shown as the empty state; any other error only shows its message
            // in a toast and leaves the layouts as they are.
            if (e instanceof ApiException) {
                layoutTry.setVisibility(View.GONE);
                layoutNoAlerts.setVisibility(View.VISIBLE);
                textTitle.setText(R.string.deal_empty_title);
                listView.setVisibility(View.GONE);
                buttonAccount.setVisibility(View.GONE);
                getActivity().invalidateOptionsMenu();
            } else {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void loadData() {
        // Only a logged-in user gets a list; otherwise the prompt layout is shown, the add button
        // is hidden and no task is started.
        if (AppSharePreferences.getInstance().isLogged()) {
            // A new adapter is built on every load, so items from earlier resumes are dropped and
            // paging refills the list from page 1.
            mAdapter = new DealAlertAdapter(getActivity(), new DealAlertAdapter.OnSwipeListener() {
                @Override
                public void onEdit(int position) {
                    // position indexes the adapter, which holds every page loaded so far.
                    Alert alert = (Alert) mAdapter.getItem(position);
                    startActivityForResult(CreateAlertActivity.editAlertIntent(alert), CreateAlertActivity.REQUEST_CODE_CREATE_ALERT);
                }

                @Override
                public void onDelete(int position) {
                    // Deletes on the server; the row itself is removed only when the task reports
                    // back through loadFinish.
                    AsyncTaskExecutor.executeConcurrently(new DeleteAlertTask(mLoadingListener,
                            ((Alert) mAdapter.getItem(position)).getId()));
                    mDeleteAlert = (Alert) mAdapter.getItem(position);
                }

                @Override
                public void onClick(int position) {
                    // deal alerts open the deal, keyword alerts open the matching deal list
                    final Alert alert = (Alert) mAdapter.getItem(position);
                    if (alert.isDealAlert()) {
                        openDealDetailsForAlert(alert);
                    } else {
                        openDealListForAlert(alert);
                    }
                }
            });
            listView.setAdapter(mAdapter);
            mAdapter.setListView(listView);
            // If setting the adapter did not already give the list a HeaderViewListAdapter, the
            // adapter is wrapped in one with no headers or footers, so getAdapter returns that
            // type either way.
            if (!(listView.getAdapter() instanceof HeaderViewListAdapter)) {
                HeaderViewListAdapter headerViewListAdapter = new HeaderViewListAdapter(null, null, mAdapter);
                listView.setAdapter(headerViewListAdapter);
            }

            // Paging stays off until the first page reports its counts through loadFinish.
            listView.setHasMoreItems(false);
            // mCurrentPage was reset to 0 in onResume, so this asks for page 1.
            AsyncTaskExecutor.executeConcurrently(new GetAllAlertsTask(mLoadingListener, mCurrentPage + 1));
            layoutTry.setVisibility(View.GONE);
            layoutNoAlerts.setVisibility(View.GONE);
            fabAdd.show();
            listView.setVisibility(View.VISIBLE);
        } else {
            layoutTry.setVisibility(View.VISIBLE);
            layoutNoAlerts.setVisibility(View.GONE);
            textTitle.setText(R.string.deal_try_title);
            fabAdd.hide();
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                startActivityForResult(CreateAlertActivity.createCustomIntent(), CreateAlertActivity.REQUEST_CODE_CREATE_ALERT);
                break;

            case R.id.text_exploreDeals:
                startActivity(new Intent(getActivity(), HomeActivity.class));
                // Both this case and the account case finish the host activity after starting the
                // next screen, so back does not return here.
                getActivity().finish();
                break;

            case R.id.button_account:
                startActivity(new Intent(getActivity(), RegistrationActivity.class));
                getActivity().finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The snackbar appears only when a create or edit succeeded and returned data; its text
        // comes from the result extra.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CreateAlertActivity.REQUEST_CODE_CREATE_ALERT) {
                if (data != null) {
                    final String result = data.getStringExtra("alert_extra_result");

                    Snackbar.make(fabAdd, result, Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The adapter keeps the set of checked items; the mode title shows how many are checked,
        // or the screen title when none are.
        mAdapter.toggleSelection(position);
        int selected = mAdapter.getSelectedCount();
        if (selected == 0) {
            mode.setTitle(R.string.title_deal_alerts);
        } else {
            mode.setTitle(String.valueOf(selected));
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_edit_alerts, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu needs no update.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Edit mode closes whichever action is chosen. Delete keeps isDeleteEnabled true and
        // cancel clears it; finishing the mode then calls onDestroyActionMode, which reads that
        // flag.
        closeEditMode();
        switch (item.getItemId()) {
            case R.id.action_delete:
                isDeleteEnabled = true;
                mode.finish();
                return true;

            case R.id.action_cancel:
                isDeleteEnabled = false;
                mode.finish();
                return true;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        closeEditMode();
        // Every alert from mAdapter.getAlerts() gets its own DeleteAlertTask; rows leave the
        // adapter here only once a page has been loaded.
        if (isDeleteEnabled) {
            List<Alert> alertsToDelete = mAdapter.getAlerts();
            for (int i = 0; i < alertsToDelete.size(); i++) {
                if (mItems != null) {
                    mAdapter.removeItem(alertsToDelete.get(i));
                }
                AsyncTaskExecutor.executeConcurrently(new DeleteAlertTask(mLoadingListener,
                        alertsToDelete.get(i).getId()));
            }
        }
        // Reset so that the next action mode deletes unless cancel is chosen again.
        isDeleteEnabled = true;
    }

    private void closeEditMode() {
        isEditEnabled = false;
        // Invalidating makes the list redraw its rows from the adapter.
        mAdapter.notifyDataSetInvalidated();
    }

    private void openDealListForAlert(Alert item) {
        // The keyword-list screen receives the whole alert as a Parcelable under alert_keyword.
        Intent intent = new Intent(getContext(), AlertViewActivity.class);
        Bundle data = new Bundle();
        data.putParcelable("alert_keyword", item);
        intent.putExtras(data);
        startActivity(intent);
    }

    private void openDealDetailsForAlert(Alert alert) {
        Intent intent = new Intent(getContext(), DetailsActivity.class);
        // The details screen gets only the alert's deal id, under deal_id.
        intent.putExtra("deal_id", alert.getDealId());
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

}
