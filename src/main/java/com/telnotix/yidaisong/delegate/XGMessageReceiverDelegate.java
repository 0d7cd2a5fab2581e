/*
 * Declares a single callback, receiveMessage, which hands an Android Bundle to the implementer.
 */
package com.telnotix.yidaisong.delegate;

import android.os.Bundle;

public interface XGMessageReceiverDelegate {
    void receiveMessage(Bundle bundle);
}
