/*
 * Handles push broadcasts. Opening a notification marks the app as opened from a notification and
 * brings up IndexActivity. Every other broadcast is passed with its extras to the listening page's
 * delegate, or dropped when no delegate is set.
 */
package com.telnotix.yidaisong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.telnotix.yidaisong.IndexActivity;
import com.telnotix.yidaisong.common.LoadData;

/**
 * 极光推送的消息：收到新订单交给听单页面，打开通知进入首页
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extras may be null when the broadcast carries none; they are passed on as they are.
		Bundle bundle = intent.getExtras();
		Log.i(TAG, "onReceive " + intent.getAction());
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			LoadData.isOpenByReceive = true;
			Intent i = new Intent(context, IndexActivity.class);
			// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP removes
			// the activities above an existing IndexActivity in its task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		} else if (LoadData.xgDelegate != null) {
			LoadData.xgDelegate.receiveMessage(bundle);
		}
	}
}
