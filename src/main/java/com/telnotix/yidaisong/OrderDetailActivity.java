/*
 * Shows one delivery order fetched from the server and, when opened from the shipping screen, lets
 * a logged-in user grab it. onCreate reads the order id and an origin code from the launching
 * intent and binds the views. initData then posts the id and fills every field from the returned
 * "obj" object, using the origin code to choose which sender details and whether the grab button
 * appear. A tap on the grab button first runs initBase, which refreshes the static baseData; the
 * code then shows its baseCtx message, sends the user to login, or asks for confirmation in qd
 * before posting the grab request.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
 * 配送订单-订单详情
 */
public class OrderDetailActivity extends Activity{

	private Bundle bl;
	private Intent intent;
	private Context context;
	private TextView parentTitle;//顶部title
	private TextView childTitle;
	private LinearLayout leftll;
	private int orderId;//订单id
	/**
	 * Origin code from the extras. 0 means the shipping screen: the screen shows the sender
	 * address only and the grab button works. Any other value shows both phone numbers and hides
	 * the button. The code also picks the back-label text.
	 */
	private int activityId;//来自哪个Activity
	private TextView orderSenderView;//发人
	private TextView fhrphoneView;//发人电话
	private TextView fhdzView;//发人地址
	private TextView orderRecverView;//收人
	private TextView shrphoneView;//收人电话
	private TextView shdzView;//收人地址
	private TextView gzView;//估算费用
	private TextView dsfyView;//代收费用
	private TextView dsjlView;//代收距离
	private TextView zysxView;//注意事项
	private TextView ddbhView;//订单编号
	private TextView fdsjView;//发单时间
	private TextView qhsjView;//取货时间
	private TextView sdsjView;//送达时间
	private TextView ddztView;//订单状态
	private TextView zfztView;//支付状态
	private ImageView yuImg;//预约图像
	private Button qdBtn;
	/**
	 * Static, so every instance shares it and it keeps the last value initBase loaded. It is null
	 * when the server sent no "data" object, and it is read only inside the callback that initBase
	 * runs.
	 */
	public static JSONObject baseData=null;
	/**
	 * Loading dialog for the initData and qd requests. Each of them assigns a new one here, and
	 * its response handlers dismiss it through this field.
	 */
	LoadingDialog dialog ;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		context = this;
		
		CloseAllActivityUtil.getInstance().addActivity(this);
		
		intent = getIntent();
		bl = intent.getExtras();
		// Both extras are read before initView because initView picks the title from activityId.
		// Bundle.getInt returns 0 for a missing key, so absent extras mean order 0 and the
		// shipping layout.
		orderId = bl.getInt("orderId");
		activityId=bl.getInt("activityId");
		
		initView();
		initData();
	}
	
	public void initView(){
		parentTitle = (TextView) findViewById(R.id.common_second_top_left_txv);
		// Title of the screen being returned to: 0 gives 我要发货, 1 gives 送货订单, and any other value
		// gives 发货订单.
		if(activityId==0){
		  parentTitle.setText("我要发货");
		}else if(activityId==1){
		  parentTitle.setText("送货订单");
		}else{
		  parentTitle.setText("发货订单");
		}
		
		childTitle = (TextView) findViewById(R.id.common_second_top_center);
		childTitle.setText("订单详情");
		
		leftll=(LinearLayout) findViewById(R.id.common_second_top_left_all);
		leftll.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				back(v);
			}
		});
		
		orderSenderView = (TextView) findViewById(R.id.order_detail_fa_ren);
		fhrphoneView = (TextView) findViewById(R.id.order_detail_fa_ren_phone);
		fhdzView = (TextView) findViewById(R.id.order_detail_fa_dz);
		orderRecverView = (TextView) findViewById(R.id.order_detail_txv);
		shrphoneView = (TextView) findViewById(R.id.order_detail_sh_ren_phone);
		shdzView = (TextView) findViewById(R.id.order_detail_sh_dz);
		gzView = (TextView) findViewById(R.id.order_detail_gz_value);
		dsfyView = (TextView) findViewById(R.id.order_detail_fr_value);
		dsjlView = (TextView) findViewById(R.id.order_detail_jl_value);
		zysxView = (TextView) findViewById(R.id.order_detail_zysx_value);
		ddbhView = (TextView) findViewById(R.id.order_detail_od_value);
		fdsjView = (TextView) findViewById(R.id.order_detail_fd_time_value);
		qhsjView = (TextView) findViewById(R.id.order_detail_qh_time_value);
		sdsjView = (TextView) findViewById(R.id.order_detail_sd_time_value);
		ddztView = (TextView) findViewById(R.id.order_detail_dd_status_value);
		zfztView = (TextView) findViewById(R.id.order_detail_zf_status_value);
		qdBtn = (Button) findViewById(R.id.order_detail_btn);
		yuImg = (ImageView) findViewById(R.id.order_detail_img_yuyue);
	}
	
	//返回页面
	private void back(View v) {
		finish();
		// The revealed screen has no enter animation and this one slides out to the right. The
		// call follows finish() so it applies to this closing transition.
		overridePendingTransition(0, R.anim.scroll_right_out);
	}

	
	public void initData(){
		dialog = new LoadingDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Only the order id is sent, under the key "oId".
		RequestParams params = new RequestParams();
		params.put("oId", orderId);
		HttpUrlClient.post("order!view.do", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The dialog is dismissed before parsing, so a JSON error caught below cannot
				// leave it on screen.
				dialog.dismiss();
				try {
					if(response.getString("success").equals("true")){
						JSONObject data = response.getJSONObject("obj");
						
						//根据不同则进来的Activity判断显示的地址信息
						if(activityId==0){
							fhrphoneView.setVisibility(View.INVISIBLE);
							shrphoneView.setVisibility(View.INVISIBLE);
							//发货地址
							fhdzView.setText(Global.isNullData((data.isNull("orderSenderAddress")?data.getString("orderSenderAddr"):data.getString("orderSenderAddress"))));
						}else{
							fhrphoneView.setVisibility(View.VISIBLE);
							shrphoneView.setVisibility(View.VISIBLE);
							//发货人电话和收货人电话
							fhrphoneView.setText(Global.isNullData(data.getString("orderSenderPhone")));
							shrphoneView.setText(Global.isNullData(data.getString("orderRecverPhone")));
							// The numbers are captured once here, so each row dials the value from
							// this response through callPhone.
							final String sender = data.getString("orderSenderPhone");
							final String recver = data.getString("orderRecverPhone");
							fhrphoneView.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									callPhone(sender);
								}
							});
							shrphoneView.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									callPhone(recver);
								}
							});
							//发货地址
							fhdzView.setText(Global.isNullData(data.isNull("orderSenderAddr")?"":data.getString("orderSenderAddr")));
						} 
						//配送信息
						orderSenderView.setText(Global.isNullData(data.isNull("orderSender")?"":data.getString("orderSender")));
						orderRecverView.setText(Global.isNullData(data.isNull("orderRecver")?"":data.getString("orderRecver")));
						
						//收货人地址
						shdzView.setText(Global.isNullData(data.isNull("orderRecverAddr")?"":data.getString("orderRecverAddr")));
						
						//费用和距离
						gzView.setText("¥ "+Global.isNullData(data.isNull("orderReckonPay")?"":data.getString("orderReckonPay")));
						dsfyView.setText("¥ "+Global.isNullData(data.isNull("orderPay")?"":data.getString("orderPay")));
						dsjlView.setText(Global.isNullData(data.isNull("orderGoodDis")?"":data.getString("orderGoodDis"))+"公里");
						
						//订单编码
						ddbhView.setText(Global.isNullData(data.isNull("orderCode")?"":data.getString("orderCode")));
						
						//订单时间
						//发单时间
						fdsjView.setText(Global.isNullData(data.isNull("orderTimes")?"":data.getString("orderTimes")));
						//取货时间
						qhsjView.setText(Global.isNullData(data.isNull("pickupTimes")?"":data.getString("pickupTimes")));
						//送达时间
						sdsjView.setText(Global.isNullData(data.isNull("orderRecvTimes")?"":data.getString("orderRecvTimes")));
						
						//订单状态，payStatus为2时显示未付款
						if(data.getInt("payStatus")!=2){
							if(data.getInt("orderStatus")==0){
								ddztView.setText("待接单");
							}else if(data.getInt("orderStatus")==1||data.getInt("orderStatus")==2){
								ddztView.setText("发货中");
							}else if(data.getInt("orderStatus")==3){
								ddztView.setText("已完成");
							}else if(data.getInt("orderStatus")==4){
								ddztView.setText("已作废");
							}else{
								ddztView.setText("接单取消");
							}
						}else{
							ddztView.setText("未付款");
						}
						 
						 //支付状态：payStatus 1 线上，0 线下（payType 0 发货人付，1 收货人付），其余未付款
						 String temp ="";
						 int _pt = data.getInt("payType");
						 if(data.getInt("payStatus")==1){
							 String _fkzt=Global.fkzt(data.getInt("orderPayStatus"));
							 temp = "线上-"+_fkzt;
						 }else if(data.getInt("payStatus")==0){
							 if (_pt == 0) {
								 temp = "线下-发货人付";
							 } else if (_pt == 1) {
								 temp = "线下-收货人付";
							 }
						 }else{
							 temp = "未付款";
						 }
						 zfztView.setText(temp);
						 //抢单
						 final int orderId=data.getInt("orderId");
						 final int userIdSend=data.getInt("userIdSend");
						 if(activityId==0){
							 qdBtn.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									 // 基础校验信息返回后再判断是否可以抢单
									 initBase(new Runnable() {
										 @Override
										 public void run() {
											 try{
												 // A non-null baseCtx blocks grabbing and is shown as
												 // a toast. Otherwise, if UserObject.userJson is null
												 // the user is sent to LoginActivity. Only a
												 // logged-in user reaches the confirmation in qd.
												 if(baseData!=null && !baseData.isNull("baseCtx")){
													 Toast.makeText(OrderDetailActivity.this, baseData.getString("baseCtx"), Toast.LENGTH_LONG).show();
												 }else{
													 if(UserObject.userJson==null){
														 Intent intent = new Intent();
														 intent.setClass(OrderDetailActivity.this, LoginActivity.class);
														 startActivity(intent);
													 }else{
														 qd(orderId,userIdSend);
													 }
												 }
											 }catch(Exception e){
												 Global.errorLog(e);
											 }
										 }
									 });
								}
							 });
						 }else{
							 // Other origins hide the button but keep its space, because INVISIBLE
							 // is used rather than GONE.
							 qdBtn.setVisibility(View.INVISIBLE);
						 }
						 
						 //注意事项和预约图标
						 if(data.isNull("bespeakTime")){
							 yuImg.setVisibility(View.INVISIBLE);
							 zysxView.setText(Global.isNullData(data.isNull("goodMs")?"":data.getString("goodMs")));
						 }else{
							 yuImg.setVisibility(View.VISIBLE);
							 zysxView.setText("预约取货："+Global.isNullData((data.isNull("bespeakTimes")?"":data.getString("bespeakTimes")))+Global.isNullData((data.isNull("goodMs")?"":data.getString("goodMs"))));
						 }
						 
					}else{
						// The server refused the request. Its msg is shown and the detail views
						// keep their layout defaults.
						Toast.makeText(OrderDetailActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
					}
				}catch(Exception e){
					Global.errorLog(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				dialog.dismiss();
				JSONObject json;
				try {
					// The toast text comes from HttpUrlClient.makeErrorJson for the HTTP status
					// code, not from errorResponse.
					json = HttpUrlClient.makeErrorJson(statusCode);
					Toast.makeText(OrderDetailActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
				}catch(Exception e){
					Global.errorLog(e);
				}
			}
			
		});
	}
	
	/**
	 * Asks for confirmation. On 确定 it reads userId from UserObject.userJson and posts userId,
	 * orderId and userIdSend to the grab endpoint; 取消 only closes the dialog. A refusal or an HTTP
	 * failure shows a toast and leaves the screen open.
	 */
	public void qd(final int orderId,final int userIdSend){
		Dialog installDialog = new   
                 AlertDialog.Builder(OrderDetailActivity.this)   
                .setTitle("提示")   
                .setMessage("您确定要抢单吗？")   
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {   
                     public void onClick(DialogInterface dialog1, int which) {   
                    	 try{
                    		 dialog = new LoadingDialog(context);
                    		 dialog.setCanceledOnTouchOutside(false);
                    		 dialog.show();
                    		 final int userId = UserObject.userJson.getInt("userId");
                    		 RequestParams params = new RequestParams();
                    		 params.put("userId", userId);
                    		 params.put("orderId", orderId);
                    		 params.put("userIdSend", userIdSend);
                    		 HttpUrlClient.post("orderRecord!insertV2.do", params, new JsonHttpResponseHandler() {
	                			@Override
	                			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					                dialog.dismiss();
	                				try {
	                					if(response.getString("success").equals("true")){
	                						Toast.makeText(OrderDetailActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
	                						Intent intent=new Intent();
	                						// The result is set before finish() so the launching
	                						// screen receives RESULT_OK with an empty intent.
	                						OrderDetailActivity.this.setResult(Activity.RESULT_OK, intent);
	                						OrderDetailActivity.this.finish();
	                					}else{
	                						Toast.makeText(OrderDetailActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
	                					}
	                				}catch(Exception e){
	                					Global.errorLog(e);
	                				}
	                			}
	                			
	                			@Override
	                			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	                				dialog.dismiss();
	                				try {
										JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
										Toast.makeText(OrderDetailActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
	                				}catch(Exception e){
	                					Global.errorLog(e);
	                				}
	                			}	
                    		 });
                    	 }catch(Exception e){
                    		 Global.errorLog(e);
                    	 }
                     }
                 })   
                 .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                      public void onClick(DialogInterface dialog, int which) {         
                      }   
                  })   
                 .create();//创建对话框
		installDialog.show();
		
	}
	
	/**
	 * ACTION_CALL places the call directly rather than opening the dialer, and Android requires
	 * the CALL_PHONE permission for it. The number is appended to "tel:" as given.
	 */
	public void callPhone(final String phonenum){
		Intent intent =  new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phonenum));
		startActivity(intent);
	}
	
	//加载基础校验信息
	private void initBase(final Runnable next) {
		try {
				 // This dialog is a local, so base loading does not replace the dialog field that
				 // initData and qd use.
				 final LoadingDialog dialog = new LoadingDialog(context);
				 dialog.setCanceledOnTouchOutside(false);
				 dialog.show();
				 // Posts with no parameters. When success is "true", it stores "data" into
				 // baseData, or null when "data" is absent, and then runs next on this callback.
				 // Any other reply or an HTTP failure only shows a toast, so next never runs and
				 // no grab is attempted.
				 HttpUrlClient.post("order!loadWeb.do", null, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						dialog.dismiss();
						try {
							if(response.getString("success").equals("true")){
								
								if(response.isNull("data")){
									baseData = null;
								}else{
									baseData = response.getJSONObject("data");
								}
								next.run();
							}else{
								Toast.makeText(OrderDetailActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
							}
						}catch(Exception e){
							Global.errorLog(e);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						dialog.dismiss();
						JSONObject json;
						try {
							json = HttpUrlClient.makeErrorJson(statusCode);
							Toast.makeText(OrderDetailActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
						}catch(Exception e){
							Global.errorLog(e);
						}
						
				}
			 });
			}
			catch(Exception e){
				Global.errorLog(e);
				
			}

	}
	
}
