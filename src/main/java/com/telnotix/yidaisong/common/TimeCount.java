/*
 * Runs a countdown on a button, showing the whole seconds left and keeping the button unclickable
 * until the end, when it shows the retry text and becomes clickable again.
 */
package com.telnotix.yidaisong.common;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时
 */
public class TimeCount extends CountDownTimer {
	private Button btn;

	public TimeCount(long millisInFuture, long countDownInterval, Button btn) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false);
		// Integer division drops the fraction, so 59500 ms left shows "59秒后重发".
		btn.setText(millisUntilFinished / 1000 + "秒后重发");
	}

	@Override
	public void onFinish() {
		btn.setText("重新获取");
		btn.setClickable(true);
	}
}
