/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.telnotix.yidaisong;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.telnotix.yidaisong.permission.JPUSH_MESSAGE";
    }
}
