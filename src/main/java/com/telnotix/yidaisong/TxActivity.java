/*
 * Runs the withdrawal screen: on creation it fetches the user's balances and shows the amount that
 * can be withdrawn, then lets the user pick a payout channel, request an SMS code and submit a
 * withdrawal. The four channel buttons set userType. The initial fetch sets bankId and the
 * withdrawable text in ktxTxv. txData reads all three before posting. Each of the three network
 * calls shows a fresh LoadingDialog in the shared dialog field, and its callbacks dismiss whatever
 * that field holds when they run. On failure they show a message built from the HTTP status code.
 */
package com.telnotix.yidaisong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.common.CloseAllActivityUtil;
import com.telnotix.yidaisong.common.FileReadUtil;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.telnotix.yidaisong.common.TimeCount;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class TxActivity extends Activity {

	private TextView parentTitle, childTitle, phoneTxv, zjeTxv, ktxTxv;
	private LinearLayout leftll;
	private EditText txMoneyTxt, nameTxt, zhTxt, codeTxt;
	private Button zfb_btn, cc_btn, xy_btn, wx_btn, txBtn, codeBtn;
	/**
	 * Sent as bankCardType. Values 0 and 1 also make txData look up a bank name. It keeps this
	 * default until a channel button is tapped.
	 */
	private int userType = 2;// 0储蓄卡 1信用卡 2支付宝 3微信
	/**
	 * Stays 0 unless the balance response carries defaultBind. txData sends it as it stands.
	 */
	private int bankId;
	private Context context;
	LoadingDialog dialog;
	private TimeCount time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tx);
		context = this;
		CloseAllActivityUtil.getInstance().addActivity(TxActivity.this);
		initView();
		initData();
		// Built after initView because it is handed codeBtn, which is still null before initView
		// assigns it; the arguments give a 60 s countdown in 1 s steps.
		time = new TimeCount(60000, 1000, codeBtn);// 验证码倒计时
	}

	// 界面初始化
	@SuppressLint("NewApi")
	public void initView() {
		// 标题设置
		parentTitle = (TextView) findViewById(R.id.common_second_top_left_txv);
		parentTitle.setText("个人中心");
		childTitle = (TextView) findViewById(R.id.common_second_top_center);
		childTitle.setText("提现");
		leftll = (LinearLayout) findViewById(R.id.common_second_top_left_all);
		leftll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back(arg0);
			}
		});
		// 提现金额
		txMoneyTxt = (EditText) findViewById(R.id.txje_edit);
		// 真实姓名
		nameTxt = (EditText) findViewById(R.id.zsxm_edit);
		// 账号或卡号
		zhTxt = (EditText) findViewById(R.id.zh_edit);
		// 支付宝
		zfb_btn = (Button) findViewById(R.id.txType_zfb);
		zfb_btn.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// Same pattern in all four channel handlers: reset the other three buttons to the
				// white style, highlight the tapped one and record its channel code.
				chageImg(wx_btn, xy_btn, cc_btn);
				zfb_btn.setBackgroundResource(R.drawable.commom_blue_btn);
				zfb_btn.setTextColor(Color.parseColor("#FFFFFF"));
				userType = 2;
			}
		});
		// 微信
		wx_btn = (Button) findViewById(R.id.txType_wx);
		wx_btn.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				chageImg(zfb_btn, xy_btn, cc_btn);
				wx_btn.setBackgroundResource(R.drawable.commom_blue_btn);
				wx_btn.setTextColor(Color.parseColor("#FFFFFF"));
				userType = 3;
			}
		});
		// 储蓄卡
		cc_btn = (Button) findViewById(R.id.txType_cck);
		cc_btn.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				chageImg(zfb_btn, wx_btn, xy_btn);
				cc_btn.setBackgroundResource(R.drawable.commom_blue_btn);
				cc_btn.setTextColor(Color.parseColor("#FFFFFF"));
				userType = 0;
			}
		});
		// 信用卡
		xy_btn = (Button) findViewById(R.id.txType_xyk);
		xy_btn.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				chageImg(zfb_btn, wx_btn, cc_btn);
				xy_btn.setBackgroundResource(R.drawable.commom_blue_btn);
				xy_btn.setTextColor(Color.parseColor("#FFFFFF"));
				userType = 1;
			}
		});
		// 提现
		txBtn = (Button) findViewById(R.id.tx_btn);
		txBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txData();
			}
		});
		// 短信验证码操作
		codeTxt = (EditText) findViewById(R.id.tx_yzm_txt);
		codeBtn = (Button) findViewById(R.id.tx_yzm_btn);
		codeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The phone comes from the shared UserObject.userJson; if reading it throws, the
				// exception is dropped, so no code is requested and nothing is shown.
				try {
					String userPhone = UserObject.userJson
							.getString("userPhone");

					getCodeByPhone(userPhone);
				} catch (Exception e) {
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void chageImg(Button btn1, Button btn2, Button btn3) {
		btn1.setBackgroundResource(R.drawable.common_white_btn);
		btn1.setTextColor(Color.parseColor("#747475"));
		btn2.setBackgroundResource(R.drawable.common_white_btn);
		btn2.setTextColor(Color.parseColor("#747475"));
		btn3.setBackgroundResource(R.drawable.common_white_btn);
		btn3.setTextColor(Color.parseColor("#747475"));
	}

	// 点击返回键所关联的方法
	private void back(View v) {
		Intent intent = new Intent();
		// Always reports RESULT_OK with an empty intent; the transition call after finish gives no
		// enter animation and a slide-out exit.
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(0, R.anim.scroll_right_out);
	}

	// 动态填充数据
	private void initData() {
		try {
			dialog = new LoadingDialog(context);
			// Touches outside cannot close the dialog; only the success or failure callback
			// dismisses it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestParams params = new RequestParams();
			int userId = UserObject.userJson.getInt("userId");
			params.put("userId", userId);
			// Called without a flag this endpoint returns balance data; txData posts to the same
			// endpoint with flag=add to submit the withdrawal.
			HttpUrlClient.post("user!txMoney.do", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							dialog.dismiss();
							try {
								if (response.getString("success").equals(
										"true")) {
									JSONObject data = response
											.getJSONObject("data");
									JSONObject user = data.getJSONObject("user");
									JSONObject map = data
											.getJSONObject("resMap1");
									// A missing or null userMoney or ALLMONEY counts as 0 in the
									// subtraction below.
									double userMpney = 0;
									if (!user.isNull("userMoney"))
										userMpney = Double.parseDouble(user
												.getString("userMoney"));
									double allMpney = 0;
									if (!map.isNull("ALLMONEY"))
										allMpney = Double.parseDouble(map
												.getString("ALLMONEY"));
									if (!data.isNull("defaultBind")) {
										JSONObject defaultBind = data
												.getJSONObject("defaultBind");
										// Keeps the default binding's id for the withdrawal
										// request; without defaultBind the field keeps its
										// previous value.
										bankId = defaultBind.getInt("bankId");
									}

									// 手机号
									phoneTxv = (TextView) (findViewById(R.id.tx_txv));
									zjeTxv = (TextView) (findViewById(R.id.zje_tx));
									ktxTxv = (TextView) (findViewById(R.id.ktxje_tx));
									phoneTxv.setText(user
											.getString("userPhone"));
									// The total is shown as the raw server string, while the
									// withdrawable figure below is recomputed and formatted.
									zjeTxv.setText(user
											.getString("userMoney"));
									DecimalFormat df = new DecimalFormat(
											"######0.00");
									// Withdrawable = userMoney − ALLMONEY, two decimals, at least
									// one integer digit: 150.5 − 20.044 = 130.456 shows "130.46";
									// 0.5 shows "0.50".
									double _money = userMpney-allMpney;
									ktxTxv.setText(df.format(_money));
								} else {
									Toast.makeText(TxActivity.this,
											response.getString("msg"),
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Global.errorLog(e);
							}
						}

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							dialog.dismiss();
							try {
								JSONObject json = HttpUrlClient
										.makeErrorJson(statusCode);
								Toast.makeText(TxActivity.this,
										json.getString("msg"), Toast.LENGTH_LONG)
										.show();
							} catch (Exception e) {
								Global.errorLog(e);
							}

						}
					});
		} catch (Exception e) {
			Global.errorLog(e);
		}
	}

	// 提现操作
	@SuppressLint("SimpleDateFormat")
	public void txData() {
		try {
			String _money = txMoneyTxt.getText().toString();
			String _userName = nameTxt.getText().toString();
			String _zh = zhTxt.getText().toString();
			String _code = codeTxt.getText().toString();
			
			// Checks run in order and only the first failing one shows a toast; a full-time user
			// (deliveryType 1) is stopped before any input is examined.
			int deliveryType = UserObject.userJson.getInt("deliveryType");
			if (deliveryType == 1) {
				Toast.makeText(TxActivity.this, "很抱歉，您是全职人员不能提现！", Toast.LENGTH_LONG).show();
			} else if (_money.isEmpty()) {
				Toast.makeText(TxActivity.this, "请输入提现金额！", Toast.LENGTH_LONG)
						.show();
			} else if(Double.parseDouble(_money)>Double.parseDouble(ktxTxv.getText().toString())){
				Toast.makeText(TxActivity.this, "提现金额不能大于可提现金额！", Toast.LENGTH_LONG)
				.show();
			}
			else if (_userName.isEmpty()) {
				Toast.makeText(TxActivity.this, "请输入真实姓名！", Toast.LENGTH_LONG)
						.show();
			} else if (_zh.isEmpty()) {
				Toast.makeText(TxActivity.this, "请输入账号或者卡号！",
						Toast.LENGTH_LONG).show();
			} else if (_code.isEmpty()) {
				Toast.makeText(TxActivity.this, "请输入短信验证码！", Toast.LENGTH_LONG)
						.show();
			} else {

				String _bankName = "";
				// For debit and credit cards (0 and 1) the bank name is looked up from the account
				// number; a null or empty result stops the submission.
				if (userType == 0 || userType == 1) {
					_bankName = FileReadUtil.readFile(context, _zh);
					Log.i("time", "txData _zh" + _zh);
					Log.i("time", "txData " + _bankName);
					if (_bankName == null || "".equals(_bankName)) {
						Toast.makeText(TxActivity.this, "无法匹配开户行名称，请重新输入！",
								Toast.LENGTH_LONG).show();
						return;
					}

				}

				RequestParams params = new RequestParams();
				int userId = (int) UserObject.userJson.getInt("userId");
				params.put("userId", userId);
				params.put("billCode", Global.getOutTradeNo(userId));
				// bankName is sent only for card channels; Alipay and WeChat requests omit it.
				if (userType == 0 || userType == 1)
					params.put("bankName", _bankName);
				params.put("bankUser", _userName);
				params.put("bankCode", _zh);
				params.put("bankCardType", userType);
				// Amount and code are trimmed before sending; name and account are sent as typed.
				params.put("money", _money.trim());
				params.put("bankId", bankId);
				params.put("code", _code.trim());
				params.put("platform", "ANDROID");// 平台标识
				// 提现
				dialog = new LoadingDialog(context);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				HttpUrlClient.post("user!txMoney.do?flag=add", params,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								dialog.dismiss();
								try {
									if (response.getString("success").equals(
											"true")) {
										Toast.makeText(TxActivity.this,
												"提现成功，2个工作日到账",
												Toast.LENGTH_LONG).show();
										// On success the screen closes with RESULT_OK but, unlike
										// back, without the slide-out animation.
										Intent intent = new Intent();
										setResult(RESULT_OK, intent);
										finish();
									} else {
										Toast.makeText(TxActivity.this,
												response.getString("msg"),
												Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									Global.errorLog(e);
								}
							}

							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								dialog.dismiss();
								try {

									JSONObject json = HttpUrlClient
											.makeErrorJson(statusCode);
									Toast.makeText(TxActivity.this,
											json.getString("msg"),
											Toast.LENGTH_LONG).show();
								} catch (Exception e) {
									Global.errorLog(e);
								}

							}
						});

			}
		} catch (Exception e) {
			// Every exception in txData, including a missing userJson key, shows this amount
			// message, not only a bad number.
			Toast.makeText(TxActivity.this, "请输入正确的提现金额！", Toast.LENGTH_LONG).show();
			Global.errorLog(e);
		}
	}

	/**
	 * @功能描述：发送验证码
	 * @param userPhone
	 *            手机号
	 */
	public void getCodeByPhone(String userPhone) {
		// The countdown starts before the request is sent and runs whether or not the server
		// accepts it.
		time.start();// 开始计时
		RequestParams params = new RequestParams();
		params.put("userPhone", userPhone);
		dialog = new LoadingDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Asks the server to text a code to the phone; the user types it into codeTxt and txData
		// sends it as code.
		HttpUrlClient.post("user!sendCodeBindBank.do", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						dialog.dismiss();
						try {
							if (response.getString("success").equals("true")) {
								Toast.makeText(TxActivity.this, "验证码发送成功，请注意查收",
										Toast.LENGTH_LONG).show();
								Log.i("time", "getCodeByPhone");

							} else {
								Toast.makeText(TxActivity.this,
										response.getString("msg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Global.errorLog(e);
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						dialog.dismiss();
						try {

							JSONObject json = HttpUrlClient
									.makeErrorJson(statusCode);
							Toast.makeText(TxActivity.this,
									json.getString("msg"), Toast.LENGTH_LONG)
									.show();
						} catch (Exception e) {
							Global.errorLog(e);
						}

					}
				});
	}
}
