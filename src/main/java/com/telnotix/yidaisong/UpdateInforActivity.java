/*
 * Edits the user's nickname and sex: the form is prefilled from UserObject.userJson, and the
 * update button posts both values to the server. ncEdit and _userAlisa are bound to the same view
 * id, so the prefilled nickname is the text read on submit. A successful update shows the server's
 * message and closes with RESULT_OK. Any other response or a failed request stays on the screen
 * with a message.
 */
package com.telnotix.yidaisong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class UpdateInforActivity extends Activity {
	private TextView parentTitle, childTitle;
	private LinearLayout leftll;
	private EditText _userAlisa, ncEdit;
	private Button updateBtn;
	private RadioButton mRadio, fmRadio;
	private RadioGroup radioGroup;
	private Context context;
	LoadingDialog dialog;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.update_infor);
		CloseAllActivityUtil.getInstance().addActivity(UpdateInforActivity.this);
		initView();
	}


	// 界面初始化
	@SuppressLint("NewApi")
	public void initView() {
		// 标题设置
		parentTitle = (TextView) findViewById(R.id.common_second_top_left_txv);
		parentTitle.setText("个人信息");
		childTitle = (TextView) findViewById(R.id.common_second_top_center);
		childTitle.setText("编辑个人资料");
		leftll = (LinearLayout) findViewById(R.id.common_second_top_left_all);
		leftll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back(arg0);
			}
		});
		// 自身信息
		radioGroup = (RadioGroup) findViewById(R.id.update_infor_xb_right);
		mRadio = (RadioButton) findViewById(R.id.male);
		fmRadio = (RadioButton) findViewById(R.id.female);
		//设置默认值
		_userAlisa = (EditText)findViewById(R.id.update_infor_nc_txt);
		
		try{
			
			// A userSexValue of 0 checks male and any other value checks female; if the key is
			// missing the exception skips the nickname prefill as well.
			if(UserObject.userJson.getInt("userSexValue")==0){
				mRadio.setChecked(true);
			}else{
				fmRadio.setChecked(true);
			}
			if(!UserObject.userJson.isNull("userAlias"))
				_userAlisa.setText(UserObject.userJson.getString("userAlias"));
			
		}catch(Exception e){
			Global.errorLog(e);
		}
		// Same view as _userAlisa, so edits to the prefilled nickname are what initData reads.
		ncEdit = (EditText) findViewById(R.id.update_infor_nc_txt);
		updateBtn = (Button) findViewById(R.id.update_btn);
		updateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initData();
			}
		});

	}

	// 点击返回键所关联的方法
	private void back(View v) {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(0, R.anim.scroll_right_out);
	}

	// 提交修改的个人信息
	private void initData() {
		try {

			String _nc = ncEdit.getText().toString();

			// The limit applies after trimming: 20 characters pass, 21 fail, and an empty nickname
			// is accepted.
			if (_nc.trim().length() > 20) {
				Toast.makeText(UpdateInforActivity.this, "昵称的的长度不符合要求！", Toast.LENGTH_LONG).show();
			} else {
				RequestParams params = new RequestParams();
				params.put("userId", UserObject.userJson.getInt("userId"));
				params.put("userAlias", _nc.trim());
				// Sex is sent as 0 only when male is checked; otherwise, including when neither
				// button is checked, it is sent as 1.
				if (mRadio.isChecked()) {
					params.put("userSexValue", 0);
				} else {
					params.put("userSexValue", 1);
				}
				dialog = new LoadingDialog(context);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				// 修改个人信息
				HttpUrlClient.post("user!updatedUserInfor.do", params, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								dialog.dismiss();
								try {
									if (response.getString("success").equals(
											"true")) {

										Toast.makeText(UpdateInforActivity.this,
												response.getString("msg"),
												Toast.LENGTH_SHORT).show();
										Intent intent = new Intent();
										setResult(RESULT_OK, intent);
										finish();
									} else {
										Toast.makeText(UpdateInforActivity.this,
												response.getString("msg"),
												Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									Global.errorLog( e);
								}
							}

							// The message comes from the status code alone via makeErrorJson; the
							// error body is not read.
							public void onFailure(int statusCode,
												  Header[] headers, Throwable throwable,
												  JSONObject errorResponse) {
								dialog.dismiss();
								try {

									JSONObject json = HttpUrlClient
											.makeErrorJson(statusCode);
									Toast.makeText(UpdateInforActivity.this,
											json.getString("msg"),
											Toast.LENGTH_LONG).show();
								} catch (Exception e) {
									Global.errorLog( e);

								}

							}

							// Reached when the response body is not JSON. The cast selects the
							// JSONObject overload above, so this call does not call itself again.
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								onFailure(statusCode, headers, throwable, (JSONObject) null);
							}
						});
			}
		}catch (Exception e) {
			Global.errorLog( e);
		}
	}
}
