/*
 * Lets the user pick a point by moving the map under its fixed center, type an address and
 * details, and returns them to the caller. The map starts at the location held in
 * LocationApplication; confirming reads the map's current center, packs it with the texts into the
 * result and finishes. The result code tells the caller which address was picked, and backing out
 * returns a separate code.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.telnotix.yidaisong.application.LocationApplication;
import com.telnotix.yidaisong.common.CloseAllActivityUtil;

/**
 * 我要发货-选择地址：地图中心为所选位置，从当前位置开始，拖动地图选择；type 0发货地址，1收货地址
 */
public class AddressActivity extends Activity {
	private BaiduMap mBaiduMap;
	private EditText addrTxt, addrInforTxt;
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		CloseAllActivityUtil.getInstance().addActivity(this);
		// 0 when the extra is missing; the same value becomes the result code on confirm.
		type = getIntent().getIntExtra("type", 0);
		((TextView) findViewById(R.id.common_second_top_left_txv)).setText("我要发货");
		((TextView) findViewById(R.id.common_second_top_center)).setText(type == 0 ? "发货地址" : "收货地址");
		findViewById(R.id.common_second_top_left_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mBaiduMap = ((MapView) findViewById(R.id.bmapsView)).getMap();
		// The stored latitude and longitude are strings that must parse as numbers, or parseDouble
		// throws here.
		LatLng point = new LatLng(Double.parseDouble(LocationApplication.latitude), Double.parseDouble(LocationApplication.longitude));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(16).build()));
		addrTxt = (EditText) findViewById(R.id.address_name);
		addrInforTxt = (EditText) findViewById(R.id.address_infor);
		findViewById(R.id.address_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String addr = addrTxt.getText().toString().trim();
				// Only the address is required; the details text may be empty.
				if (addr.isEmpty()) {
					Toast.makeText(AddressActivity.this, "请输入地址！", Toast.LENGTH_LONG).show();
					return;
				}
				LatLng target = mBaiduMap.getMapStatus().target;
				Bundle bundle = new Bundle();
				bundle.putString("senderAddr", addr);
				bundle.putString("senderAddInforr", addrInforTxt.getText().toString().trim());
				// Longitude first, then latitude, joined by a comma.
				bundle.putString("orderSenderXy", target.longitude + "," + target.latitude);
				// The result code is type, while backing out gives 10, so callers can tell the
				// cases apart.
				setResult(type, new Intent().putExtras(bundle));
				finish();
			}
		});
	}

	/**
	 * The Baidu MapView must receive the activity's resume, pause and destroy calls.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((MapView) findViewById(R.id.bmapsView)).onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((MapView) findViewById(R.id.bmapsView)).onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((MapView) findViewById(R.id.bmapsView)).onDestroy();
	}

	// 未选择地址返回
	@Override
	public void onBackPressed() {
		// The top-left button also ends here, so both ways out return 10 with the slide-right
		// animation.
		setResult(10);
		finish();
		overridePendingTransition(0, R.anim.scroll_right_out);
	}
}
