/*
 * Shows a map with a walking route between the sender and receiver points passed in the launching
 * Intent, then a marker at a position fetched from the server. onCreate sets up the map at a fixed
 * default centre, parses the two "lng,lat" strings into LatLngs and calls initGuihua, which asks
 * Baidu's RoutePlanSearch for a walking route. Only when that route comes back without error is it
 * drawn and initSongAnno called, which posts orderId and userId and adds an anno_song marker at
 * the returned gpsXy. The search object and map view are released in onDestroy.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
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
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class GuijiActivity extends Activity {
	private Context context;
	private Intent intent;
	private TextView titleTxv;
	private ImageView leftImg;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	LoadingDialog dialog;
	private RoutePlanSearch mSearch;
	private String TAG = "XianluActivity";
	private String senderAddr = "";
	private String recverAddr = "";
	/**
	 * Each stays null unless its Intent string splits into exactly two parts; initGuihua needs
	 * both sender and receiver set before it searches.
	 */
	private LatLng senderLatLng=null;
	private LatLng recverLatLng=null;
	private LatLng songLatLng=null;
	private Integer userId;
	private Integer orderId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_xianlu);
		context=this;
		CloseAllActivityUtil.getInstance().addActivity(this);
		
		titleTxv=(TextView)findViewById(R.id.common_top_center);
		titleTxv.setText("轨迹");
		leftImg=(ImageView)findViewById(R.id.common_top_left);
		leftImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
		
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setMyLocationEnabled(true);
		mMapView.showZoomControls(false);  
		mMapView.showScaleControl(false);  
		mBaiduMap.clear();
		
		// Fixed starting centre at zoom 18; the route overlay's zoomToSpan replaces this view once
		// a route is found.
		LatLng cenpt = new LatLng(34.752242, 113.666634);
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		
		
		intent = getIntent();
		// The launching Intent must carry extras, since bl is used without a check.
		Bundle bl = intent.getExtras();
		senderAddr = bl.getString("senderAddr");       
		String senderXy= bl.getString("senderXy"); 
		recverAddr = bl.getString("recverAddr");       
		String recverXy= bl.getString("recverXy"); 
		// Bundle.getInt gives 0 for a missing key, so absent ids are later sent to the server as
		// 0.
		userId = bl.getInt("userId");
		orderId = bl.getInt("orderId");
		// Both strings must be present before either is parsed; the order is longitude then
		// latitude, so "120.5,30.2" becomes LatLng(30.2, 120.5). A string with any other part
		// count leaves its LatLng null, and each part must parse as a double.
		if(senderXy!=null&&recverXy!=null){
			String[] senderXyArr=senderXy.split(",");
			String[] recverXyArr=recverXy.split(",");
			if(senderXyArr.length==2){
				senderLatLng=new LatLng(Double.valueOf(senderXyArr[1]), Double.valueOf(senderXyArr[0]));
			}
			if(recverXyArr.length==2){
				recverLatLng=new LatLng(Double.valueOf(recverXyArr[1]), Double.valueOf(recverXyArr[0]));
			}
		}
		((TextView)findViewById(R.id.address_fa)).setText(senderAddr);
		((TextView)findViewById(R.id.address_shou)).setText(recverAddr);
		
		
		// Runs after the LatLngs are parsed, because it only searches when both are set.
		initGuihua();
	}
	
	/**
	 * Creates the search and registers the listener before calling walkingSearch so the result has
	 * a receiver; with either point missing no search runs and the map keeps its default view.
	 */
	private void initGuihua(){
		
		mSearch = RoutePlanSearch.newInstance();
		OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				// 获取步行线路规划结果
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(GuijiActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                            .show();
                    if (result == null) {
                        return;
                    }
                }
                // An ambiguous-address error is only logged; any other error matches no branch
                // below, so nothing is drawn.
                if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    // 起终点或途经点地址有岐义
                    Log.i(TAG, "起终点或途经点地址有岐义 ");
                    return;
                }
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // Only the first route line is drawn and zoomToSpan refits the camera to it;
                    // the marker request starts only after this, so a failed route search means no
                    // marker.
                    WalkingRouteLine walkingRouteLine =  result.getRouteLines().get(0);
                    WalkingRouteOverlay overLay=new WalkingRouteOverlay(mBaiduMap);
                    overLay.setData(walkingRouteLine);
                    overLay.addToMap();
                    overLay.zoomToSpan();
                    initSongAnno();
                    // The distance is only logged, not shown.
                    int distance=walkingRouteLine.getDistance();
    				Log.i(TAG, "distance " + distance);
                }
			}

			// Only walkingSearch is issued, so the driving and transit callbacks stay empty.
			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult arg0) {
				
			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult arg0) {
				
			}
		};
		mSearch.setOnGetRoutePlanResultListener(listener); // 设置回调监听
		
		if(senderLatLng!=null&&recverLatLng!=null){
			PlanNode stNode = PlanNode.withLocation(senderLatLng);
			PlanNode enNode = PlanNode.withLocation(recverLatLng);
			mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mSearch is always created during onCreate through initGuihua, so it is set by the time
		// this runs.
		mSearch.destroy();
		mMapView.onDestroy();
	}
	
	private void initSongAnno(){
		dialog = new LoadingDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);	
		params.put("userId", userId);	
		HttpUrlClient.post("gpsXy!gps.do", params,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				dialog.dismiss();
				try {
					if(response.getString("success").equals("true")){
						// Reads data.gps.gpsXy, which uses the same longitude-first order as the
						// Intent strings; a missing key throws into the catch and is only logged.
						String gpsXy=response.getJSONObject("data").getJSONObject("gps").getString("gpsXy");
						String[] gpsXyArr=gpsXy.split(",");
						if(gpsXyArr.length==2){
							songLatLng=new LatLng(Double.valueOf(gpsXyArr[1]), Double.valueOf(gpsXyArr[0]));
							BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.anno_song);
				            MarkerOptions option = new MarkerOptions().icon(bitmap).position(songLatLng);
				            // The marker is added on top of the route overlay without clearing it.
				            mBaiduMap.addOverlay(option);   
						}
					}else{
						Toast.makeText(GuijiActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
					}   
				} catch (Exception e) {
					Global.errorLog(e);
				}   
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				dialog.dismiss();
				try {
	    			// The shown message is built from the status code alone; errorResponse is not
	    			// read.
	    			JSONObject json=HttpUrlClient.makeErrorJson(statusCode);
	    			Toast.makeText(GuijiActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
	    		} catch (Exception e) {
	    			Global.errorLog(e);
	    		} 
			}
		});
	}

	/**
	 * overridePendingTransition right after finish makes the closing transition use no enter
	 * animation and the scroll_right_out exit animation.
	 */
	private void back(View v){
		this.finish();
		overridePendingTransition(0, R.anim.scroll_right_out);
	}

}
