/*
 * Lets a logged-in user change their password. initView wires the back area and the submit button,
 * and initData checks the three fields in order, then posts the user id with the trimmed old and
 * new passwords. On a success reply it blanks the stored password, closes every registered
 * activity and opens the login screen. A failure reply or an HTTP error only shows a message,
 * taken from the server or built from the status code.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * 个人信息修改密码
 */
public class UpdatePwdActivity extends Activity {

	/**
	 * Holds this activity so the loading dialog can be built inside initData.
	 */
	private Context context;
	private TextView parentTitle,childTitle;
	private Button updateBtn;
	private LinearLayout leftll;
	private EditText oldPwd,newPwd,confirmPwd;
	/**
	 * A new dialog is created for each submission and dismissed in both the success and failure
	 * callbacks.
	 */
	LoadingDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.update_pwd);
		// Registering here lets the success path's exit() close this screen along with the others.
		CloseAllActivityUtil.getInstance().addActivity(this);// 获取Activity进行关闭操作
		
		initView();
	}

	public void initView(){
		parentTitle = (TextView) findViewById(R.id.common_second_top_left_txv);
		parentTitle.setText("个人信息");
		childTitle = (TextView) findViewById(R.id.common_second_top_center);
		childTitle.setText("修改密码");
		leftll = (LinearLayout) findViewById(R.id.common_second_top_left_all);
		leftll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back(v);

			}
		});
		
		oldPwd = (EditText) findViewById(R.id.update_pwd_sjh_right);
		newPwd = (EditText) findViewById(R.id.update_pwd_mm_txt);
		confirmPwd = (EditText) findViewById(R.id.update_pwd_qrmm_txt);
		updateBtn = (Button) findViewById(R.id.update_btn);
		updateBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initData();
			}
		});
	}
	
	/**
	 * Returns RESULT_OK with an empty intent, so the caller gets the same code whether or not the
	 * password was changed.
	 */
	private void back(View v) {
		Intent intent = new Intent();
		// 设置结果返回值
		setResult(RESULT_OK, intent);
		// 关闭该Activity
		finish();
		// 切换效果：从左往右滑动
		overridePendingTransition(0, R.anim.scroll_right_out);
	}
	/**
	 * Checks stop at the first failure and show one toast; a request is made only when all pass.
	 * Emptiness is tested on the raw text and length on the trimmed text, so "   abc" passes the
	 * empty check but trims to 3 characters and is rejected. The confirmation is compared
	 * untrimmed with the untrimmed new password, while the trimmed value is what gets sent.
	 */
	private void initData(){
		try {
			String oldPwdstr = oldPwd.getText().toString();
			String newPwdstr = newPwd.getText().toString();
			String confirmPwdstr = confirmPwd.getText().toString();
			if(oldPwdstr.isEmpty()){
				Toast.makeText(UpdatePwdActivity.this, "请输入原密码！", Toast.LENGTH_LONG).show();
			}else if(newPwdstr.isEmpty()){
				Toast.makeText(UpdatePwdActivity.this, "请输入新密码！", Toast.LENGTH_LONG).show();
			}else if(newPwdstr.trim().length()<6||newPwdstr.trim().length()>16){
				Toast.makeText(UpdatePwdActivity.this, "新密码长度应在（6-15）之间！", Toast.LENGTH_LONG).show();
			}
			else if(confirmPwdstr.isEmpty()){
				Toast.makeText(UpdatePwdActivity.this, "请输入确认密码！", Toast.LENGTH_LONG).show();
			}else if(!confirmPwdstr.equals(newPwdstr)){
				Toast.makeText(UpdatePwdActivity.this, "两次密码输入不一致！", Toast.LENGTH_LONG).show();
			}else{
				dialog = new LoadingDialog(context);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				RequestParams params = new RequestParams();
				params.put("userId", UserObject.userJson.getInt("userId"));
				params.put("oldPassword", oldPwdstr.trim());
				params.put("newPass", newPwdstr.trim());
				HttpUrlClient.post("user!modifyPass.do", params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						dialog.dismiss();
						try {
							// getString turns a JSON boolean true into "true" as well, so either
							// form of the success field matches.
							if(response.getString("success").equals("true")){
								// The saved password under "userPass" is blanked before the
								// session is torn down.
								setNullPwd();
								Toast.makeText(UpdatePwdActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
								// exit() runs before LoginActivity is started, so the login screen
								// opened next is not among the activities it closes.
								CloseAllActivityUtil.getInstance().exit();
								Intent intent = new Intent();
								intent.setClass(UpdatePwdActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.scroll_in,
										R.anim.scroll_out);
							}else{
								Toast.makeText(UpdatePwdActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Global.errorLog(e);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						dialog.dismiss();
						try {
						 // The message comes from makeErrorJson for the status code, not from
						 // errorResponse.
						 JSONObject backJson = HttpUrlClient.makeErrorJson(statusCode);
			       	     Toast.makeText(UpdatePwdActivity.this, backJson.getString("msg"), Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Global.errorLog(e);
						}
					}
				});
			}
		} catch (Exception e) {
			Global.errorLog(e);
		}
	}
	/**
	 * Writes an empty string rather than removing the key; commit() writes synchronously.
	 */
	private void setNullPwd(){
		SharedPreferences devicedata = getSharedPreferences("config", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editorsf = devicedata.edit();
		editorsf.putString("userPass", "");
		editorsf.commit();
	}
}
