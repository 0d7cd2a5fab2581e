// Stand-in for JPush (a push service, not served by any registry). JPush hands a push to the app as a
// broadcast with these actions and extras; this stand-in keeps the tags the app sets and answers
// success on the main looper. A run delivers a push as JPush does: a broadcast to the app's package.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	private static Set<String> tags = new LinkedHashSet<String>();

	/**
	 * Does nothing here; the real init starts JPush's push service.
	 */
	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
		if (tags != null) {
			JPushInterface.tags = new LinkedHashSet<String>(tags);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
