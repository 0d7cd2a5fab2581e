/*
 * A titleless dialog whose only content is a spinning progress bar. Callers stop outside touches
 * from closing it and dismiss it in their HTTP callbacks.
 */
package com.telnotix.yidaisong.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载动画
 */
public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
	}
}
