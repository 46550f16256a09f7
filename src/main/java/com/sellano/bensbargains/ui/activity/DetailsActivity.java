/*
 * Loads a deal by the id in its intent, then starts further loads from that result. GetDealTask's
 * answer fills the header, adds the comment form row and requests the first comment page. It also
 * starts the history load, but only when the deal has history. Every task reports back through
 * loadFinish, which tells results apart by task id, or through loadError. Shared state across
 * these calls is the deal, the last comment page read and the count of comments posted here; that
 * count goes into each later page request.
 */
package com.sellano.bensbargains.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.tasks.GetCommentsTask;
import com.sellano.bensbargains.communication.tasks.GetDealHistoryTaskV2;
import com.sellano.bensbargains.communication.tasks.GetDealTask;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.communication.tasks.PostRecentDeal;
import com.sellano.bensbargains.domain.Comment;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.domain.DealHistoryV2;
import com.sellano.bensbargains.domain.Page;
import com.sellano.bensbargains.ui.adapter.CommentsAdapter;
import com.sellano.bensbargains.ui.adapter.PriceHistoryAdapter;
import com.sellano.bensbargains.ui.components.HotnessMeter;
import com.sellano.bensbargains.ui.components.PriceGraphView;
import com.sellano.bensbargains.ui.components.PriceHistoryView;
import com.sellano.bensbargains.ui.components.rows.Row;
import com.sellano.bensbargains.ui.components.rows.RowComment;
import com.sellano.bensbargains.ui.components.rows.RowPost;
import com.sellano.bensbargains.utils.AnalyticUtils;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.Constants;
import com.sellano.bensbargains.utils.DisplayUtils;
import com.sellano.bensbargains.utils.FormatUtils;
import com.sellano.bensbargains.utils.ShareHelper;
import com.paging.listview.PagingListView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A deal's page: the deal in the list header, with its price and store history when it has one,
 * then the comment form and the comments, a page at a time. A signed-in user's view is recorded.
 * The caller gets RESULT_OK with the deal id back.
 */
public class DetailsActivity extends ToolbarActivity implements LoadingListener, View.OnClickListener {

    public static final String EXTRA_DEAL_ID = "deal_id";

    private long mDealId;
    private Deal mDeal;
    private PagingListView mList;
    private View mHeader;
    private ProgressWheel mLoader;
    private CommentsAdapter mAdapter;
    /**
     * The last page number the server returned. It is 0 before any load, so the first request asks
     * for page 1.
     */
    private int mCurrentPage = 0;
    /**
     * Comments posted here go to the top of the list; later pages skip as many on the server.
     */
    private int mPosted = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        AnalyticUtils.trackScreen(this, Constants.AS_DETAILS);
        setUpToolbarWithTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDealId = getIntent().getLongExtra(EXTRA_DEAL_ID, 0L);
        // Set up front, so the caller gets RESULT_OK with the id even if the page finishes early,
        // for example after a failed deal load.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEAL_ID, mDealId));

        mLoader = findViewById(R.id.loader);
        mList = findViewById(R.id.list);
        mHeader = getLayoutInflater().inflate(R.layout.header_details, mList, false);
        mHeader.findViewById(R.id.button_store).setOnClickListener(this);
        mHeader.findViewById(R.id.button_share).setOnClickListener(this);
        mList.addHeaderView(mHeader, null, false);
        mAdapter = new CommentsAdapter(this, new ArrayList<Row>());
        mList.setAdapter(mAdapter);
        // The paging list calls this as the user nears the end, and each call asks for the page
        // after mCurrentPage.
        mList.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                loadComments();
            }
        });

        AsyncTaskExecutor.executeConcurrently(new GetDealTask(this, mDealId));
        if (AppSharePreferences.getInstance().isLogged()) {
            AsyncTaskExecutor.executeConcurrently(new PostRecentDeal(null, mDealId));
        }
    }

    private void loadComments() {
        // With mPosted at 2 and mCurrentPage at 1, this requests page 2 and passes 2 along.
        AsyncTaskExecutor.executeConcurrently(new GetCommentsTask(this, mPosted, mDealId, mCurrentPage + 1));
    }

    @Override
    public void loadStart() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadFinish(Object result, int taskId) {
        // Results arrive as Object, so the task id decides the cast. A result with an unknown id
        // is ignored.
        if (taskId == GetDealTask.ID) {
            mDeal = (Deal) result;
            showDeal();
            // The form row is added before any comment, so it sits at adapter index 0 and the
            // first page of comments starts at index 1.
            RowPost rowPost = new RowPost(this, mDealId, mDeal.getCommentsCount());
            rowPost.setPostListener(new RowPost.OnPostListener() {
                @Override
                public void onSuccess(Comment comment) {
                    mPosted++;
                    // Index 1 puts a new comment just under the form row at 0, ahead of the loaded
                    // comments. mPosted grows first so that the next page request already counts
                    // it.
                    mAdapter.insert(new RowComment(DetailsActivity.this, comment), 1);
                }
            });
            mAdapter.add(rowPost);
            // The first comment page is requested only after the form row is added, so its
            // comments follow the form.
            loadComments();
            if (mDeal.hasPriceHistory()) {
                AsyncTaskExecutor.executeConcurrently(new GetDealHistoryTaskV2(this, mDealId));
            }
        } else if (taskId == GetCommentsTask.ID) {
            Page<Comment> page = (Page<Comment>) result;
            // The counter is taken from the server's answer rather than incremented, so it matches
            // the page last read.
            mCurrentPage = page.getCurrentPage();
            for (Comment comment : page.getItems()) {
                mAdapter.add(new RowComment(this, comment));
            }
            // More pages remain while the current page is below the total. For example, page 3 of
            // 3 gives false, and paging stops.
            mList.onFinishLoading(mCurrentPage < page.getTotalPages(), null);
        } else if (taskId == GetDealHistoryTaskV2.ID) {
            showHistory((DealHistoryV2) result);
        }
    }

    @Override
    public void loadError(Exception e) {
        // The loader is hidden on every failure, whether the deal, comments or history load
        // failed.
        mLoader.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        // Without its deal the page has nothing to show.
        if (mDeal == null) {
            finish();
        }
    }

    private void showDeal() {
        mLoader.setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
        Picasso.with(this)
                .load(DisplayUtils.getImageUrl(this, mDeal.getImage()))
                .placeholder(R.drawable.ic_default_deal)
                .into((ImageView) mHeader.findViewById(R.id.image_deal));
        ((TextView) mHeader.findViewById(R.id.text_title)).setText(mDeal.getName());

        // A negative price (a sale without one) and a zero retail price are not shown.
        String dollar = getString(R.string.dollar);
        TextView price = mHeader.findViewById(R.id.text_price);
        price.setText(String.format(dollar, FormatUtils.formatDecimalNumber(mDeal.getPrice())));
        // A price of -1, for instance, hides the price line; a price of 0 is still shown.
        price.setVisibility(mDeal.getPrice() < 0 ? View.GONE : View.VISIBLE);
        TextView retail = mHeader.findViewById(R.id.text_retail);
        retail.setText(String.format(dollar, FormatUtils.formatDecimalNumber(mDeal.getPriceRetail())));
        // The strike-through flag is ORed into the existing flags so that the other paint flags
        // stay set.
        retail.setPaintFlags(retail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        retail.setVisibility(mDeal.getPriceRetail() > 0 ? View.VISIBLE : View.GONE);

        ((HotnessMeter) mHeader.findViewById(R.id.hotness)).setMeter(mDeal.getHotnessLabel(), mDeal.getHotnessMeter());
        // The store may be null, as Deal allows; the store text then keeps whatever the layout
        // holds.
        if (mDeal.getStore() != null) {
            ((TextView) mHeader.findViewById(R.id.text_store))
                    .setText(String.format(getString(R.string.details_store), mDeal.getStore().getName()));
        }
        ((TextView) mHeader.findViewById(R.id.text_description)).setText(mDeal.getDescription());
    }

    private void showHistory(DealHistoryV2 history) {
        // The history section is made visible only here, after the history load succeeds.
        mHeader.findViewById(R.id.layout_history).setVisibility(View.VISIBLE);
        ((PriceHistoryView) mHeader.findViewById(R.id.price_history))
                .setStores(history.getBensPrice(), history.getAmazonPrice(), history.getRetailPrice());
        ((PriceGraphView) mHeader.findViewById(R.id.price_graph)).setPriceHistory(history.getPriceHistory());
        // The list header cannot hold another list, so the few store rows are added to it directly.
        ViewGroup stores = mHeader.findViewById(R.id.layout_stores);
        // The adapter serves only to build views: each row is built without a recycled view and
        // added to layout_stores in order.
        PriceHistoryAdapter adapter = new PriceHistoryAdapter(this, history.getStoreHistory());
        for (int i = 0; i < adapter.getCount(); i++) {
            stores.addView(adapter.getView(i, null, stores));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_store:
                // Opens the deal link in whichever app handles ACTION_VIEW for that URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mDeal.getDealUrl())));
                break;
            case R.id.button_share:
                new ShareHelper(this, mDeal.getShareUrl()).share();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up only finishes the page, returning to the caller with the result set in onCreate.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
