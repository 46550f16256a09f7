/*
 * Callbacks that CustomSearchView fires before its action view expands or collapses.
 */
package com.sellano.bensbargains.ui.components;

public interface SearchViewListener {
    void onActionViewCollapsed();

    void onActionViewExpanded();

}
