/*
 * Declares a single no-argument callback, finishBtn, for an implementing class to supply.
 */
package com.telnotix.yidaisong.delegate;

public interface TimeFinishDelegate {
    void finishBtn();
}
