/*
 * Shows the coupons the server offers for one order and returns the user's choice to the activity
 * that started it. onCreate reads orderId, TYPE and six boolean flags from the extras, then
 * initView wires the list and buttons, and initData fetches "order!getCoupon.do" into listData,
 * which CouponsAdapter draws. Tapping a row (selectCoupons) or the cancel button (cancelActivity)
 * finishes with result code 0 and an Intent carrying emoney, eid, orderId, TYPE and the six flags.
 * The back control and the system back key finish with code 10 and no data, so the caller tells a
 * choice from a dismissal by the result code.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotix.yidaisong.Model.Coupons;
import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.common.CloseAllActivityUtil;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponsActivity extends Activity {
	private Bundle bl;
	private Intent intent;
	private TextView parentTitle, childTitle;
	private LinearLayout leftll;
	private Context context;
	private CouponsAdapter cAdapter;
	LoadingDialog dialog;
	private ListView listView;
	/**
	 * Backing list for CouponsAdapter; rows are only appended, once per initData call.
	 */
	private List<Coupons> listData = new ArrayList<Coupons>();
	/**
	 * The six flags below are read from the extras and passed back unchanged in both result paths.
	 */
	private boolean ishyk = false;
	private boolean iszh = false;
	private boolean iszfb = false;
	private boolean iswx = false;
	private boolean isshr = false;
	private boolean isfhr = false;
	private Button cancelBtn;
	// 订单号
	private int orderId;
	/**
	 * Read from the extras and echoed back in the result bundle; this class does not otherwise use
	 * it.
	 */
	private int TYPE = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupons);
		context = this;
		CloseAllActivityUtil.getInstance().addActivity(this);
		cAdapter = new CouponsAdapter(this);
		intent = getIntent();
		bl = intent.getExtras();
		orderId = bl.getInt("orderId");
		// Absent extras read as 0 for the ints and false for the booleans.
		TYPE = bl.getInt("TYPE");
		ishyk = bl.getBoolean("ishyk");
		iszh = bl.getBoolean("iszh");
		iszfb = bl.getBoolean("iszfb");
		iswx = bl.getBoolean("iswx");
		isfhr = bl.getBoolean("isfhr");
		isshr = bl.getBoolean("isshr");
		initView();
		initData();
	}

	// 初始化
	public void initView() {
		parentTitle = (TextView) findViewById(R.id.common_second_top_left_txv);
		parentTitle.setText("付款");
		childTitle = (TextView) findViewById(R.id.common_second_top_center);
		childTitle.setText("优惠劵");
		// 左侧返回按钮
		leftll = (LinearLayout) findViewById(R.id.common_second_top_left_all);
		leftll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				back(arg0);
			}
		});
		// This button leads to cancelActivity, which returns a result with no coupon applied.
		cancelBtn = (Button) findViewById(R.id.fk_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				cancelActivity();
			}
		});
		listView = (ListView) findViewById(R.id.coupons_list);
		listView.setAdapter(cAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position, which indexes listData directly because the adapter
				// maps position to item one to one.
				selectCoupons(arg2);
			}
		});
	}
	/**
	 * View holder kept in each row's tag, so a recycled row reuses its three TextViews without
	 * calling findViewById again.
	 */
	private class CouponsItem {
		TextView qjView, timeView, moneyView;

		public CouponsItem(View convertView) {
			qjView = (TextView) convertView.findViewById(R.id.coupons_item_qj);
			timeView = (TextView) convertView.findViewById(R.id.coupons_item_yxq);
			moneyView = (TextView) convertView.findViewById(R.id.coupons_item_yhq_value);
		}
	}

	private class CouponsAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;

		private CouponsAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position itself, since the coupons have no separate stable id for the
			// list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Coupons coupons = listData.get(position);
			CouponsItem couponsItem = null;
			// A new row view is inflated only when there is no recycled one; otherwise the holder
			// is recovered from its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.coupons_item, null);
				couponsItem = new CouponsItem(convertView);
				convertView.setTag(couponsItem);
			} else {
				couponsItem = (CouponsItem) convertView.getTag();
			}
			// The three strings are already formatted in initData, so binding is plain assignment.
			couponsItem.qjView.setText(coupons.getQj());
			couponsItem.timeView.setText(coupons.getYxq());
			couponsItem.moneyView.setText(coupons.getJe());
			return convertView;
		}
	}
	private void back(View v) {
		// Code 10 with no Intent means no coupon decision was made.
		setResult(10);
		finish();
		overridePendingTransition(0, R.anim.scroll_right_out);
	}

	// 获取优惠劵列表
	public void initData() {
		try {
			dialog = new LoadingDialog(context);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("userId", UserObject.userJson.getInt("userId"));
			params.put("orderId", orderId);
			HttpUrlClient.post("order!getCoupon.do", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							dialog.dismiss();
							try {
								if (response.getString("success").equals(
										"true")) {
									// Coupons are read from the array at data.listcp inside the
									// response.
									JSONArray data = response.getJSONObject(
											"data").getJSONArray("listcp");
									// An empty array only shows a toast, and the list stays blank.
									if (data.length() == 0) {
										Toast.makeText(CouponsActivity.this, "没有数据",
												Toast.LENGTH_LONG).show();
									} else {
										Log.i("QQQ", "onSuccess " + data.length());
										for (int i = 0; i < data.length(); i++) {
											JSONObject _obj = data
													.getJSONObject(i);
											Coupons coupons = new Coupons();
											// For example, estartmoney 100 and eendmoney 500 give
											// a range label containing "(100-500)" between the
											// fixed prefix and suffix.
											coupons.setQj("可使用区间(" + _obj.getString("estartmoney")
													+ "-"
													+ _obj.getString("eendmoney") + ")元");
											coupons.setYxq("有效期:"
													+ _obj.getString("edateStart")
													+ " 至 "
													+ _obj.getString("edateEnd"));
											// The amount is stored as raw text because
											// selectCoupons later parses it with Integer.parseInt,
											// so it must be integer text such as "20".
											coupons.setJe(_obj
													.getString("emoney"));
											coupons.setEid(_obj
													.getInt("eid"));
											listData.add(coupons);
										}
									}
									// The adapter is notified once, after all rows are added, so
									// the list redraws with the full set.
									cAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(CouponsActivity.this,
											response.getString("msg"),
											Toast.LENGTH_LONG).show();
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
								// As in the other screens, the message comes from the status code,
								// not from errorResponse.
								JSONObject json = HttpUrlClient
										.makeErrorJson(statusCode);
								Toast.makeText(CouponsActivity.this,
										json.getString("msg"),
										Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								Global.errorLog(e);
							}
						}
					});
		} catch (Exception e) {
			// Errors raised while building the request, such as a missing userId, are logged here.
			Global.errorLog(e);
		}
	}

	// 选择优惠劵
	public void selectCoupons(int position) {
		// The PayOrderActivity component is only set on the Intent; the Intent travels back
		// through setResult and does not launch anything here.
		Intent it = new Intent(this, PayOrderActivity.class);
		Bundle bl = new Bundle();
		// The coupon text is turned into an int, so an amount of "20" is returned as emoney 20.
		bl.putInt("emoney", Integer.parseInt(listData.get(position).getJe()));
		bl.putInt("eid", listData.get(position).getEid());
		bl.putInt("orderId", orderId);
		bl.putInt("TYPE", TYPE);
		bl.putBoolean("ishyk", ishyk);
		bl.putBoolean("iszh", iszh);
		bl.putBoolean("iszfb", iszfb);
		bl.putBoolean("iswx", iswx);
		bl.putBoolean("isfhr", isfhr);
		bl.putBoolean("isshr", isshr);
		it.putExtras(bl);
		// Result code 0 marks a completed choice, whether a coupon was picked or cancelActivity
		// cleared it.
		setResult(0, it);
		this.finish();
	}
	//取消使用优惠劵
	public void cancelActivity() {
		Intent it = new Intent(this, PayOrderActivity.class);
		Bundle bl = new Bundle();
		// An emoney of 0 and an eid of 0 mean no coupon; every other field matches selectCoupons,
		// so the caller reads one format in both cases.
		bl.putInt("emoney", 0);
		bl.putInt("eid", 0);
		bl.putInt("orderId", orderId);
		bl.putInt("TYPE", TYPE);
		bl.putBoolean("ishyk", ishyk);
		bl.putBoolean("iszh", iszh);
		bl.putBoolean("iszfb", iszfb);
		bl.putBoolean("iswx", iswx);
		bl.putBoolean("isfhr", isfhr);
		bl.putBoolean("isshr", isshr);
		it.putExtras(bl);
		setResult(0, it);
		this.finish();
	}
	@Override
	public void onBackPressed() {
		// The system back key gives the same code 10 as back(), but without the custom exit
		// animation.
		setResult(10);
		finish();
	}
}
