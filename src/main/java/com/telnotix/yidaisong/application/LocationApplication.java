/*
 * Holds app-wide state for the courier's order listening: the last known position, whether
 * listening is on, and the state of the grab-order button with its countdown. onCreate starts push
 * messaging and sets up a location client with a ten-second scan span. Each fix updates the static
 * coordinates and, while listening with a signed-in user, is posted to the server. The countdown
 * runnable ticks once a second, refreshing the button through LoadData's delegates until count
 * reaches zero, when it switches the button to the grab state.
 */
package com.telnotix.yidaisong.application;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadData;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 全局变量：定位、听单状态、抢单倒计时
 */
public class LocationApplication extends Application {
	private static final String TAG = "LocationApplication";
	public LocationClient mLocationClient;
	/**
	 * Stored as text from the latest fix; empty until the first fix arrives.
	 */
	public static String latitude = "";
	public static String longitude = "";
	// 听单中：定位后上传送货员的位置
	public static boolean isLISTENING = false;

	// 听单按钮的状态：开始接单、听单中、倒计时、抢单
	public enum BtnStatus {
		STARTLIST, LISTENING, DAOJISHI, QANGlIST
	}

	public static BtnStatus btnStatus = BtnStatus.STARTLIST;
	// 抢单倒计时的秒数，-1为停止
	public static int count = -1;
	// 倒计时按钮的文字
	public static String btnViewStr = "";
	// 语音合成资源的目录
	public static String mSampleDirPath;
	private Handler handler = new Handler();

	// 抢单倒计时：每秒刷新按钮，结束后可以抢单；播报的订单已没有时停止
	public Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// An empty voiceList stops the loop and leaves btnStatus and count as they were.
			if (LoadData.voiceList.isEmpty()) {
				return;
			} else if (count > 0) {
				btnStatus = BtnStatus.DAOJISHI;
				// The text is built before the decrement, so it shows the second that is just
				// starting.
				btnViewStr = count + "秒";
				count--;
				if (LoadData.timeDelegate != null) {
					LoadData.timeDelegate.refreshBtnView();
				}
				handler.postDelayed(this, 1000);
			} else if (count == 0) {
				btnStatus = BtnStatus.QANGlIST;
				if (LoadData.timeFinishDelegate != null) {
					LoadData.timeFinishDelegate.finishBtn();
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The speech resources sit under the app's private files directory.
		mSampleDirPath = getFilesDir() + "/baiduTTS";
		JPushInterface.init(this);
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		// 10000 ms asks the client for a fix every ten seconds.
		option.setScanSpan(10000);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	/**
	 * 定位结果回调，听单中上传位置
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Updated on every fix, even when not listening.
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			Log.i(TAG, "onReceiveLocation " + latitude + "," + longitude);
			// Uploads only while listening with a signed-in user; the reply is only logged.
			if (isLISTENING && UserObject.userJson != null) {
				try {
					RequestParams params = new RequestParams();
					params.put("userId", UserObject.userJson.getInt("userId"));
					// Sent as "longitude,latitude", longitude first.
					params.put("gpsXy", longitude + "," + latitude);
					HttpUrlClient.post("gpsXy!insert.do", params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							Log.i(TAG, "gpsXy " + response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							Log.i(TAG, "gpsXy failed " + statusCode);
						}
					});
				} catch (Exception e) {
					Global.errorLog(e);
				}
			}
		}
	}
}
