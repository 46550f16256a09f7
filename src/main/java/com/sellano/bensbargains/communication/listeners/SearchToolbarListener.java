/*
 * Callbacks from a search toolbar: back with a silent flag, submitted query, close, and voice
 * input.
 */
package com.sellano.bensbargains.communication.listeners;

public interface SearchToolbarListener {
    void onBackClick(boolean silent);
    void onSearch(String query);
    void onCloseClick();
    void onVoiceClick();
}
