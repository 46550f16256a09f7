/*
 * Declares a single no-argument callback that implementers receive when a like succeeds.
 */
package com.sellano.bensbargains.ui.components.rows;

public interface OnLikeSuccess {
    void onLikeSuccess();
}
