/*
 * Shows the logged-in user's orders requested with orderStatus 3 from "order!displaym.do", in a
 * pull-to-refresh list that loads page by page. initData loads page 1 when the view is built, a
 * pull-down calls refreshData and a pull-up calls loadMoreData. Each of these posts page, userId
 * and orderStatus, then parses "listOrder" into Order objects in the shared list that the inner
 * adapter reads. The fields page, isHasmore and dialog hold the paging and loading state across
 * those calls. Row buttons open the detail screen, open the evaluation screen (an OK result
 * reloads the list) or delete an order, which posts orderStatus 10 and then refreshes.
 */
package com.telnotix.yidaisong.fhddfragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valberen.pulldownlistview.HeaderOrFooter.ZJPullListAnimate;
import cn.valberen.pulldownlistview.Listener.ZJPullListListenerImpl;
import cn.valberen.pulldownlistview.ZJPullListView;

import com.telnotix.yidaisong.AddEvalActivity;
import com.telnotix.yidaisong.Model.Order;
import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.OrderDetailActivity;
import com.telnotix.yidaisong.R;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WcFragment extends Fragment  {
	private ListView mListView;
	private Context mAppContext;
	/**
	 * Backing store read directly by MyBaseAdapter. Page-1 responses clear and refill it, and
	 * load-more responses append to it, all inside HTTP callbacks, each followed by
	 * notifyDataSetChanged.
	 */
	private List<Order> list = new ArrayList<Order>();
	private MyBaseAdapter mAdapter;
	/**
	 * Set true whenever paging resets to page 1, and false when a load-more response has no
	 * "listOrder". While false, loadMoreData sends no request.
	 */
	private boolean isHasmore = true;
	/**
	 * loadMoreData raises this before its request and lowers it again on failure or when success
	 * is not "true", so it normally names the last page asked for.
	 */
	private int page = 1;//page当前要请求到第几页
	/**
	 * Reassigned for every request. The callbacks dismiss whatever dialog the field holds when
	 * they run.
	 */
	LoadingDialog dialog;
	private ZJPullListView pullDownListView;
	/**
	 * Sent as the "activityId" extra to both the detail screen and the evaluation screen.
	 */
	private int ACTIVITY_LIST = 2;
	private LinearLayout noDatall;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built here, before any view exists, so that initListView can attach it at
		// once.
		mAppContext = getActivity();
		mAdapter = new MyBaseAdapter(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_list_fragement, container,false);
		this.initListView(view);
		return view;
	}
	
	/**
	 * Finds the pull-down container and its header and footer animation views, styles the inner
	 * ListView and binds the adapter. It then starts the first load. Because this runs from
	 * onCreateView, page 1 reloads each time the fragment's view is recreated.
	 */
	private void initListView(View view){
		pullDownListView = (ZJPullListView) view.findViewById(R.id.pullDownListView);
		ZJPullListAnimate listFooterView=(ZJPullListAnimate) view.findViewById(R.id.listFooterView);
		ZJPullListAnimate listHeaderView=(ZJPullListAnimate) view.findViewById(R.id.listHeaderView);
		mListView = pullDownListView.getListView();
		// Divider and background share one colour, and the 20 px divider leaves a gap that sets
		// rows apart as separate blocks.
		mListView.setDivider(new ColorDrawable(Color.parseColor("#f0f0f0")));
		mListView.setDividerHeight(20);
		mListView.setAdapter(mAdapter);
		mListView.setBackgroundColor(Color.parseColor("#f0f0f0"));
		noDatall = (LinearLayout) view.findViewById(R.id.noData);
		
		//设置监听
		pullDownListView.setOnPullHeightChangeListener(new ZJPullListListenerImpl(pullDownListView,listHeaderView,listFooterView){
			//刷新一开始就调用
			@Override
			public void onRefresh() {
				super.onRefresh();
				refreshData();
			}
			@Override
			public void onLoadMore() {
				super.onLoadMore();
				loadMoreData();
			}
		});
		initData();
	}

	/**
	 * First load. It shows a non-cancelable loading dialog, resets paging to page 1 and replaces
	 * the list with the response. Unlike refreshData it never calls endingRefreshOrLoadMore, since
	 * no pull gesture started it.
	 */
	public void initData(){
		try{
			dialog = new LoadingDialog(mAppContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			isHasmore = true;
			page = 1;
			// A missing or non-integer userId throws here, before any request is sent, and lands
			// in the outer catch.
			int userId = UserObject.userJson.getInt("userId");
			RequestParams params = new RequestParams();
			params.put("page", page);
			params.put("userId", userId);
			params.put("orderStatus", 3);
			HttpUrlClient.post("order!displaym.do", params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

					dialog.dismiss();
					try {
						// getString turns a JSON boolean true into "true", so the field passes as
						// either a boolean or a string.
						boolean success = response.getString("success").equals("true");
						if(success){
							JSONObject data = response.getJSONObject("data");
							// Clearing and notifying before parsing means old rows are gone even
							// if a later field throws.
							list.removeAll(list);
							mAdapter.notifyDataSetChanged();
							// isNull covers both a missing key and JSON null, and only that case
							// shows the empty view. An empty array takes the else branch, which
							// hides the empty view and adds no rows.
							if(data.isNull("listOrder")){
								showNoData(0);//无数据
							}else{
								JSONArray listArray = data.getJSONArray("listOrder");
								showNoData(1);
								// A missing or mistyped field throws JSONException, which ends the
								// loop in the catch below. Orders parsed before it stay in the
								// list.
								for(int i = 0; i<listArray.length();i++){
									JSONObject obj = listArray.getJSONObject(i);
									Order order = new Order();
									order.setOrderCode(obj.getString("orderCode"));
									order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
									order.setPayType(obj.getInt("payType"));
									order.setOrderStatus(obj.getInt("orderStatus"));
									order.setOrderPayStatus(obj.getInt("orderPayStatus"));
									order.setRecordId(obj.getInt("recordId"));
									order.setEval1(obj.getInt("eval1"));
									order.setRecordUserPhone(obj.getString("recordUserPhone"));
									order.setPayStatus(obj.getInt("payStatus"));
									order.setOrderId(obj.getInt("orderId"));
									order.setOrderPayStatus(obj.getInt("orderPayStatus"));
									
									// A null or absent bespeakTime becomes "", which the adapter
									// treats as no reservation.
									order.setBespeakTimes(obj.isNull("bespeakTime")?"":obj.getString("bespeakTime"));
									
									list.add(order);
								}
								mAdapter.notifyDataSetChanged();
							}
						}else{
							Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Global.errorLog(e);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					dialog.dismiss();
					try {
						JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
						Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Global.errorLog(e);
					}
				}
			});
		}catch(Exception e){
			Global.errorLog(e);
		}
	
	}
	
	/**
	 * Same request and parsing as initData, but both callbacks also end the pull animation. delete
	 * also calls this after a successful status change, so the list falls back to page 1 only.
	 */
	public void refreshData() {
		try{
			dialog = new LoadingDialog(mAppContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			int userId = UserObject.userJson.getInt("userId");
			page = 1;
			isHasmore = true;
			RequestParams params = new RequestParams();
			params.put("page", page);
			params.put("userId", userId);
			params.put("orderStatus", 3);
			HttpUrlClient.post("order!displaym.do", params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// Ending the refresh first retracts the header even if parsing below throws.
					pullDownListView.endingRefreshOrLoadMore();
					dialog.dismiss();
					try {
						boolean success = response.getString("success").equals("true");
						if(success){
							JSONObject data = response.getJSONObject("data");
							list.removeAll(list);
							mAdapter.notifyDataSetChanged();
							if(data.isNull("listOrder")){
								showNoData(0);//无数据
							}else{
								JSONArray listArray = data.getJSONArray("listOrder");
								showNoData(1);
								for(int i = 0; i<listArray.length();i++){
									JSONObject obj = listArray.getJSONObject(i);
									Order order = new Order();
									order.setOrderCode(obj.getString("orderCode"));
									order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
									order.setPayType(obj.getInt("payType"));
									order.setOrderStatus(obj.getInt("orderStatus"));
									order.setOrderPayStatus(obj.getInt("orderPayStatus"));
									order.setRecordId(obj.getInt("recordId"));
									order.setEval1(obj.getInt("eval1"));
									order.setRecordUserPhone(obj.getString("recordUserPhone"));
									order.setPayStatus(obj.getInt("payStatus"));
									order.setOrderId(obj.getInt("orderId"));
									order.setOrderPayStatus(obj.getInt("orderPayStatus"));
									
									order.setBespeakTimes(obj.isNull("bespeakTime")?"":obj.getString("bespeakTime"));
									
									list.add(order);
								}
								mAdapter.notifyDataSetChanged();
							}
						}else{
							Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Global.errorLog(e);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					pullDownListView.endingRefreshOrLoadMore();
					dialog.dismiss();
					try {
						JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
						Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Global.errorLog(e);
					}
				}
			});
		}catch(Exception e){
			Global.errorLog(e);
		}
	}

	
	/**
	 * Example: pages 1 and 2 are loaded and page is 2. A pull-up raises page to 3 and requests
	 * page 3. A failure sets page back to 2, so the next pull asks for page 3 again.
	 */
	public void loadMoreData(){
		// The increment happens even when isHasmore is false. No request is then sent, and only
		// initData or refreshData reset page to 1.
		page++;
		if(isHasmore){
			try{
				dialog = new LoadingDialog(mAppContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				int userId = UserObject.userJson.getInt("userId");
				RequestParams params = new RequestParams();
				params.put("page", page);
				params.put("userId", userId);
				params.put("orderStatus", 3);
				HttpUrlClient.post("order!displaym.do", params, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						pullDownListView.endingRefreshOrLoadMore();
						dialog.dismiss();
						try {
							boolean success = response.getString("success").equals("true");
							if(success){
								JSONObject data = response.getJSONObject("data");
								// A null "listOrder" marks the end of the data. Existing rows
								// stay, no empty view is shown, and page keeps the number that
								// returned nothing.
								if(data.isNull("listOrder")){
									isHasmore = false;
									Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_LONG).show();
								}else{
									JSONArray listArray = data.getJSONArray("listOrder");
									for(int i = 0; i<listArray.length();i++){
										JSONObject obj = listArray.getJSONObject(i);
										Order order = new Order();
										order.setOrderCode(obj.getString("orderCode"));
										order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
										order.setPayType(obj.getInt("payType"));
										order.setOrderStatus(obj.getInt("orderStatus"));
										order.setOrderPayStatus(obj.getInt("orderPayStatus"));
										order.setRecordId(obj.getInt("recordId"));
										order.setEval1(obj.getInt("eval1"));
										order.setRecordUserPhone(obj.getString("recordUserPhone"));
										order.setPayStatus(obj.getInt("payStatus"));
										order.setOrderId(obj.getInt("orderId"));
										order.setOrderPayStatus(obj.getInt("orderPayStatus"));
										
										order.setBespeakTimes(obj.isNull("bespeakTime")?"":obj.getString("bespeakTime"));
										
										list.add(order);
									}
									mAdapter.notifyDataSetChanged();
								}
							}else{
								// The server rejected the page, so the increment is undone and the
								// same page is asked for next time.
								page--;
								Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Global.errorLog(e);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						page--;
						pullDownListView.endingRefreshOrLoadMore();
						dialog.dismiss();
						try {
							JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
							Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Global.errorLog(e);
						}
					}
				});
			}catch(Exception e){
				Global.errorLog(e);
			}
		}else{
			// No HTTP callback will run on this path, so the footer animation has to end here or
			// it would stay in its loading state.
			if(dialog != null){
				dialog.dismiss();
			}
			pullDownListView.endingRefreshOrLoadMore();
			Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 订单详情
	 */
	public void orderDetail(Order _order){
		// Opens the detail screen with the order's id and activityId 2, without waiting for a
		// result.
		Intent it = new Intent(getActivity(),OrderDetailActivity.class);
		Bundle bl = new Bundle();
		bl.putInt("orderId", _order.getOrderId());
		bl.putInt("activityId", ACTIVITY_LIST);
		it.putExtras(bl);
		startActivity(it);
	}
	
	/**
	 * 打开评价页面
	 */
	public void dpj(Order _order){
		// Request code 4 ties this launch to the case in onActivityResult, and recordId is the
		// value the evaluation screen receives.
		Intent it = new Intent(getActivity(),AddEvalActivity.class);
		Bundle bl = new Bundle();
		bl.putInt("recordId",_order.getRecordId());
		bl.putInt("activityId",ACTIVITY_LIST);
		it.putExtras(bl);
		startActivityForResult(it, 4);
	}
	
	/**
	 * 重新加载订单列表
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Only RESULT_OK with request code 4 reloads, through initData. A cancelled evaluation
		// leaves the list as it is.
		if(resultCode == Activity.RESULT_OK){
			switch(reqCode){
			case 4 : {
				this.initData();
               break;
			}
		}
		}
	}
	
	/**
	 * 删除订单
	 */
	public void delete(Order _order){
		// Posts orderStatus 10 for this order to "order!updateStatus.do". Only a "true" success
		// triggers the reload.
		try{
			dialog = new LoadingDialog(mAppContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("orderId", _order.getOrderId());
			params.put("userId", UserObject.userJson.getInt("userId"));
			params.put("orderStatus", 10);
			HttpUrlClient.post("order!updateStatus.do", params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// Dismissing first matters because refreshData stores its own new dialog in
					// the same field.
					dialog.dismiss();
					try {
						boolean success = response.getString("success").equals("true");
						if(success){
							refreshData();
						}else{
							Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Global.errorLog(e);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					dialog.dismiss();
					try {
						JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
						Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Global.errorLog(e);
					}
				}
			});
		}catch(Exception e){
			Global.errorLog(e);
		}
	}
	
	/**
	 * 没有数据提示:刷新列表，0表示显示，1表示不显示
	 */
	private void showNoData(int count){
		// The argument is a flag, not a row count: only 0 shows the empty view and any other value
		// hides it.
		mAdapter.notifyDataSetChanged();
		if(count == 0){
			noDatall.setVisibility(View.VISIBLE);
		}else{
			noDatall.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the outer list directly rather than a copy, so every change to that list must be
	 * followed by notifyDataSetChanged on the UI thread.
	 */
	private class MyBaseAdapter extends BaseAdapter {
		
		private final Context mContext;
		
		private final LayoutInflater mInflater;
		
		private MyBaseAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Order order = list.get(position);
			OrderItem orderItem = null;
			// Rows are recycled: the first inflation caches an OrderItem in the view's tag, and
			// later calls reuse it. Every view property set under a condition must therefore be
			// set on every call, which is why the visibility and listener resets below exist.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.order_list_item, null);
				orderItem = new OrderItem(convertView);
				convertView.setTag(orderItem);
			}else{
				orderItem = (OrderItem)convertView.getTag();
			}
			orderItem.ddhView.setText(order.getOrderCode());
			// Status mapping: 0, then 1 or 2, then 3, then 4, and any other value, such as 5 or
			// -1, falls to the last text.
			if(order.getOrderStatus() == 0){
				orderItem.ddztView.setText("待接单");
			}else if(order.getOrderStatus() == 1 ||order.getOrderStatus() == 2){
				orderItem.ddztView.setText("发货中");
			}else if(order.getOrderStatus() == 3){
				orderItem.ddztView.setText("已完成");
			}else if(order.getOrderStatus() == 4){
				orderItem.ddztView.setText("已作废");
			}else{
				orderItem.ddztView.setText("接单取消");
			}
			
			orderItem.addressView.setText(order.getOrderRecverAddr());
			// Global turns the numeric pay type and pay status into display text.
			String _type = Global.userPayType(order.getPayType());
			orderItem.zffsView.setText(_type);
			String _status = Global.fkzt(order.getOrderPayStatus());
			orderItem.fkztView.setText(_status);
			
			// This check treats null, "" and the literal text "null" all as no reservation.
			if(order.getBespeakTimes() != null && !"".equals(order.getBespeakTimes()) && !"null".equals(order.getBespeakTimes())){
				orderItem.yyImg.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the icon's space, so row layout does not shift
				// between rows.
				orderItem.yyImg.setVisibility(View.INVISIBLE);
			}
			orderItem.detailll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					orderDetail(order);
				}
			});
			// Both buttons start hidden on every call, and only completed orders (status 3) show
			// them again.
			orderItem.secondBtn.setVisibility(View.GONE);
			orderItem.threeBtn.setVisibility(View.GONE);
			if(order.getOrderStatus() == 3){
				// The evaluate button appears only with a non-zero recordId, since dpj passes
				// recordId on. The delete button appears for every status-3 order.
				if(order.getRecordId() != 0){
					orderItem.secondBtn.setVisibility(View.VISIBLE);
					orderItem.secondBtn.setBackgroundResource(R.drawable.common_jhs_btn);
					if(order.getEval1() == 0){
						orderItem.secondBtn.setText("待评价");
						orderItem.secondBtn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dpj(order);
							}
						});
					}else if(order.getEval1() != 0){
						orderItem.secondBtn.setText("已评价");
						// Clearing the listener stops a recycled button from keeping another row's
						// dpj handler.
						orderItem.secondBtn.setOnClickListener(null);
					}
				}
				orderItem.threeBtn.setVisibility(View.VISIBLE);
				orderItem.threeBtn.setBackgroundResource(R.drawable.common_mgh_btn);
				orderItem.threeBtn.setText("删除");
				orderItem.threeBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The delete call runs only after confirmation. The negative button does
						// nothing itself and just closes the dialog.
						Dialog scDialog= new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您确定要删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface d,int which){
								delete(order);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface d,int which){
							}
						}).create();
						scDialog.show();
						
					}
				});
			}
			return convertView;
		}
	}
	
	/**
	 * View holder for one row: each child view is found once per inflated row and reused when the
	 * row is recycled.
	 */
	private class OrderItem{
		TextView ddhView;
		TextView ddztView;
		TextView addressView;
		TextView zffsView;
		TextView fkztView;
		Button threeBtn;
		Button secondBtn;
		LinearLayout detailll;
		ImageView yyImg;
		public OrderItem(View convertView){
			ddhView = (TextView) convertView.findViewById(R.id.order_list_item_tv);
			ddztView = (TextView) convertView.findViewById(R.id.order_detail_zdzt_value);
			addressView = (TextView) convertView.findViewById(R.id.order_detail_shdz_value);
			zffsView = (TextView) convertView.findViewById(R.id.order_detail_zflx_value);
			fkztView = (TextView) convertView.findViewById(R.id.order_detail_zfzt_value);
			threeBtn = (Button)convertView.findViewById(R.id.dilivery_item_three);
			secondBtn = (Button)convertView.findViewById(R.id.dilivery_item_second);
			detailll = (LinearLayout) convertView.findViewById(R.id.order_list_item_top_all);
			yyImg = (ImageView) convertView.findViewById(R.id.order_list_img_yuyue);
		}
	}
	
}
