/*
 * Shows the detail of one bill. The bill id comes from the launching intent's extras; onCreate
 * binds the views, then posts that id to "userBill!view.do" while a loading dialog is shown. The
 * JSON callback fills the text views from the returned "bill" object, or shows the server's
 * message. A failed request shows a message built from the HTTP status code instead.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotix.yidaisong.common.CloseAllActivityUtil;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class MyBillDetailActivity extends Activity {

	private Context context;//上下文
	private Intent intent;//意图
	private Bundle bl;//Bundle数据
	private LinearLayout leftll;//返回按钮
	private TextView childTitle,parentTitle;//二级标题，一级标题
	private int billId;//账单id
	LoadingDialog dialog;//加载框
	/**
	 * These value views are written only by the success callback in initData; until a reply
	 * arrives they keep what the layout gives them.
	 */
	private TextView billStyleView,billNumView,jyhView,czsjView,mchbzView,jyztView,fksjView,zqView,zhView,hykjyqView,hykjyhView,ddhView,yyview;
	private LinearLayout ddhll;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bill_detail);
		context=this;
		CloseAllActivityUtil.getInstance().addActivity(this);//把activity加入管理类中
		intent=getIntent();
		bl=intent.getExtras();
		// Bundle.getInt gives 0 when the key is absent, so a missing id is still posted, as 0.
		billId=bl.getInt("billId");
		// Order matters here: the request callbacks in initData write into the view fields that
		// initView assigns.
		initView();
		initData();
		
	}
	public void initView(){
		parentTitle=(TextView) findViewById(R.id.common_second_top_left_txv);
		parentTitle.setText("账单信息");
		childTitle=(TextView) findViewById(R.id.common_second_top_center);
		childTitle.setText("账单详情");
		leftll=(LinearLayout) findViewById(R.id.common_second_top_left_all);
		leftll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				back(arg0);				
			}
		});
		billStyleView=(TextView) findViewById(R.id.my_bill_detail_bill_style);
		billNumView=(TextView) findViewById(R.id.my_bill_detail_bill_num);
		jyhView=(TextView) findViewById(R.id.my_bill_detail_bill_jyx_right);
		czsjView=(TextView) findViewById(R.id.my_bill_detail_bill_czsj_right);
		mchbzView=(TextView) findViewById(R.id.my_bill_detail_bill_mchbz_right);
		jyztView=(TextView) findViewById(R.id.my_bill_detail_bill_jyzt_right);
		fksjView=(TextView) findViewById(R.id.my_bill_detail_bill_fksj_right);
		yyview=(TextView) findViewById(R.id.my_bill_detail_bill_yy_right);
		zqView=(TextView) findViewById(R.id.my_bill_detail_bill_zq_right);
		zhView=(TextView) findViewById(R.id.my_bill_detail_bill_zh_right);
		hykjyqView=(TextView) findViewById(R.id.my_bill_detail_bill_hykjyq_right);
		hykjyhView=(TextView) findViewById(R.id.my_bill_detail_bill_hykjyh_right);
		ddhView=(TextView) findViewById(R.id.my_bill_detail_bill_ddh_right);
		ddhll=(LinearLayout) findViewById(R.id.my_bill_detail_ddh_index);
		
	}
	/**
	 * Closes this screen and plays the slide-out animation as its exit, with no enter animation
	 * for the screen beneath.
	 */
	private void back(View v) {		
		finish();
		overridePendingTransition(0, R.anim.scroll_right_out);
	}
	public void initData(){
		dialog=new LoadingDialog(context);
		// Touching outside cannot close the dialog; both callbacks dismiss it, so it stays up
		// until the request ends.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RequestParams params=new RequestParams();
		params.put("billId",billId);
		HttpUrlClient.post("userBill!view.do", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				dialog.dismiss();
				try{
					// The flag is read as a string, so a JSON boolean true also matches, because
					// getString turns it into "true".
					if(response.getString("success").equals("true")){
						JSONObject bill=response.getJSONObject("data").getJSONObject("bill");
						billStyleView.setText(Global.zflx(bill.getString("billStyle")));
						// Absent or JSON-null fields become "" before Global.isNullData, since
						// getString would throw on an absent key and return the text "null" for a
						// JSON null.
						billNumView.setText(Global.isNullData(bill.isNull("billNum")?"":bill.getString("billNum")));
						jyhView.setText(Global.isNullData(bill.isNull("billCode")?"":bill.getString("billCode")));
						czsjView.setText(Global.isNullData(bill.isNull("billTimes")?"":bill.getString("billTimes")));
						mchbzView.setText(Global.isNullData(bill.isNull("billName")?"":bill.getString("billName")));
						// getInt throws if billStatus is missing or not numeric; the catch below
						// then logs the error and the remaining views keep their earlier text.
						jyztView.setText(Global.fkzt(bill.getInt("billStatus")));
						fksjView.setText(Global.isNullData(bill.isNull("successTime")?"":bill.getString("successTime")));
						yyview.setText(Global.isNullData(bill.isNull("txFail")?"":bill.getString("txFail")));
						zqView.setText(Global.isNullData(bill.isNull("noUserMoney")?"":bill.getString("noUserMoney")));
						zhView.setText(Global.isNullData(bill.isNull("addUserMoney")?"":bill.getString("addUserMoney")));
						hykjyqView.setText(Global.isNullData(bill.isNull("noSpecialMoeny")?"":bill.getString("noSpecialMoeny")));
						hykjyhView.setText(Global.isNullData(bill.isNull("addSpecialMoeny")?"":bill.getString("addSpecialMoeny")));
						//充值和提现账单不显示订单号
						if(bill.getString("billStyle").equals("DEPOSIT")||bill.getString("billStyle").equals("CASH")){
							ddhll.setVisibility(View.INVISIBLE);
						}else{
							ddhView.setText(Global.isNullData(bill.isNull("orderCode")?"":bill.getString("orderCode")));
							ddhll.setVisibility(View.VISIBLE);
						}
					}else{
						Toast.makeText(MyBillDetailActivity.this,response.getString("msg"), Toast.LENGTH_LONG).show();
					}
				}catch(Exception e){
					// Any JSON error ends up here, and the views already set before the error keep
					// their new values.
					Global.errorLog(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				dialog.dismiss();
				try{
					// makeErrorJson turns the status code into an object whose "msg" is shown;
					// throwable and errorResponse are not used.
					JSONObject json=HttpUrlClient.makeErrorJson(statusCode);
					 Toast.makeText(MyBillDetailActivity.this,json.getString("msg"), Toast.LENGTH_LONG).show();;
				}catch(Exception e){
					Global.errorLog(e);
				}
			}
			
		});
	}

}
