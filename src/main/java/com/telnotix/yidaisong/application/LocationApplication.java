package com.telnotix.yidaisong.application;

import android.app.Application;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 全局变量，定位
 */
public class LocationApplication extends Application {
	private static final String TAG = "LocationApplication";
	public LocationClient mLocationClient;
	public static String latitude = "";
	public static String longitude = "";
	// 听单中
	public static boolean isLISTENING = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	/**
	 * 定位结果回调
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			Log.i(TAG, "onReceiveLocation " + latitude + "," + longitude);
		}
	}
}
