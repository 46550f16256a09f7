/*
 * Stand-in for PagingListView (com.paging.listview), written for this build because no registry
 * serves it. While it has more items, scrolling to the last row asks its Pagingable for more once
 * and shows a loading footer (a ProgressBar made in code) until onFinishLoading, which appends the
 * new items to a PagingBaseAdapter and hides the footer. Other adapters get nothing appended.
 */
package com.paging.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

public class PagingListView extends ListView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private final ProgressBar mLoadingView;
    private Pagingable mPagingableListener;
    private boolean mHasMoreItems;
    private boolean mLoading;

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The footer stays in the list; a frame around the ProgressBar collapses while it is
        // hidden, which a list row on its own would not.
        FrameLayout footer = new FrameLayout(context);
        mLoadingView = new ProgressBar(context);
        mLoadingView.setVisibility(GONE);
        footer.addView(mLoadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addFooterView(footer, null, false);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mHasMoreItems && !mLoading && mPagingableListener != null
                        && firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount()) {
                    setLoading(true);
                    mPagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        mPagingableListener = pagingableListener;
    }

    /**
     * Without more items no page is asked for, and a load still shown as running is ended.
     */
    public void setHasMoreItems(boolean hasMoreItems) {
        mHasMoreItems = hasMoreItems;
        if (!hasMoreItems) {
            setLoading(false);
        }
    }

    /**
     * newItems may be null. The list's adapter is unwrapped from the HeaderViewListAdapter that
     * the footer puts around it.
     */
    @SuppressWarnings("unchecked")
    public void onFinishLoading(boolean hasMoreItems, List newItems) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (newItems != null && adapter instanceof PagingBaseAdapter) {
            ((PagingBaseAdapter) adapter).addMoreItems(newItems);
        }
        setLoading(false);
        setHasMoreItems(hasMoreItems);
    }

    private void setLoading(boolean loading) {
        mLoading = loading;
        mLoadingView.setVisibility(loading ? VISIBLE : GONE);
    }
}
