/*
 * Lets a user reset a forgotten password by phone number in two server steps. The code button
 * checks the phone number, starts the countdown on that button and posts the number to request a
 * verification code. The update button checks phone, code, password and confirmation in turn, then
 * posts all three to set the new password. Both requests share the one LoadingDialog field, which
 * is shown before the post and dismissed in either callback, and both read the reply's "success"
 * field as the string "true". A successful reset opens LoginActivity and closes this screen.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class ForgetPwdActivity extends Activity {
	private TextView titleTxv;
	private ImageView leftImg;
	private Context context;
	private EditText userPhoneTxt;
	private EditText userCodeTxt;
	private EditText userPwdTxt;
	private EditText userConfirmPwdTxt;
	/**
	 * Replaced by a new dialog on each request; the response handlers dismiss whatever this field
	 * holds at the moment they run.
	 */
	LoadingDialog dialog;
	private Button codeBtn;
	private TimeCount time;
	private Button updateBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous listeners and each new LoadingDialog can get a Context without
		// writing ForgetPwdActivity.this.
		context=this;
		setContentView(R.layout.forget_pwd);
		CloseAllActivityUtil.getInstance().addActivity(this);
		// initView must run first so codeBtn is already found when TimeCount receives it; the
		// listeners set up there only read time when clicked, which happens after onCreate
		// returns.
		initView();
		// 倒计时，第一个参数为时长，第二个为间隔，这里设置为60秒，1秒
		time = new TimeCount(60000, 1000, codeBtn);
	}
	
	/**
	 * Binds the views and installs the back, code and update handlers; the handlers read the
	 * EditText fields at click time, so they use whatever is typed at that moment.
	 */
	public void initView(){
		titleTxv=(TextView)findViewById(R.id.common_top_center);
		titleTxv.setText("找回密码");
		leftImg=(ImageView)findViewById(R.id.common_top_left);
		leftImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
		userPhoneTxt=(EditText)findViewById(R.id.forget_pwd_sjh_right);
		userCodeTxt=(EditText)findViewById(R.id.forget_pwd_yzm_txt);
		userPwdTxt=(EditText)findViewById(R.id.forget_pwd_mm_txt);
		userConfirmPwdTxt=(EditText)findViewById(R.id.forget_pwd_qrmm_txt);
		codeBtn=(Button)findViewById(R.id.forgete_pwd_yzm_btn);
		codeBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String _userPhone=userPhoneTxt.getText().toString();
				// Empty is checked before format so an empty field gets its own message; either
				// failure returns before the countdown starts or any request is sent.
				if(_userPhone.isEmpty()){
					Toast.makeText(ForgetPwdActivity.this, "请输入手机号！", Toast.LENGTH_LONG).show();
					return;
				}else if(!Global.isMobileNO(_userPhone)){
					Toast.makeText(ForgetPwdActivity.this, "手机号格式不正确！", Toast.LENGTH_LONG).show();
					return;
				}
				// The countdown starts before the request is sent, so it runs whatever the server
				// replies.
				time.start();
				RequestParams params = new RequestParams();
				params.put("userPhone", _userPhone);
				dialog = new LoadingDialog(context);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				HttpUrlClient.post("user!sendCodeForgetPwd.do",params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						dialog.dismiss();
						try {
							// success arrives as a string; a missing key makes getString throw,
							// which lands in the catch and is only logged, with no toast.
							if(response.getString("success").equals("true")){
								Toast.makeText(ForgetPwdActivity.this, "验证码发送成功，请注意查收", Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(ForgetPwdActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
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
			    			// The shown message is built from the status code alone; errorResponse
			    			// is not read.
			    			JSONObject json=HttpUrlClient.makeErrorJson(statusCode);
			    			Toast.makeText(ForgetPwdActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
			    		} catch (Exception e) {
			    			Global.errorLog(e);
			    		} 
					}
				});
			}
		});
		updateBtn=(Button)findViewById(R.id.forget_btn);
		updateBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String _userPhone=userPhoneTxt.getText().toString();
				String _userCodeTxt=userCodeTxt.getText().toString();
				String _userPwdTxt=userPwdTxt.getText().toString();
				String _userConfirmPwdTxt=userConfirmPwdTxt.getText().toString();
				// Checks run in this order and stop at the first failure, e.g. a valid phone with
				// code "12345" stops at the code-format message and sends nothing.
				if(_userPhone.isEmpty()){
					Toast.makeText(ForgetPwdActivity.this, "请输入手机号！", Toast.LENGTH_LONG).show();
					return;
				}else if(!Global.isMobileNO(_userPhone)){
					Toast.makeText(ForgetPwdActivity.this, "手机号格式不正确！", Toast.LENGTH_LONG).show();
					return;
				}else if(_userCodeTxt.isEmpty()){
					Toast.makeText(ForgetPwdActivity.this, "请输入验证码！", Toast.LENGTH_LONG).show();
					return;
				}else if(_userCodeTxt.trim().length()!=6){
					Toast.makeText(ForgetPwdActivity.this, "验证码格式不正确！", Toast.LENGTH_LONG).show();
					return;
				}else if(_userPwdTxt.isEmpty()) {
					Toast.makeText(ForgetPwdActivity.this, "请输入密码！", Toast.LENGTH_LONG).show();
					return;
				}else if(_userPwdTxt.trim().length()<6||_userPwdTxt.trim().length()>16) {
					Toast.makeText(ForgetPwdActivity.this, "密码长度应在（6-15）之间！", Toast.LENGTH_LONG).show();
					return;
				}else if(_userConfirmPwdTxt.isEmpty()) {
					Toast.makeText(ForgetPwdActivity.this, "请输入确认密码！", Toast.LENGTH_LONG).show();
					return;
				}else if(!_userConfirmPwdTxt.equals(_userPwdTxt)) {
					Toast.makeText(ForgetPwdActivity.this, "两次输入的密码不一致！", Toast.LENGTH_LONG).show();
					return;
				}
				time.start();
				RequestParams params = new RequestParams();
				params.put("userPhone", _userPhone);
				params.put("newpassword", _userPwdTxt);
				params.put("code", _userCodeTxt);
				dialog = new LoadingDialog(context);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				HttpUrlClient.post("user!forgetPassword.do",params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						dialog.dismiss();
						try {
							if(response.getString("success").equals("true")){
								Toast.makeText(ForgetPwdActivity.this, "修改成功", Toast.LENGTH_LONG).show();
								// Starts LoginActivity, then finish removes this screen so going
								// back does not return to the reset form.
								startActivity(new Intent(ForgetPwdActivity.this, LoginActivity.class));
			                    finish();
							}else{
								Toast.makeText(ForgetPwdActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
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
			    			JSONObject json=HttpUrlClient.makeErrorJson(statusCode);
			    			Toast.makeText(ForgetPwdActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
			    		} catch (Exception e) {
			    			Global.errorLog(e);
			    		} 
					}
				});
			}
		});
	}
	
	/**
	 * overridePendingTransition is called right after finish so the closing transition uses no
	 * enter animation and the scroll_right_out exit animation.
	 */
	private void back(View v){
		this.finish();
		overridePendingTransition(0, R.anim.scroll_right_out);
	}
	
}
