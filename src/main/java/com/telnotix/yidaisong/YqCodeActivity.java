/*
 * Lets a signed-in user submit the invitation code of the person who invited them. The submit
 * button trims the code, rejects an empty one, then posts it with the user's id from
 * UserObject.userJson while a loading dialog blocks the screen. The server's message is shown
 * whatever the outcome. On success the screen finishes with RESULT_OK, so the screen that opened
 * it can tell the code was accepted.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

/**
 * 个人信息-填写邀请人的邀请码
 */
public class YqCodeActivity extends Activity {
	private Context context;
	private EditText codeTxt;
	LoadingDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.yq_code);
		// Registered so the close-all call on logout also finishes this screen.
		CloseAllActivityUtil.getInstance().addActivity(this);
		((TextView) findViewById(R.id.common_second_top_left_txv)).setText("个人信息");
		((TextView) findViewById(R.id.common_second_top_center)).setText("邀请码");
		findViewById(R.id.common_second_top_left_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.scroll_right_out);
			}
		});
		codeTxt = (EditText) findViewById(R.id.yq_code_txt);
		findViewById(R.id.yq_code_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap sends a new request; nothing is loaded when the screen opens.
				initData();
			}
		});
	}

	// 提交邀请码
	private void initData() {
		// Failures before the request is sent, such as reading userId from userJson, are only
		// logged.
		try {
			String _code = codeTxt.getText().toString().trim();
			if (_code.isEmpty()) {
				Toast.makeText(context, "请输入邀请码！", Toast.LENGTH_LONG).show();
				return;
			}
			dialog = new LoadingDialog(context);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("userId", UserObject.userJson.getInt("userId"));
			params.put("invitetionCode", _code);
			HttpUrlClient.post("user!inviteCode.do", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					dialog.dismiss();
					try {
						// The server's msg is shown before the flag is checked, so its text
						// explains both acceptance and rejection.
						Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
						if (response.getString("success").equals("true")) {
							// RESULT_OK is set only when success is the text "true"; on any other
							// reply the screen stays open for another try.
							setResult(RESULT_OK);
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
						// Status 0 gives the network-failure text, and other codes give their own
						// messages.
						JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
						Toast.makeText(context, json.getString("msg"), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Global.errorLog(e);
					}
				}
			});
		} catch (Exception e) {
			Global.errorLog(e);
		}
	}
}
