/*
 * A delivery-order form: the sender is prefilled from the logged-in user, and pickup and drop-off
 * addresses with their coordinates come back from picker screens. Once both coordinates exist, a
 * walking route search fills in the distance in kilometres. Pressing submit first fetches a server
 * config through initBase. A notice in that config blocks ordering; otherwise initData validates
 * the form, posts the order and opens payment. The optional booking time comes from a dialog
 * bounded to the rest of today and tomorrow.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.valberen.zjdatetimeselector.JudgeDate;
import cn.valberen.zjdatetimeselector.ScreenInfo;
import cn.valberen.zjdatetimeselector.ZJDateTimeSelector;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.common.CloseAllActivityUtil;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class AddOrderActivity extends Activity {

	/**
	 * One request code is shared by all three pickers, so onActivityResult tells sender from
	 * receiver only by the result code they return.
	 */
	private static final int REQUESTCODE = 1;
	private ImageView leftImg;
	private TextView titleTxv,yysjv,glv;
	private Intent intent;
	private Bundle bl;
	LoadingDialog dialog,dialogBase;
	private EditText fhrncEt,userPhoneEt,shrncEt,shrphoneEt,wpgzEt,zysmEt,fhdzxqEt,shdzEt;
	private Button sh_addr,fa_addr,history_img,fkBtn;
	
	private LinearLayout yyqhll;
	/**
	 * orderSenderXy and orderReceiverXy are "longitude,latitude" strings from the pickers; they
	 * stay null until chosen, and both gate submission and the route search.
	 */
	private String orderSenderXy,orderReceiverXy,senderAddr,senderAddInforr;
	private RoutePlanSearch mSearch;
	private LatLng senderLatLng = null;
	private LatLng recverLatLng = null;
	/**
	 * Passed as activityId to the payment screen after an order is created.
	 */
	public static int ACTIVITY_LIST = 3;
	private Context context;
	private CheckBox checkBox2;
	/**
	 * 1 while the booking checkbox is ticked, 0 otherwise; sent as bespeakStatus.
	 */
	int bespeakStatus = 0;//是否预约
	/**
	 * Static, so the last config fetched by initBase is shared by every instance; it is null when
	 * the server returns no data.
	 */
	public static JSONObject baseData = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_order);
		// Registers with the shared activity registry so it can be closed together with the
		// others.
		CloseAllActivityUtil.getInstance().addActivity(this);
		context = this;
		intent = getIntent();
		initView();
		try {
			// A missing key in the user JSON is logged and leaves the sender fields empty rather
			// than failing the screen.
			fhrncEt.setText(UserObject.userJson.getString("userAlias"));
			userPhoneEt.setText(UserObject.userJson.getString("userPhone"));
		} catch (Exception e) {
			Global.errorLog(e);
		}
	}
	
	/**
	 * Binds the views and wires the listeners; it must run before anything reads the EditText or
	 * Button fields.
	 */
	public void initView() {
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
		titleTxv = (TextView) findViewById(R.id.common_top_center);
		titleTxv.setText("我要发货");
		leftImg = (ImageView) findViewById(R.id.common_top_left);
		leftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back(arg0);
			}
		});
		
		fhrncEt = (EditText) findViewById(R.id.add_order_alias);
		userPhoneEt = (EditText) findViewById(R.id.add_order_phone);
		fhdzxqEt = (EditText) findViewById(R.id.add_order_addrInfor);
		
		shrncEt = (EditText) findViewById(R.id.add_order_sh_alias);
		shrphoneEt = (EditText) findViewById(R.id.add_order_shphone);
		shdzEt = (EditText) findViewById(R.id.add_order_addrshInfor);
		
		wpgzEt = (EditText) findViewById(R.id.add_order_wpgz);
		zysmEt = (EditText) findViewById(R.id.add_order_aysmvInfor);
		
		yyqhll = (LinearLayout) findViewById(R.id.add_order_yu_yue_all);
		glv = (TextView) findViewById(R.id.left_glv);
		yysjv = (TextView) findViewById(R.id.add_order_yu_yue_time);
		
		fa_addr = (Button) findViewById(R.id.add_order_addr);
		
		// Prefills the pickup button only when the senderAddr field already holds text; the detail
		// field also needs senderAddInforr.
		if(senderAddr != null && !"".equals(senderAddr)){
			Log.i("senderAddr","senderAddr " + senderAddr);
			fa_addr.setText(senderAddr);
			
			if(!"".equals(senderAddInforr) && senderAddInforr !=null){
				fhdzxqEt.setText(Global.isNullData(senderAddInforr));
			}
		}
		
		fa_addr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(AddOrderActivity.this,AddressActivity.class);
				// type 0 asks for a pickup address and type 1 for a drop-off; the reply arrives in
				// onActivityResult.
				intent.putExtra("type",0);
				startActivityForResult(intent,REQUESTCODE);
			}
		});
		
		sh_addr = (Button) findViewById(R.id.add_order_shaddr);
		sh_addr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(AddOrderActivity.this,AddressActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent,REQUESTCODE);
			}
		});
		
		history_img = (Button) findViewById(R.id.history_img);
		history_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(AddOrderActivity.this,HistroryAdressActivity.class);
				it.putExtra("type", 0);
				startActivityForResult(it, REQUESTCODE);
			}
		});
		
		fkBtn = (Button) findViewById(R.id.fk_btn);
		fkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 基础配置返回后再判断是否可以下单
				initBase(new Runnable() {
					@Override
					public void run() {
						try {
							// A non-null baseCtx is shown as a long toast and replaces the order
							// attempt.
							if(baseData != null && !baseData.isNull("baseCtx")){
								Toast.makeText(AddOrderActivity.this, baseData.getString("baseCtx"), Toast.LENGTH_LONG).show();
							}else{
								initData();
							}
						} catch (Exception e) {
							Global.errorLog(e);
						}
					}
				});
			}
		});
		
		yysjv.setText("");
		
		// Ticking opens the time dialog. Cancelling that dialog or pressing back unticks the box,
		// and this listener then resets bespeakStatus to 0 and clears the time text.
		checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					choseCalendar(yysjv);
					bespeakStatus = 1;
				}else{
					bespeakStatus = 0;
					yysjv.setText("");
				}
              }

		});
	}

	
	/**
	 * Builds a date-time picker dialog and writes the chosen "yyyy-MM-dd HH:mm" value into txtView
	 * when confirmed.
	 */
	public void choseCalendar(final TextView txtView){
		final SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    final LayoutInflater inflater = LayoutInflater.from(this);
	    final Calendar calendar = Calendar.getInstance();
	    final View timepickerview = inflater.inflate(R.layout.datetimeselector,null);
	    ScreenInfo screenInfo = new ScreenInfo(this);
	    final ZJDateTimeSelector dateTimeSelector = new ZJDateTimeSelector(timepickerview,true);
	    @SuppressWarnings("deprecation")
		Date beginDate =calendar.getTime();
		// The selectable window runs from now to 23:59:59 tomorrow; opened at 10:15 on the 5th,
		// the latest choice is 23:59 on the 6th.
		calendar.add(Calendar.DATE,1);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
	    Date endDate   =calendar.getTime();
	    dateTimeSelector.setBeginDate(beginDate);
	    dateTimeSelector.setEndDate(endDate);
	    //根据屏幕分辨率设置时间控件的高度
	    dateTimeSelector.screenheight = screenInfo.getHeight();
	    String time = txtView.getText().toString();
		Log.i("time","choseCalendar " + time);
		
		// Existing text is only parsed when it matches the pattern; otherwise the picker starts at
		// the current moment.
		boolean isDate = JudgeDate.isDate(time, "yyyy-MM-dd HH:mm");
	  	  if (isDate) {
		  	  try {
				calendar.setTime(dateFormat.parse(time));
			  }catch (ParseException e) {
				Log.i("时间","choseCalendar " + e.getMessage());
			  }
	  	  }else{
	  	      dateTimeSelector.initDateTimePicker(new Date());
	  	  }
			    
	    final Dialog dialogTime= new AlertDialog.Builder(this)
		        .setTitle("预约时间")
		        .setView(timepickerview)
		        .setPositiveButton("确定",
		                new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                       txtView.setText(dateTimeSelector.getTime());
		                    }
		                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					//实现取消按钮点击事件
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkBox2.setChecked(false);
					}
				})
		        .show();     
		    // The back key is consumed here (returns true) so it closes the dialog and unticks the
		    // box instead of leaving the screen.
		    dialogTime.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
					    dialogTime.dismiss();
					    checkBox2.setChecked(false);
					    return true;
					}
					return false;
				}
			});
	  }
	
	/**
	 * Finishes with a slide-out animation; onBackPressed finishes without it.
	 */
	private void back(View v) {
		finish();
		overridePendingTransition(0, R.anim.scroll_right_out);
	}
	
	/**
	 * Reads every field, runs the checks in order, and only posts the order when all pass; the
	 * first failing check shows its toast and nothing is sent.
	 */
	public void initData(){
		try {
			String _orderSender = fhrncEt.getText().toString();
			String _orderSenderPhone = userPhoneEt.getText().toString();
			String _senderAddr = fa_addr.getText().toString();
			String _orderSenderAddrInfor = fhdzxqEt.getText().toString();
			// Picker address and typed detail are joined with no separator, e.g. "A Road" + "No.
			// 3" becomes "A RoadNo. 3".
			String _orderSenderAddr = _senderAddr + _orderSenderAddrInfor;
			
			
			String _orderRecver = shrncEt.getText().toString();
			String _orderRecverPhone = shrphoneEt.getText().toString();
			String _recverAddr = sh_addr.getText().toString();
			String _orderRecverInfor = shdzEt.getText().toString();
			String _orderRecverAddr = _recverAddr + _orderRecverInfor;
			
			String _orderGoodDis = glv.getText().toString();
			String _orderReckonPay = wpgzEt.getText().toString();
			String _goodMs = zysmEt.getText().toString();
			String bespeakTimes = yysjv.getText().toString();
			
			if (_orderSender.trim().isEmpty()) {
				Toast.makeText(this,"请输入昵称！", Toast.LENGTH_LONG).show();
			} else if (_orderSenderPhone.trim().isEmpty()) {
				Toast.makeText(this,"请输入手机号！", Toast.LENGTH_LONG).show();
			} else if (!Global.isMobileNO(_orderSenderPhone.trim())) {
				Toast.makeText(this,"手机号格式不正确！", Toast.LENGTH_LONG).show();
			} else if (_orderSenderAddr.trim().isEmpty() || orderSenderXy == null || "".equals(_orderSenderAddr.trim()) || (_senderAddr.trim().isEmpty() || "".equals(_senderAddr.trim()))) {
				Toast.makeText(this,"请选择发货地址！", Toast.LENGTH_LONG).show();
			} else if (_orderRecver.trim().isEmpty()) {
				Toast.makeText(this,"请输入收货人姓名！", Toast.LENGTH_LONG).show();
			} else if (_orderRecverPhone.trim().isEmpty()) {
				Toast.makeText(this,"请输入收货人手机号！", Toast.LENGTH_LONG).show();
			} else if (!Global.isMobileNO(_orderRecverPhone.trim())) {
				Toast.makeText(this,"收货人手机号格式不正确！", Toast.LENGTH_LONG).show();
			} else if (_orderRecverAddr.trim().isEmpty() || orderReceiverXy == null) {
				Toast.makeText(this,"请输入收货地址！", Toast.LENGTH_LONG).show();
			} else if (_orderGoodDis.trim().isEmpty() || "0".equals(_orderGoodDis.trim()) || "0.0".equals(_orderGoodDis.trim()) || Double.parseDouble(_orderGoodDis.trim()) == 0) {
				Toast.makeText(this,"物品距离计算错误！", Toast.LENGTH_LONG).show();
			} else if (_orderReckonPay.trim().isEmpty()) {
				Toast.makeText(this,"请输入物品估值！", Toast.LENGTH_LONG).show();
			} else if ("0".equals(_orderReckonPay.trim()) || "0.0".equals(_orderReckonPay.trim())) {
				Toast.makeText(this,"请正确输入物品估值！", Toast.LENGTH_LONG).show();
			} else if(Double.parseDouble(_orderReckonPay.trim()) > 5000){
				Toast.makeText(this,"物品估值不能大于5000元！", Toast.LENGTH_LONG).show();
			}else {
				// The loading dialog is modal and is dismissed in both response callbacks.
				dialog = new LoadingDialog(context);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				
				int userId = UserObject.userJson.getInt("userId");
				RequestParams params = new RequestParams();
				params.put("userId", userId);
				params.put("orderSender", _orderSender);
				params.put("orderSenderPhone", _orderSenderPhone);
				params.put("orderSenderAddrInfor", _orderSenderAddrInfor);
				params.put("orderSenderAddress",_senderAddr);
				params.put("orderSenderAddr", _orderSenderAddr);
				// Coordinates are sent exactly as the picker returned them, in
				// "longitude,latitude" form.
				params.put("orderSenderXy", orderSenderXy);
				
				params.put("orderRecver", _orderRecver);
				params.put("orderRecverPhone", _orderRecverPhone.trim());
				params.put("orderRecverAddr", _orderRecverAddr.trim());
				params.put("orderRecverXy", orderReceiverXy);
				
				params.put("orderGoodDis", _orderGoodDis);
				params.put("goodMs", _goodMs);
				params.put("orderReckonPay", _orderReckonPay);
				
				// The order code is derived from the user id by Global.getOutTradeNo.
				params.put("orderCode", Global.getOutTradeNo(userId));
				params.put("bespeakStatus",bespeakStatus);
				params.put("bespeakTimes",bespeakTimes);
				params.put("platform", "ANDROID");
				
				HttpUrlClient.post("order!addV2.do", params,new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						dialog.dismiss();
						try {
							// On success, obj carries the new order id as text; it is parsed to an
							// int for the payment screen, and a non-numeric value throws and is
							// only logged.
							if (response.getString("success").equals("true")) {
								String _orderId = response.getString("obj");
								Intent it = new Intent(AddOrderActivity.this,PayOrderActivity.class);
								Bundle bl = new Bundle();
								bl.putInt("orderId", Integer.parseInt(_orderId));
								bl.putInt("activityId", ACTIVITY_LIST);
								it.putExtras(bl);
								startActivity(it);
								// Finishing here removes the form from the back stack, so back
								// from payment does not return to it.
								finish();
							} else {
								Toast.makeText(AddOrderActivity.this,response.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Global.errorLog(e);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
						dialog.dismiss();
						try {
							// The toast text comes from HttpUrlClient.makeErrorJson for the HTTP
							// status, not from the server body.
							JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
							Toast.makeText(AddOrderActivity.this, json.getString("msg"),
									Toast.LENGTH_LONG).show();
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("resultCode","" + resultCode);
		if (requestCode == REQUESTCODE && data != null) {
			if (resultCode == 0) {
				Bundle bundle = data.getExtras();
				String senderAddr = bundle.getString("senderAddr");
				String senderAddInforr = bundle.getString("senderAddInforr");
				orderSenderXy = bundle.getString("orderSenderXy");
				
				fa_addr.setText(senderAddr);
				fhdzxqEt.setText(senderAddInforr);
				Log.i("bundle1", bundle.toString());
			}else if(resultCode == 1){
				Log.i("SHOUHUO", "onActivityResult ");
				Bundle bundle = data.getExtras();
				String senderAddr = bundle.getString("senderAddr");
				String senderAddInforr = bundle.getString("senderAddInforr");
				// Drop-off replies reuse the sender key names, so the drop-off coordinates are
				// read from "orderSenderXy".
				orderReceiverXy = bundle.getString("orderSenderXy");
				
				sh_addr.setText(senderAddr);
				shdzEt.setText(senderAddInforr);
				Log.i("bundle2", bundle.toString());
			}
			// Runs after every picker reply, so changing either address triggers a fresh distance
			// search once both are known.
			if (orderSenderXy != null && orderReceiverXy != null) {
				yyqhll.setVisibility(View.VISIBLE);
				String[] orderSenderArr = orderSenderXy.split(",");
				String[] orderReceiverArr = orderReceiverXy.split(",");
				Log.i("CC", "orderSenderArr " + orderSenderXy);
				Log.i("CC", "orderReceiverArr " + orderReceiverXy);
				if (orderSenderArr.length == 2 && orderReceiverArr.length == 2) {
					// The second part is latitude and the first is longitude: "116.40,39.90"
					// becomes LatLng(39.90, 116.40).
					senderLatLng = new LatLng(Double.valueOf(orderSenderArr[1]),Double.valueOf(orderSenderArr[0]));
					recverLatLng = new LatLng(Double.valueOf(orderReceiverArr[1]),Double.valueOf(orderReceiverArr[0]));

					// 初始化搜索模块，注册事件监听
					if (mSearch != null) {
						// The previous search instance is destroyed before a new one is made, so
						// only the latest listener is registered.
						mSearch.destroy();
					}
					mSearch = RoutePlanSearch.newInstance();
					OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
						@Override
						public void onGetWalkingRouteResult(WalkingRouteResult result) {
							if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
								
							}
							if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

							}
							if (result.error == SearchResult.ERRORNO.NO_ERROR) {
								// Takes the first route returned and reports its length in metres.
								WalkingRouteLine walkingRouteLine = result.getRouteLines().get(0);
								int distance = walkingRouteLine.getDistance();
								// Metres become kilometres by dividing by a double: 2350 m shows
								// as "2.35".
								glv.setText("" + distance/1000.);
							}
						}

						@Override
						public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
						}

						@Override
						public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
						}
					};
					mSearch.setOnGetRoutePlanResultListener(listener);

					if (senderLatLng != null && recverLatLng != null) {
						PlanNode stNode = PlanNode.withLocation(senderLatLng);
						PlanNode enNode = PlanNode.withLocation(recverLatLng);
						// Results arrive asynchronously in onGetWalkingRouteResult, which is the
						// only callback that updates the form.
						mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
					}
				}
			}
		}
	}

	/**
	 * 返回键点击
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	//隐藏Button
	public void displayBtn(Button btn){
		// INVISIBLE hides the button but keeps its space in the layout.
		btn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Posts to the config endpoint with no parameters, stores its data in baseData, then runs
	 * next. next runs only when success is "true"; a false flag or network failure shows a toast
	 * and stops there.
	 */
	private void initBase(final Runnable next) {
		try {
			dialogBase = new LoadingDialog(context);
			dialogBase.setCanceledOnTouchOutside(false);
			dialogBase.show();
			HttpUrlClient.post("order!loadWeb.do", null, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					dialogBase.dismiss();
					try {
						if (response.getString("success").equals("true")) {
							// A missing or null data field clears baseData, so a notice from an
							// earlier fetch cannot block a later order.
							if (response.isNull("data")) {
								baseData = null;
							} else {
								baseData = response.getJSONObject("data");
							}
							next.run();
						} else {
							Toast.makeText(AddOrderActivity.this,response.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Global.errorLog(e);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
					dialogBase.dismiss();
					try {
						JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
						Toast.makeText(AddOrderActivity.this,json.getString("msg"), Toast.LENGTH_LONG).show();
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
