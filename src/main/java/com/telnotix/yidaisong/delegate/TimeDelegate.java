/*
 * Declares a single no-argument callback, refreshBtnView, that implementing classes must supply.
 */
package com.telnotix.yidaisong.delegate;

public interface TimeDelegate {
    void refreshBtnView();
}
