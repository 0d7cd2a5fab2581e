/*
 * Shows the signed-in user's account page. onCreate binds the views and click handlers, then posts
 * the stored user id to the server and fills in the balances, phone, activation state and
 * invite-code entry from the reply. Each menu row opens another screen for a result, and when
 * request codes 1 to 4 come back with RESULT_OK, initData runs again to refresh the figures. The
 * exit button asks for confirmation, posts a logout request, resets the speech state held in
 * LoadData, clears UserObject.userJson and opens LoginActivity.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.application.LocationApplication;
import com.telnotix.yidaisong.common.CloseAllActivityUtil;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadData;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class MyselfInforActivity extends Activity {
	private RelativeLayout zhjh_btn;
	/**
	 * Loading dialog shared by initData and its response callbacks; each initData call replaces it
	 * with a new one.
	 */
	LoadingDialog dialog;
	private LinearLayout xgmm_btn;
	private LinearLayout yhjll;
	private LinearLayout showll;
	private TextView parentTitle;
	private LinearLayout leftll;
	private LinearLayout bjgrzl_btn;
	private TextView childTitle;
	private LinearLayout yqm_btn;
	private Context context;
	private TextView zhjrTxv;
	private TextView kyjrTxv;
	private TextView hykjrTxv;
	private TextView zhjhTxv;
	private LinearLayout yqmll;
	private Button exitBtn;
	private TextView phoneTxv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be set before initData, because the LoadingDialog is built from this context.
		context = this;
		
		setContentView(R.layout.my_self);
		// Must run before initData: showll is bound only here, and the success handler in initData
		// uses it.
		initView();
		initData();
		
	}
	
	public void initView() {
		
		parentTitle = (TextView) findViewById(R.id.common_second_top_left_txv);
		parentTitle.setText("个人中心");
		childTitle = (TextView) findViewById(R.id.common_second_top_center);
		childTitle.setText("个人信息");
		zhjrTxv = (TextView) findViewById(R.id.gr_top_right);
		kyjrTxv = (TextView) findViewById(R.id.kyje_right);
		hykjrTxv = (TextView) findViewById(R.id.hykje_right);
		phoneTxv = (TextView) findViewById(R.id.phone_right);
		zhjhTxv = (TextView) findViewById(R.id.zhjh_top_right);
		yqmll=(LinearLayout)findViewById(R.id.self_infor_ysm_all);
		exitBtn = (Button)findViewById(R.id.exit_btn);
		yhjll=(LinearLayout)findViewById(R.id.self_infor_yhj_all);
		showll = (LinearLayout)findViewById(R.id.grxx_second);
		leftll=(LinearLayout)findViewById(R.id.common_second_top_left_all);
		leftll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				back(arg0);
			}
		});
		
		//修改密码点击事件
		xgmm_btn=(LinearLayout)findViewById(R.id.xgmm_six);
		xgmm_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
		        intent.setClass(MyselfInforActivity.this, UpdatePwdActivity.class);           
		        startActivityForResult(intent,2);
			}
		});
		
		
		bjgrzl_btn=(LinearLayout)findViewById(R.id.bjgrzl_seven);
		bjgrzl_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
		        intent.setClass(MyselfInforActivity.this, UpdateInforActivity.class);           
		        startActivityForResult(intent,3);
			}
		});
		
		// Same view id as yqmll, so when initData hides or shows the invite-code entry, it hides
		// or shows this clickable row too.
		yqm_btn=(LinearLayout)findViewById(R.id.self_infor_ysm_all);
		yqm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
		        intent.setClass(MyselfInforActivity.this, YqCodeActivity.class);           
		        startActivityForResult(intent,4);
			}
		});
		
		// Request code 5 is not in the refresh set in onActivityResult, so returning from the
		// coupon list does not reload the data.
		yhjll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
		        intent.setClass(MyselfInforActivity.this, CouponsListActivity.class);           
		        startActivityForResult(intent,5);
			}
		});
		
		
		//点击退出程序
		exitBtn=(Button)findViewById(R.id.exit_btn);
		exitBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Only the positive button sends the logout request; the negative button just
				// closes the dialog.
				Dialog installDialog = new AlertDialog.Builder(
						MyselfInforActivity.this).setTitle("消息确认")
						.setMessage("您确定退出易代送？") 
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() { 
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										HttpUrlClient.post("login!out.do", null, new JsonHttpResponseHandler(){
											@Override
											public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
												try {
													
													// The speech reset runs before the logout reply is
													// checked, so speech is stopped even when the server
													// reports failure. The listening flag is only
													// cleared when a synthesizer exists.
													if(LoadData.mSpeechSynthesizer != null){
														LoadData.mSpeechSynthesizer.stop();
														LoadData.isSpeaking = false;
														// Removing the list from itself empties the queued
														// voice items.
														LoadData.voiceList.removeAll(LoadData.voiceList);
														LocationApplication.isLISTENING = false;
													}
													
													// The success flag is compared as the string "true";
													// any other value shows a toast and leaves the user
													// signed in.
													if(response.getString("success").equals("true")){
														// All tracked activities are closed and the user
														// data is cleared before LoginActivity starts, so
														// the new login screen is the one left open.
														CloseAllActivityUtil.getInstance().exit();
														UserObject.userJson = null;
														Intent intent = new Intent();
												        intent.setClass(MyselfInforActivity.this, LoginActivity.class);
												        MyselfInforActivity.this.startActivity(intent);
														MyselfInforActivity.this.finish();
														MyselfInforActivity.this.overridePendingTransition(R.anim.scroll_in,R.anim.scroll_out);
													}else{
														Toast.makeText(MyselfInforActivity.this,"退出当前登录用户失败", Toast.LENGTH_LONG).show();
													}
												} catch (Exception e) {
													Global.errorLog(e);
												}
											}
											
											@Override
											public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
												try {
													// The message shown is built from the HTTP status
													// code, not from errorResponse.
													JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
													Toast.makeText(MyselfInforActivity.this,json.getString("msg"), Toast.LENGTH_LONG).show();
												} catch (Exception e) {
													Global.errorLog(e);
												}
											}
										});
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								}).create();
						installDialog.show();
			}
		});
	}
	
	//点击左上角返回上一页
	private void back(View vi) {
		MyselfInforActivity.this.finish();
		overridePendingTransition(0,R.anim.scroll_right_out);
	}
	
	/**
	 * 初始化界面数据
	 */
	private void initData() {
		
		try {
			
			//创建并显示等待页面
			dialog = new LoadingDialog(context);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			
			//创建请求参数
			RequestParams requestParams = new RequestParams();
			
			//获取当前登录用户ID
			int userId = UserObject.userJson.getInt("userId");
			
			//将当前登录用户ID放入请求参数
			requestParams.put("userId",userId);
			
			//http请求服务端
			HttpUrlClient.post("order!getTymoney.do", requestParams, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					//移除等待菊花
					dialog.dismiss();
					try {
						//根据状态判断是否链接成功后，获取用户余额以及用户余额总订单价格
						if(response.getString("success").equals("true")){
							//取出响应数据
							JSONObject json = response.getJSONObject("data");
							
							//获取账户余额
							JSONObject userjson = json.getJSONObject("user");
							
							//获取总订单价格
							JSONObject resMap1 = json.getJSONObject("resMap1");
							
							//重置UserObject里面的值
							UserObject.userJson = userjson;
							
							//判断账户余额是否null
							double moneyInt = 0.0;
							// A missing or null userMoney counts as 0.0. A non-numeric string
							// throws and jumps to the catch, so none of the views below are
							// updated.
							if(!userjson.isNull("userMoney")){
								String kymoney = userjson.getString("userMoney");
								moneyInt = Double.parseDouble(kymoney);
							}
							
							//判断总订单金额
							double resInt = 0.0;
							if(!resMap1.isNull("ALLMONEY")){
								String ressucc = resMap1.getString("ALLMONEY");
								resInt = Double.parseDouble(ressucc);
							}
							
							//动态初始化各项数据
							zhjrTxv = (TextView) findViewById(R.id.gr_top_right);
							kyjrTxv = (TextView) findViewById(R.id.kyje_right);
							hykjrTxv = (TextView) findViewById(R.id.hykje_right);
							phoneTxv = (TextView) findViewById(R.id.phone_right);
							zhjhTxv = (TextView) findViewById(R.id.zhjh_top_right);
							yqmll=(LinearLayout)findViewById(R.id.self_infor_ysm_all);
							
							//根据用户配送类型决定是否显示可用余额
							if(UserObject.userJson.getInt("deliveryType") != 1){
								showll.setVisibility(View.VISIBLE);
								//判断剩余金额，本金减去订单金额就是可用余额
								DecimalFormat df = new DecimalFormat("######0.00");
								// Available balance is userMoney minus ALLMONEY. For example,
								// 120.5 - 30 shows "90.50", and 20 - 25 shows "-5.00". The pattern
								// keeps at least one integer digit, so 0.5 shows "0.50".
								double _money = moneyInt - resInt;
								kyjrTxv.setText(df.format(_money));
							}
							
							
							//显示账户余额、会员卡金额和手机号
							zhjrTxv.setText(userjson.getString("userMoney"));
							hykjrTxv.setText(userjson.getString("specialMoney"));
							phoneTxv.setText(userjson.getString("userPhone"));
							// Clears any listener left by an earlier load. After a refresh, only
							// statuses 0 and 4 attach a new one that opens the activation screen.
							findViewById(R.id.zhjhall).setOnClickListener(null);
							// Statuses 0, 1, 2 and 4 each set a label; any other value leaves the
							// text as it was.
							if(userjson.getInt("userActive") == 0){
								zhjhTxv.setText("未激活");
								//点击激活跳转激活界面
								activeUserInfor();
							}
							if(userjson.getInt("userActive") == 1){
								zhjhTxv.setText("激活中");
							}
							if(userjson.getInt("userActive") == 2){
								zhjhTxv.setText("已激活");
							}
							if(userjson.getInt("userActive") == 4){
								zhjhTxv.setText("激活失败");
								activeUserInfor();
							}
							
							//判断用户邀请码状态
							if(userjson.getInt("inviteStatus") == 0){
								//如果邀请码状态未被激活，则显示邀请码入口
								yqmll.setVisibility(View.VISIBLE);
							}else{
								yqmll.setVisibility(View.GONE);
							}
						}else{
							// The server's own msg is shown when success is not "true".
							Toast.makeText(MyselfInforActivity.this,response.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Global.errorLog(e);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					//移除等待菊花
					dialog.dismiss();
					
					try {
						//根据状态码获取信息信息
						JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
						Toast.makeText(MyselfInforActivity.this,json.getString("msg"), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Global.errorLog(e);
					}
				}
			});
		} catch (Exception e) {
			dialog.dismiss();
			Global.errorLog(e);
		}
	}
	

//	激活用户信息
	private void activeUserInfor(){
		zhjh_btn=(RelativeLayout)findViewById(R.id.zhjhall);
		zhjh_btn.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MyselfInforActivity.this, UserActiveActivity.class);
				// Request code 1 is in the refresh set, so a RESULT_OK from activation reloads the
				// account data and the activation label.
				startActivityForResult(intent, 1);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, and codes outside 1 to 4 such as the coupon list's 5, leave the shown
		// data unchanged.
		if(resultCode==RESULT_OK&&(requestCode==1||requestCode==2||requestCode==3||requestCode==4)){
			initData();
		}
	}
}
