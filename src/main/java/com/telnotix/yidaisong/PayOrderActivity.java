/*
 * Takes an order id, loads the amount still owed, lets the user combine a coupon with online or
 * offline payment options, and submits the payment. initData fetches the order and sets money;
 * coupon choices come back through onActivityResult and lower the shown amount via payMoney. pay
 * subtracts card and account balances, checks the remaining choices, may run a third-party payment
 * for the rest, then posts the outcome and, on success, replaces the shared user JSON and closes.
 * Both requests reuse the dialog field.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import billing.Billing;

import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.common.CloseAllActivityUtil;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 付款：优惠劵，线上（会员卡、账户余额，余下的用支付宝或微信）或线下（发货人或收货人付款）
 */
public class PayOrderActivity extends Activity {
	private Context context;
	private int orderId;
	private int activityId;
	/**
	 * Set only from the coupon screen's result; 0 while no coupon is chosen.
	 */
	private int emoney = 0;// 优惠劵金额
	/**
	 * 0 means no coupon, and it is sent as is with the payment.
	 */
	private int eid = 0;// 优惠劵id
	private double money = 0;// 待付金额
	private String orderCode;
	private TextView moneyTxv, couponTxv, payMoneyTxv;
	private RadioButton onlineRb, offlineRb;
	private CheckBox hykCb, zhCb, zfbCb, wxCb, fhrCb, shrCb;
	/**
	 * Always two decimals with at least one integer digit: 0 prints 0.00 and 3.5 prints 3.50.
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	LoadingDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.pay_order);
		CloseAllActivityUtil.getInstance().addActivity(this);
		Bundle bl = getIntent().getExtras();
		// The launching intent must carry extras; a missing orderId or activityId reads as 0.
		orderId = bl.getInt("orderId");
		activityId = bl.getInt("activityId");
		initView();
		initData();
	}

	public void initView() {
		((TextView) findViewById(R.id.common_second_top_left_txv)).setText(activityId == AddOrderActivity.ACTIVITY_LIST ? "我要发货" : "发货订单");
		((TextView) findViewById(R.id.common_second_top_center)).setText("付款");
		findViewById(R.id.common_second_top_left_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.scroll_right_out);
			}
		});
		moneyTxv = (TextView) findViewById(R.id.pay_order_money);
		couponTxv = (TextView) findViewById(R.id.pay_order_coupon);
		payMoneyTxv = (TextView) findViewById(R.id.pay_order_pay_money);
		onlineRb = (RadioButton) findViewById(R.id.pay_order_online);
		offlineRb = (RadioButton) findViewById(R.id.pay_order_offline);
		hykCb = (CheckBox) findViewById(R.id.pay_order_hyk);
		zhCb = (CheckBox) findViewById(R.id.pay_order_zh);
		zfbCb = (CheckBox) findViewById(R.id.pay_order_zfb);
		wxCb = (CheckBox) findViewById(R.id.pay_order_wx);
		fhrCb = (CheckBox) findViewById(R.id.pay_order_fhr);
		shrCb = (CheckBox) findViewById(R.id.pay_order_shr);
		try {
			// Labels show the balances as stored in the user JSON; a read failure is only logged.
			hykCb.setText("会员卡（" + UserObject.userJson.getString("specialMoney") + "元）");
			zhCb.setText("账户余额（" + UserObject.userJson.getString("userMoney") + "元）");
		} catch (Exception e) {
			Global.errorLog(e);
		}
		// 支付宝与微信、发货人与收货人只能选一个
		exclusive(zfbCb, wxCb);
		exclusive(fhrCb, shrCb);
		couponTxv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, CouponsActivity.class);
				Bundle bl = new Bundle();
				bl.putInt("orderId", orderId);
				// The current choices go to the coupon screen and come back with its result, so
				// onActivityResult can restore them.
				bl.putInt("TYPE", onlineRb.isChecked() ? 1 : 0);
				bl.putBoolean("ishyk", hykCb.isChecked());
				bl.putBoolean("iszh", zhCb.isChecked());
				bl.putBoolean("iszfb", zfbCb.isChecked());
				bl.putBoolean("iswx", wxCb.isChecked());
				bl.putBoolean("isfhr", fhrCb.isChecked());
				bl.putBoolean("isshr", shrCb.isChecked());
				it.putExtras(bl);
				startActivityForResult(it, 1);
			}
		});
		findViewById(R.id.pay_order_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void exclusive(final CheckBox one, final CheckBox other) {
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a check clears the partner; that uncheck calls back with false and stops
				// there, and both boxes may stay unchecked.
				if (isChecked) {
					(buttonView == one ? other : one).setChecked(false);
				}
			}
		};
		// One listener serves both boxes and tells them apart by buttonView.
		one.setOnCheckedChangeListener(listener);
		other.setOnCheckedChangeListener(listener);
	}

	// 订单金额：已部分付款或待付款的订单付余下的金额
	private void initData() {
		dialog = new LoadingDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("oId", orderId);
		HttpUrlClient.post("order!view.do", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				dialog.dismiss();
				try {
					if (response.getString("success").equals("true")) {
						JSONObject data = response.getJSONObject("obj");
						int status = data.getInt("orderPayStatus");
						// Status 1 or 2 uses noMoney, the unpaid remainder; any other status uses
						// the full orderPay.
						money = status == 1 || status == 2 ? data.getDouble("noMoney") : data.getDouble("orderPay");
						orderCode = data.getString("orderCode");
						moneyTxv.setText("订单金额：" + df.format(money) + "元");
						// payMoney depends on money, so the payable line is refreshed once the
						// amount arrives.
						showPayMoney();
					} else {
						Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Global.errorLog(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				dialog.dismiss();
				try {
					JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
					Toast.makeText(context, json.getString("msg"), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Global.errorLog(e);
				}
			}
		});
	}

	private double payMoney() {
		// Never negative: an amount of 8.5 with a coupon of 10 gives 0.
		return Math.max(0, money - emoney);
	}

	private void showPayMoney() {
		payMoneyTxv.setText("应付金额：" + df.format(payMoney()) + "元");
	}

	private void pay() {
		try {
			boolean online = onlineRb.isChecked();
			double rest = payMoney();
			if (hykCb.isChecked()) {
				// Each balance covers at most what is left: amount 40 and card 15 leave 25; a
				// balance of 30 then covers all 25 and leaves 0.
				rest -= Math.min(rest, UserObject.userJson.getDouble("specialMoney"));
			}
			if (zhCb.isChecked()) {
				rest -= Math.min(rest, UserObject.userJson.getDouble("userMoney"));
			}
			// Offline needs a payer box; online needs zfbCb or wxCb only while something remains
			// after card and balance.
			if (!online && !fhrCb.isChecked() && !shrCb.isChecked()) {
				Toast.makeText(context, "请选择发货人付款或收货人付款！", Toast.LENGTH_LONG).show();
			} else if (online && rest > 0 && !zfbCb.isChecked() && !wxCb.isChecked()) {
				Toast.makeText(context, "请选择支付宝或微信支付余下的" + df.format(rest) + "元！", Toast.LENGTH_LONG).show();
			} else {
				int payType;
				double thirdPaid = 0;
				if (!online) {
					// Offline: 0 when fhrCb is checked, 1 for shrCb; online: 4 for zfbCb, 5 for
					// wxCb, else 3 when zhCb is checked and 2 otherwise.
					payType = fhrCb.isChecked() ? 0 : 1;
				} else if (zfbCb.isChecked() || wxCb.isChecked()) {
					payType = zfbCb.isChecked() ? 4 : 5;
					// rest > 0 is checked first, so Billing.pay runs only when money remains;
					// thirdPaid stays 0 unless it returns true.
					if (rest > 0 && Billing.pay(zfbCb.isChecked() ? "支付宝" : "微信", orderCode, rest)) {
						thirdPaid = rest;
					}
				} else {
					payType = zhCb.isChecked() ? 3 : 2;
				}
				dialog = new LoadingDialog(context);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				RequestParams params = new RequestParams();
				params.put("orderId", orderId);
				params.put("userId", UserObject.userJson.getInt("userId"));
				params.put("eid", eid);
				// payStatus is 1 online and 0 offline; the card and balance flags are sent true
				// only online.
				params.put("payStatus", online ? 1 : 0);
				params.put("payType", payType);
				params.put("ishyk", online && hykCb.isChecked());
				params.put("iszh", online && zhCb.isChecked());
				params.put("thirdPaid", thirdPaid);
				HttpUrlClient.post("order!pay.do", params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						dialog.dismiss();
						try {
							Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
							// The server message shows either way; only success replaces the user
							// JSON and closes the screen.
							if (response.getString("success").equals("true")) {
								// 付款后的账户余额和会员卡余额
								UserObject.userJson = response.getJSONObject("obj");
								finish();
							}
						} catch (Exception e) {
							Global.errorLog(e);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						dialog.dismiss();
						try {
							JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
							Toast.makeText(context, json.getString("msg"), Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Global.errorLog(e);
						}
					}
				});
			}
		} catch (Exception e) {
			// JSON errors, such as a missing user field, are logged, and nothing is sent or shown.
			Global.errorLog(e);
		}
	}

	// 优惠劵页面返回选中的优惠劵和当时的支付方式
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with result code 0 and data is applied; any other return leaves the
		// coupon and choices as they were.
		if (requestCode == 1 && resultCode == 0 && data != null) {
			Bundle bl = data.getExtras();
			emoney = bl.getInt("emoney");
			eid = bl.getInt("eid");
			onlineRb.setChecked(bl.getInt("TYPE") == 1);
			offlineRb.setChecked(bl.getInt("TYPE") == 0);
			hykCb.setChecked(bl.getBoolean("ishyk"));
			zhCb.setChecked(bl.getBoolean("iszh"));
			zfbCb.setChecked(bl.getBoolean("iszfb"));
			wxCb.setChecked(bl.getBoolean("iswx"));
			fhrCb.setChecked(bl.getBoolean("isfhr"));
			shrCb.setChecked(bl.getBoolean("isshr"));
			// eid 0 shows no coupon; otherwise the label shows the discount, and the payable line
			// is recomputed with the new emoney.
			couponTxv.setText(eid == 0 ? "优惠劵：不使用" : "优惠劵：减" + emoney + "元");
			showPayMoney();
		}
	}
}
