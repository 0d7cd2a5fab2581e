/*
 * Shows a walking route between a sender and a recipient on a map. onCreate centres the map on a
 * fixed default point and reads both addresses and comma-separated coordinate strings from the
 * intent extras, parsing them into LatLng values. initGuihua registers a route listener and starts
 * a walking search only when both points parsed. The listener draws the first returned route and
 * zooms to fit it, and onDestroy releases the search and the map view.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.telnotix.yidaisong.BaiduMapUtils.WalkingRouteOverlay;
import com.telnotix.yidaisong.common.CloseAllActivityUtil;

public class XianluActivity extends Activity{
	private ImageView leftImg;
	private TextView titleTxv;
	private MapView mMapView;
	private BaiduMap mBaiduMap; // 百度地图相关参数
	private String TAG = "XianluActivity";
	private Intent intent;
	private String senderAddr = "", recverAddr = "";// 寄件人地址和收件人地址
	/**
	 * These stay null unless parsing succeeds, and initGuihua searches only when both are set.
	 */
	private LatLng senderLatLng = null, recverLatLng = null;// 寄件人和收件人经纬度坐标

	private RoutePlanSearch mSearch; // 路径规划搜索

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_xianlu);
		CloseAllActivityUtil.getInstance().addActivity(this);// 获取Activity进行关闭操作

		titleTxv = (TextView) findViewById(R.id.common_top_center);
		titleTxv.setText("轨迹");
		leftImg = (ImageView) findViewById(R.id.common_top_left);
		leftImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back(arg0);
			}
		});
		// 初始化地图相关对象
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(1);// 地图模式-普通图
		mBaiduMap.setMyLocationEnabled(true);// 开启我的位置图层
		mMapView.showZoomControls(false);// 去掉百度地图上的缩放条
		mMapView.showScaleControl(false);
		mBaiduMap.clear();// 清除所有覆盖物

		// 加载默认地理位置
		LatLng point = new LatLng(34.752242, 113.666634);
		// A fixed default centre at zoom 18, shown until a route overlay rezooms the map.
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(18)
		// zoom缩放级别
				.build();

		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		intent = this.getIntent();
		Bundle bundle2 = intent.getExtras();
		// 获取寄件人和收件人地址
		senderAddr = bundle2.getString("senderAddr");
		String senderXy = bundle2.getString("senderXy");
		recverAddr = bundle2.getString("recverAddr");
		String recverXy = bundle2.getString("recverXy");
		// Each string is read as "longitude,latitude": index 1 becomes the latitude and index 0
		// the longitude, since LatLng takes latitude first. For example "113.666634,34.752242"
		// gives LatLng(34.752242, 113.666634). A string without exactly one comma leaves that
		// point null.
		if (senderXy != null && recverXy != null) {
			String[] senderXyArr = senderXy.split(",");
			String[] recverXyArr = recverXy.split(",");
			// 获取寄件人和收件人的经纬度坐标
			if (senderXyArr.length == 2) {
				senderLatLng = new LatLng(Double.valueOf(senderXyArr[1]),
						Double.valueOf(senderXyArr[0]));
			}
			if (recverXyArr.length == 2) {
				recverLatLng = new LatLng(Double.valueOf(recverXyArr[1]),
						Double.valueOf(recverXyArr[0]));
			}
		}
		((TextView) findViewById(R.id.address_fa)).setText(senderAddr);// 显示寄件人地址
		((TextView) findViewById(R.id.address_shou)).setText(recverAddr);// 显示收件人地址
		initGuihua();
	}

	// 初始化路线规划
	private void initGuihua() {
		// Created here and released in onDestroy.
		mSearch = RoutePlanSearch.newInstance();
		OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				// 获取步行线路规划结果
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(XianluActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
				}
				if (result == null) {
					return;
				}

				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
					// 起终点或途经点地址有岐义
					Log.i(TAG, "起终点或途经点地址有岐义 ");
				} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					// Only the first route line is drawn; its distance is just logged.
					WalkingRouteLine walkingRouteLine = result.getRouteLines()
							.get(0);
					WalkingRouteOverlay overLay = new WalkingRouteOverlay(
							mBaiduMap);
					
					
					
					overLay.setData(walkingRouteLine);
					overLay.addToMap();
					// Fits the map to the route, replacing the default zoom of 18.
					overLay.zoomToSpan();
					int distance = walkingRouteLine.getDistance();
					Log.i(TAG, "distance " + distance);
				}
			}

			// Left empty because only walkingSearch is ever issued.
			@Override
			public void onGetTransitRouteResult(
					TransitRouteResult transitRouteResult) {

			}

			@Override
			public void onGetDrivingRouteResult(
					DrivingRouteResult drivingRouteResult) {

			}
		};
		mSearch.setOnGetRoutePlanResultListener(listener);

		if (senderLatLng != null && recverLatLng != null) {
			PlanNode stNode = PlanNode.withLocation(senderLatLng);// 寄件人
			PlanNode enNode = PlanNode.withLocation(recverLatLng);// 收件人
			mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode)
					.to(enNode));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mSearch is always set by this point, because initGuihua runs in onCreate.
		mSearch.destroy();
		mMapView.onDestroy();
	}

	/**
	 * Unlike the other screens' back handlers, this one finishes without setting a result.
	 */
	private void back(View v) {
		finish();
		overridePendingTransition(0, R.anim.scroll_right_out);
	}

}
