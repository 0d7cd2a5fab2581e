/*
 * Declares a single no-argument callback, refreshListView, for implementers to supply.
 */
package com.telnotix.yidaisong.delegate;

public interface RefreshVoice {
    void refreshListView();
}
