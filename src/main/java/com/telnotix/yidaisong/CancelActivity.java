/*
 * Lets the user give up an order record. The user picks one of three reason buttons, types
 * optional text, and the record id from the launching Intent is posted to
 * "orderRecord!failSend.do". Each reason button stores its own label in temp and restyles the
 * three buttons so that only it looks selected. The top-right text calls initData, which shows a
 * loading dialog and builds the request from recordId, the logged-in user in UserObject.userJson,
 * temp and the edit box. A reply whose success field is "true" ends the screen with RESULT_OK; any
 * other reply or an HTTP failure only shows a toast.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.common.CloseAllActivityUtil;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class CancelActivity extends Activity {
	private Bundle bl;
	private Intent intent;
	private TextView titleTxv, rightTxv;
	private ImageView leftImg;
	private Context context;
	LoadingDialog dialog;
	private Button wfBtn, xsBtn, qzBtn; // 放弃原因选项
	private EditText contextTxt;
	/**
	 * Label text of the reason button tapped last; it stays empty until a reason is tapped and is
	 * sent as recordCtx.
	 */
	private String temp = "";
	/**
	 * Read from the launching Intent's extras in onCreate and sent unchanged as the recordId
	 * parameter.
	 */
	private int recordId; // 单号

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cancel);
		context = this;
		CloseAllActivityUtil.getInstance().addActivity(this);
		intent = getIntent();
		bl = intent.getExtras();
		// Bundle.getInt yields 0 when the caller put no "recordId" extra, so a missing id is
		// submitted as 0.
		recordId = bl.getInt("recordId");
		initView();

	}

	// 初始化
	public void initView() {
		titleTxv = (TextView) findViewById(R.id.common_top_center);
		titleTxv.setText("放弃本单");
		rightTxv = (TextView) findViewById(R.id.common_top_right);
		rightTxv.setText("确定");
		// Every tap on the right text runs initData again, which builds a new dialog and sends a
		// new request.
		rightTxv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 initData();
			}
		});
		contextTxt = (EditText) findViewById(R.id.tou_su_edit); // 投诉内容
		leftImg = (ImageView) findViewById(R.id.common_top_left);
		leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back(arg0);

			}

		});

		wfBtn = (Button) findViewById(R.id.cancel_wflx_btn);
		wfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each of the three reason listeners follows the same steps: reset the other two
				// buttons to the outline style, fill its own, then copy its label into temp.
				chageImg(xsBtn, qzBtn);
				wfBtn.setBackgroundResource(R.drawable.commom_blue_btn);
				wfBtn.setTextColor(Color.parseColor("#FFFFFF"));
				temp = wfBtn.getText().toString();
			}
		});

		xsBtn = (Button) findViewById(R.id.cancel_xs_btn);
		xsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chageImg(wfBtn, qzBtn);
				xsBtn.setBackgroundResource(R.drawable.commom_blue_btn);
				xsBtn.setTextColor(Color.parseColor("#FFFFFF"));
				temp = xsBtn.getText().toString();
			}
		});

		qzBtn = (Button) findViewById(R.id.cancel_qz_btn);
		qzBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chageImg(wfBtn, xsBtn);
				qzBtn.setBackgroundResource(R.drawable.commom_blue_btn);
				qzBtn.setTextColor(Color.parseColor("#FFFFFF"));
				temp = qzBtn.getText().toString();
			}
		});

	}

	// 还原未选中按钮的样式
	private void chageImg(Button btn, Button btn2) {
		// Both buttons get the outline drawable and blue text, undoing the filled style set by the
		// reason listeners.
		btn.setBackgroundResource(R.drawable.common_solid_blue_btn);
		btn.setTextColor(Color.parseColor("#249df3"));
		btn2.setBackgroundResource(R.drawable.common_solid_blue_btn);
		btn2.setTextColor(Color.parseColor("#249df3"));
	}

	private void back(View v) {
		Intent intent = new Intent();
		// Leaving by the back image also returns RESULT_OK with an empty Intent, the same result
		// as a successful submission.
		setResult(Activity.RESULT_OK, intent);
		finish();
		// Runs after finish so that this closing uses no enter animation and the scroll_right_out
		// exit animation.
		overridePendingTransition(0, R.anim.scroll_right_out);
	}

	// 提交放弃本单
	public void initData() {
		try {
			dialog = new LoadingDialog(context);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("recordId", recordId);
			// The user id and phone come from the static UserObject.userJson; a missing key throws
			// a JSONException, which the outer catch logs.
			params.put("userId", UserObject.userJson.getInt("userId"));
			params.put("userPhone", UserObject.userJson.getString("userPhone"));
			params.put("recordCtx", temp);
			// recordCtx carries the chosen button's label and recordCtx2 carries the free text,
			// which may be empty.
			params.put("recordCtx2", contextTxt.getText().toString());
			HttpUrlClient.post("orderRecord!failSend.do", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							dialog.dismiss();
							try {
								// The success field is compared as text, so only a value that
								// reads exactly "true" counts as accepted.
								if (response.getString("success").equals(
										"true")) {
									Toast.makeText(CancelActivity.this,
											response.getString("msg"),
											Toast.LENGTH_LONG).show();
									// 申请成功
										Intent intent3 = new Intent();
										// The caller receives RESULT_OK with an empty Intent, then
										// this activity closes.
										setResult(Activity.RESULT_OK, intent3);
										// 关闭这个Activity
										finish();
								} else {
									Toast.makeText(CancelActivity.this,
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
								// The toast text is built from the status code alone;
								// errorResponse is not read.
								JSONObject json = HttpUrlClient
										.makeErrorJson(statusCode);
								Toast.makeText(CancelActivity.this,
										json.getString("msg"),
										Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								Global.errorLog(e);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// A failure whose body is not JSON is passed to the JSON variant with
							// a null body, so both failure kinds show the same status-code
							// message.
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}
					});

		} catch (Exception e) {
			// Errors while building the request are caught here, and the dialog is dismissed
			// before logging.
			dialog.dismiss();
			Global.errorLog(e);
		}
	}
}
