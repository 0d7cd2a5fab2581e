/*
 * Registers a new account by phone number, SMS code and password, on the same screen layout used
 * for password recovery. The code button checks the phone, locks itself for sixty seconds through
 * TimeCount and asks the server for a code. The register button checks all fields and submits
 * them. Both requests go through one post method, which shows a blocking loading dialog and tells
 * the two replies apart by the action string; a successful registration closes the screen.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotix.yidaisong.common.CloseAllActivityUtil;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.telnotix.yidaisong.common.TimeCount;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 注册：手机号、验证码、密码，表单与找回密码相同
 */
public class RegisterActivity extends Activity {
	private Context context;
	private EditText userPhoneTxt;
	private EditText userCodeTxt;
	private EditText userPwdTxt;
	private EditText userConfirmPwdTxt;
	/**
	 * Replaced on every post call; the callbacks dismiss whichever dialog was shown last.
	 */
	LoadingDialog dialog;
	private Button codeBtn;
	private TimeCount time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.forget_pwd);
		// Registered so the close-all call on logout also finishes this screen.
		CloseAllActivityUtil.getInstance().addActivity(this);
		// initView must run before the countdown is built, because TimeCount is given codeBtn,
		// which initView looks up.
		initView();
		// 倒计时60秒，间隔1秒
		time = new TimeCount(60000, 1000, codeBtn);
	}

	public void initView() {
		((TextView) findViewById(R.id.common_top_center)).setText("注册");
		((ImageView) findViewById(R.id.common_top_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// No enter animation; the closing screen slides out to the right.
				overridePendingTransition(0, R.anim.scroll_right_out);
			}
		});
		userPhoneTxt = (EditText) findViewById(R.id.forget_pwd_sjh_right);
		userCodeTxt = (EditText) findViewById(R.id.forget_pwd_yzm_txt);
		userPwdTxt = (EditText) findViewById(R.id.forget_pwd_mm_txt);
		userConfirmPwdTxt = (EditText) findViewById(R.id.forget_pwd_qrmm_txt);
		codeBtn = (Button) findViewById(R.id.forgete_pwd_yzm_btn);
		codeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String _userPhone = userPhoneTxt.getText().toString();
				if (!checkPhone(_userPhone)) {
					return;
				}
				// The countdown starts before the request is sent, so the button stays locked even
				// if the request fails.
				time.start();
				RequestParams params = new RequestParams();
				params.put("userPhone", _userPhone);
				// Only the phone number is sent; post shows the code-sent toast when the server
				// reports success.
				post("user!sendCodeRegister.do", params);
			}
		});
		Button registerBtn = (Button) findViewById(R.id.forget_btn);
		registerBtn.setText("注册");
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String _userPhone = userPhoneTxt.getText().toString();
				String _userCodeTxt = userCodeTxt.getText().toString().trim();
				String _userPwdTxt = userPwdTxt.getText().toString();
				// Checks run in order and stop at the first failure, so each tap shows at most one
				// toast, and nothing is sent unless every check passes.
				if (!checkPhone(_userPhone)) {
					return;
				} else if (_userCodeTxt.isEmpty()) {
					Toast.makeText(context, "请输入验证码！", Toast.LENGTH_LONG).show();
				} else if (_userPwdTxt.trim().length() < 6 || _userPwdTxt.trim().length() > 16) {
					Toast.makeText(context, "密码长度应在（6-15）之间！", Toast.LENGTH_LONG).show();
				} else if (!userConfirmPwdTxt.getText().toString().equals(_userPwdTxt)) {
					Toast.makeText(context, "两次输入的密码不一致！", Toast.LENGTH_LONG).show();
				} else {
					RequestParams params = new RequestParams();
					params.put("userPhone", _userPhone);
					params.put("userLoginPswd", _userPwdTxt);
					params.put("code", _userCodeTxt);
					post("user!register.do", params);
				}
			}
		});
	}

	/**
	 * Shows a toast naming the problem, either empty or badly formed, and returns false; returns
	 * true only for a number that Global.isMobileNO accepts.
	 */
	private boolean checkPhone(String phone) {
		if (phone.isEmpty()) {
			Toast.makeText(context, "请输入手机号！", Toast.LENGTH_LONG).show();
		} else if (!Global.isMobileNO(phone)) {
			Toast.makeText(context, "手机号格式不正确！", Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}

	// 发送验证码与注册共用的请求
	private void post(final String action, RequestParams params) {
		// Each request gets a new dialog that an outside touch cannot close; both callbacks
		// dismiss it.
		dialog = new LoadingDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		HttpUrlClient.post(action, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				dialog.dismiss();
				try {
					// The success flag is compared as the text "true"; a reply without a success
					// or msg key makes getString throw, which is caught and only logged.
					if (!response.getString("success").equals("true")) {
						Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
					} else if (action.equals("user!register.do")) {
						Toast.makeText(context, "注册成功", Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(context, "验证码发送成功，请注意查收", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Global.errorLog(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				dialog.dismiss();
				try {
					// The status code becomes a user message; status 0 gives the network-failure
					// text.
					JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
					Toast.makeText(context, json.getString("msg"), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Global.errorLog(e);
				}
			}
		});
	}
}
