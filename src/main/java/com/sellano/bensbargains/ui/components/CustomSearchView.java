/*
 * Extends the AppCompat SearchView so an optional listener hears about each expand and collapse of
 * its action view. The listener is called before the SearchView runs its own handling of that
 * change.
 */
package com.sellano.bensbargains.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

/**
 * SearchView that notifies a {@link SearchViewListener} when it is expanded or collapsed.
 */
public class CustomSearchView extends SearchView {

    /**
     * Optional; while null, expand and collapse go straight to the SearchView.
     */
    private SearchViewListener searchViewListener;

    public CustomSearchView(Context context) {
        super(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onActionViewCollapsed() {
        // The listener runs before super, so it sees the view before the collapse is carried out.
        if (searchViewListener != null) searchViewListener.onActionViewCollapsed();
        super.onActionViewCollapsed();
    }

    @Override
    public void onActionViewExpanded() {
        if (searchViewListener != null) searchViewListener.onActionViewExpanded();
        super.onActionViewExpanded();
    }

    public void setSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }
}
