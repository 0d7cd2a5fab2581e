// Stand-in for Baidu's map SDK (not served by any registry): a walking route search that computes the
// route from its two points and answers on the main looper, as the real search answers later.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean walkingSearch(final WalkingRoutePlanOption option) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(new WalkingRouteResult(new WalkingRouteLine(option.from.location, option.to.location)));
				}
			}
		});
		return true;
	}

	/** Releases the search: a route still under way answers no more. */
	public void destroy() {
		listener = null;
	}
}
