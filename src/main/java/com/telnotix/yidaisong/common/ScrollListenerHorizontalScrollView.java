/*
 * A horizontal scroll view that animates to an x offset by stepping a caller's Scroller on a
 * caller's Handler, and reports IDLE to a listener when the animation ends. setHandler and
 * setOnScrollStateChangedListener must both be called before animating.
 */
package com.telnotix.yidaisong.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

/**
 * 可平滑滚动、滚动停止时通知的横向滚动视图
 */
public class ScrollListenerHorizontalScrollView extends HorizontalScrollView {

	public enum ScrollType {
		IDLE
	}

	public interface ScrollViewListener {
		void onScrollChanged(ScrollType scrollType);
	}

	private Handler mHandler;
	private ScrollViewListener scrollViewListener;
	private Scroller mScroller;

	public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setOnScrollStateChangedListener(ScrollViewListener listener) {
		scrollViewListener = listener;
	}

	// 用scroller平滑滚动到x，停止后通知IDLE
	public void anmiScrollXTo(Scroller scroller, int x) {
		mScroller = scroller;
		// Scrolls from the current x by the difference over 500 ms; going from 100 to 400 is a
		// 300-pixel move.
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 500);
		// Removing any pending step first means a call made mid-scroll leaves only one stepping
		// loop running.
		mHandler.removeCallbacks(scrollRunnable);
		mHandler.post(scrollRunnable);
	}

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Steps every 20 ms, about 25 steps for a 500 ms scroll, and notifies once when the
			// Scroller reports that it is done.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				mHandler.postDelayed(this, 20);
			} else {
				scrollViewListener.onScrollChanged(ScrollType.IDLE);
			}
		}
	};
}
