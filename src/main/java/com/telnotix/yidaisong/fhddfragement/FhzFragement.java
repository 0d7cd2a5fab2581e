/*
 * Shows the signed-in user's orders as a paged, pull-to-refresh list, fetched from
 * "order!displaym.do" with orderStatus 1 on every request. initData (the first load, and again
 * after a complaint screen returns OK) and refreshData both reset paging to page 1 and replace the
 * list. loadMoreData appends later pages until the server returns a null listOrder. The request
 * methods and the adapter share the fields list, page, isHasmore and dialog, and every change to
 * list is followed by notifyDataSetChanged. Each row can open the detail, track or complaint
 * screen, or place a call, and each of these passes Bundle extras built from the row's Order.
 */
package com.telnotix.yidaisong.fhddfragement;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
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

import com.telnotix.yidaisong.GuijiActivity;
import com.telnotix.yidaisong.Model.Order;
import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.OrderDetailActivity;
import com.telnotix.yidaisong.R;
import com.telnotix.yidaisong.TousuActivity;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FhzFragement extends Fragment{
	/**
	 * The hosting activity, stored in onCreate; each request uses it to build its loading dialog.
	 */
	private Context mAppContext;
	private MyBaseAdapter mAdapter;
	private ZJPullListView pullDownListView;
	private LinearLayout noDatall;
	/**
	 * The one backing store for the adapter. initData and refreshData clear and refill it, while
	 * loadMoreData only appends to it.
	 */
	private List<Order> list = new ArrayList<Order>();
	/**
	 * Reset to true by every page-1 load. It is set to false only when a load-more response has a
	 * null listOrder, and after that loadMoreData stops sending requests.
	 */
	private boolean isHasmore = true;
	/**
	 * The 1-based page number last requested. loadMoreData raises it before its request and lowers
	 * it again when that request fails.
	 */
	private int page = 1;
	private ListView mListView;
	/**
	 * Replaced by each request. The callbacks dismiss whatever dialog this field holds at the
	 * moment they run.
	 */
	LoadingDialog dialog;
	/**
	 * Sent as the "activityId" extra to the detail and complaint screens.
	 */
	private int ACTIVITY_LIST = 2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = getActivity();
		// Created in onCreate, before any view exists, so that initListView can attach it straight
		// away.
		mAdapter = new MyBaseAdapter(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.order_list_fragement, container, false);
		initListView(view);
		return view;
	}
	private void initListView(View view){
		pullDownListView = (ZJPullListView) view.findViewById(R.id.pullDownListView);
        ZJPullListAnimate listFooterView=(ZJPullListAnimate) view.findViewById(R.id.listFooterView);
        ZJPullListAnimate listHeaderView=(ZJPullListAnimate) view.findViewById(R.id.listHeaderView);
        
        mListView=pullDownListView.getListView();
        // The divider and the list background share one colour, so the 20 px divider reads as a
        // gap between rows. setDividerHeight takes pixels.
        mListView.setDivider( new ColorDrawable(Color.parseColor("#f0f0f0")));
        mListView.setDividerHeight(20);
        mListView.setAdapter(mAdapter);
        mListView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        noDatall = (LinearLayout) view.findViewById(R.id.noData);
        // The super calls in the listener run before each data request: a pull on the header
        // refreshes, and a pull on the footer loads the next page.
        pullDownListView.setOnPullHeightChangeListener(new ZJPullListListenerImpl(pullDownListView, listHeaderView, listFooterView) {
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
        // Runs each time the view is created, so the first page is requested again whenever the
        // fragment rebuilds its view.
        initData();
        
        
	}
	
	/**
	 * Loads page 1 and replaces the list. Unlike refreshData, it never calls
	 * endingRefreshOrLoadMore, because no pull gesture started it.
	 */
	public void initData() {
		
		try {
			dialog = new LoadingDialog(mAppContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			isHasmore = true;
			page = 1;
			// getInt throws if "userId" is missing. The outer catch then logs the error, no
			// request is sent, and the dialog shown above stays open.
			final int userId = UserObject.userJson.getInt("userId");
			RequestParams params = new RequestParams();
			params.put("page", page);
			params.put("userId", userId);
			params.put("orderStatus", 1);
			HttpUrlClient.post("order!displaym.do", params, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					dialog.dismiss();
					try {
						// Success is read as a string, so either a JSON boolean true or the text
						// "true" passes this check.
						if(response.getString("success").equals("true")){
							JSONObject data = response.getJSONObject("data");
							// Old rows are dropped only after a successful response, so an HTTP or
							// server failure leaves the current list on screen.
							list.removeAll(list);
							mAdapter.notifyDataSetChanged();
							// isNull is true both when listOrder is missing and when it is JSON
							// null. Either case shows the empty placeholder.
							if(data.isNull("listOrder")){
								showNoData(0);
							}else{
								JSONArray listArray = data.getJSONArray("listOrder");
								showNoData(1);
								// Each element is copied field by field. A missing key makes
								// getInt or getString throw, which ends the loop in the catch and
								// skips the final notify. bespeakTime is the only field allowed to
								// be null.
								for(int i = 0;i < listArray.length();i++){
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
									order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
									order.setOrderSenderXy(obj.getString("orderSenderXy"));
									order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
									order.setOrderRecverXy(obj.getString("orderRecverXy"));
									// A null bespeakTime is stored as "", which makes the adapter
									// hide the reservation icon.
									order.setBespeakTimes(obj.isNull("bespeakTime")?"":obj.getString("bespeakTime"));
									order.setUserIdSend(obj.getInt("userIdSend"));
									list.add(order);
								}
								mAdapter.notifyDataSetChanged();
							}
						}else{
							// The server's own "msg" text is shown when success is not "true".
							Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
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
						// For HTTP failures, the message shown comes from makeErrorJson, built
						// from the status code alone.
						JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
						Toast.makeText(getActivity(),
								json.getString("msg"), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Global.errorLog(e);
					}
				}
			});
		} catch (Exception e) {
			Global.errorLog(e);
		}
	}
	/**
	 * Sends the same page-1 request as initData, but also ends the pull animation in both
	 * callbacks.
	 */
	public void refreshData(){
		try {
			dialog = new LoadingDialog(mAppContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			int userId = UserObject.userJson.getInt("userId");
			page = 1;
			isHasmore = true;
			RequestParams params = new RequestParams();
			params.put("page", page);
			params.put("userId", userId);
			params.put("orderStatus", 1);
			HttpUrlClient.post("order!displaym.do", params, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// The animation is ended before parsing, so it stops even if parsing throws.
					pullDownListView.endingRefreshOrLoadMore();
					dialog.dismiss();
					try {
						if(response.getString("success").equals("true")){
							JSONObject data = response.getJSONObject("data");
							list.removeAll(list);
							mAdapter.notifyDataSetChanged();
							if(data.isNull("listOrder")){
								showNoData(0);
							}else{
								JSONArray listArray = data.getJSONArray("listOrder");
								showNoData(1);
								for(int i = 0;i < listArray.length();i++){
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
									order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
									order.setOrderSenderXy(obj.getString("orderSenderXy"));
									order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
									order.setOrderRecverXy(obj.getString("orderRecverXy"));
									order.setBespeakTimes(obj.isNull("bespeakTime")?"":obj.getString("bespeakTime"));
									order.setUserIdSend(obj.getInt("userIdSend"));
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
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					pullDownListView.endingRefreshOrLoadMore();
					dialog.dismiss();
					try {
						JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
						Toast.makeText(getActivity(),
								json.getString("msg"), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Global.errorLog(e);
					}
				}
			});
		} catch (Exception e) {
			Global.errorLog(e);
		}
	}
	public void loadMoreData(){
		// The page is raised before the isHasmore check. For example, after page 1 this asks for
		// page 2. Because the increment also runs when no request is sent, page keeps growing
		// until the next reset.
		page++;
		if(isHasmore){
			try {
				dialog = new LoadingDialog(mAppContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				int userId = UserObject.userJson.getInt("userId");
				RequestParams params = new RequestParams();
				params.put("page", page);
				params.put("userId", userId);
				params.put("orderStatus", 1);
				HttpUrlClient.post("order!displaym.do", params, new JsonHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						pullDownListView.endingRefreshOrLoadMore();
						dialog.dismiss();
						try {
							if(response.getString("success").equals("true")){
								JSONObject data = response.getJSONObject("data");
								// A null listOrder on a later page ends paging. isHasmore becomes
								// false, and later pulls take the else branch below without a
								// network call.
								if(data.isNull("listOrder")){
									isHasmore = false;
									Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_LONG).show();
								}else{
									JSONArray listArray = data.getJSONArray("listOrder");
									// New orders are appended after the existing rows. Nothing is
									// cleared, so rows already shown keep their positions.
									for(int i = 0;i < listArray.length();i++){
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
										order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
										order.setOrderSenderXy(obj.getString("orderSenderXy"));
										order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
										order.setOrderRecverXy(obj.getString("orderRecverXy"));
										order.setBespeakTimes(obj.isNull("bespeakTime")?"":obj.getString("bespeakTime"));
										order.setUserIdSend(obj.getInt("userIdSend"));
										list.add(order);
									}
									mAdapter.notifyDataSetChanged();
								}
							}else{
								// A server-reported failure undoes the increment, so the next pull
								// asks for the same page again.
								page--;
								Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Global.errorLog(e);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// An HTTP failure undoes the increment as well. For example, if page 2
						// fails, page goes back to 1, and the next pull requests page 2 again.
						page--;
						pullDownListView.endingRefreshOrLoadMore();
						dialog.dismiss();
						try {
							JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
							Toast.makeText(getActivity(),
									json.getString("msg"), Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Global.errorLog(e);
						}
					}
				});
			} catch (Exception e) {
				Global.errorLog(e);
			}
		}else{
			// No request is made on this path. A dialog left from an earlier request is dismissed,
			// and the footer animation is ended here, since no callback will do it.
			if(dialog !=null){
				dialog.dismiss();
			}
			pullDownListView.endingRefreshOrLoadMore();
			Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Reads rows directly from the fragment's list, and uses the row position as the item id.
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the view-holder pattern: a new row view gets an OrderItem as its tag, and a
			// recycled view reuses the OrderItem it already has.
			final Order order = list.get(position);
			OrderItem orderItem;
			if (convertView == null) {
				// Inflated with a null parent, so the row's layout params come from the inflated
				// layout alone.
				convertView = mInflater.inflate(R.layout.order_list_item, null);
				orderItem = new OrderItem(convertView);
				convertView.setTag(orderItem);
			} else {
				orderItem = (OrderItem)convertView.getTag();
			}
			
			orderItem.ddhView.setText(order.getOrderCode());
			// Status codes map to labels as follows: 0 has its own label, 1 and 2 share one, 3 and
			// 4 each have one, and any other value falls to the last label.
			if(order.getOrderStatus() == 0){
				orderItem.ddztView.setText("待接单");
			}else if(order.getOrderStatus() == 1 || order.getOrderStatus() == 2){
				orderItem.ddztView.setText("发货中");
			}else if(order.getOrderStatus() == 3){
				orderItem.ddztView.setText("已完成");
			}else if(order.getOrderStatus() == 4){
				orderItem.ddztView.setText("已作废");
			}else{
				orderItem.ddztView.setText("接单取消");
			}
			orderItem.addressView.setText(order.getOrderRecverAddr());
			// Global.userPayType and Global.fkzt turn the payment-type and payment-status codes
			// into display text.
			String _type = Global.userPayType(order.getPayType());
			orderItem.zffsView.setText(_type);
			String _status = Global.fkzt(order.getOrderPayStatus());
			orderItem.fkztView.setText(_status);
			// The reservation icon is shown only when bespeakTimes is non-null, not "" and not the
			// literal text "null". INVISIBLE keeps the icon's space in the layout.
			if(order.getBespeakTimes() == null || "".equals(order.getBespeakTimes()) || "null".equals(order.getBespeakTimes())){
				orderItem.yyImg.setVisibility(View.INVISIBLE);
			}else{
				orderItem.yyImg.setVisibility(View.VISIBLE);
			}
			// Listeners are attached again on every bind, so a recycled row acts on the order now
			// at its position, not the one it showed before.
			orderItem.detailll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					orderDetail(order);
				}
			});
			
			// The three action buttons are set up only for status 1 or 2. This block sets their
			// background, text, visibility and click target, in that order.
			if(order.getOrderStatus() == 1 || order.getOrderStatus() == 2){
				orderItem.firstBtn.setVisibility(View.VISIBLE);
				orderItem.firstBtn.setBackgroundResource(R.drawable.common_qls_btn);
				orderItem.firstBtn.setText("轨迹");
				orderItem.firstBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						guiji(order);
					}
				});
				orderItem.secondBtn.setBackgroundResource(R.drawable.common_mgh_btn);
				orderItem.secondBtn.setVisibility(View.VISIBLE);
				orderItem.secondBtn.setText("投诉送货员");
				orderItem.secondBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						tousu(order);
					}
				});
				orderItem.threeBtn.setBackgroundResource(R.drawable.commom_blue_btn);
				orderItem.threeBtn.setVisibility(View.VISIBLE);
				orderItem.threeBtn.setText("联系送货员");
				orderItem.threeBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The phone number is read when the button is clicked, from the order
						// captured for this bind.
						callPHone(order.getRecordUserPhone());
					}
				});
			}
			
			return convertView;
		}	
	}
	private class OrderItem{
		/**
		 * The views are looked up once per inflated row and reused on every later bind of that
		 * row.
		 */
		TextView ddhView,ddztView,addressView,zffsView,fkztView;
		LinearLayout detailll;
		Button threeBtn,secondBtn,firstBtn;
		ImageView yyImg;
		public OrderItem(View convertView) {
			ddhView = (TextView) convertView.findViewById(R.id.order_list_item_tv);
			ddztView = (TextView) convertView.findViewById(R.id.order_detail_zdzt_value);
			addressView = (TextView) convertView.findViewById(R.id.order_detail_shdz_value);
			zffsView = (TextView) convertView.findViewById(R.id.order_detail_zflx_value);
			fkztView = (TextView) convertView.findViewById(R.id.order_detail_zfzt_value);
			threeBtn = (Button) convertView.findViewById(R.id.dilivery_item_three);
			secondBtn = (Button) convertView.findViewById(R.id.dilivery_item_second);
			firstBtn = (Button) convertView.findViewById(R.id.dilivery_item_first);
			detailll = (LinearLayout) convertView.findViewById(R.id.order_list_item_top_all);
			yyImg = (ImageView) convertView.findViewById(R.id.order_list_img_yuyue);
		}
	}
	public void orderDetail(Order _order){
		Intent it = new Intent(getActivity(),OrderDetailActivity.class);
		Bundle bl = new Bundle();
		// The detail screen gets only the order id and the activityId value 2, not the whole
		// order.
		bl.putInt("orderId", _order.getOrderId());
		bl.putInt("activityId", ACTIVITY_LIST);
		it.putExtras(bl);
		startActivity(it);
	}
	public void callPHone(String phone){
		// ACTION_CALL places the call directly, without the dialer's confirmation step. On Android
		// this needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		getActivity().startActivity(intent);
	}
	/**
	 * Passes both addresses and both coordinate strings, plus the order id and the current user
	 * id, to the track screen.
	 */
	public void guiji(Order order){
		Intent it = new Intent(getActivity(),GuijiActivity.class);
		Bundle bl = new Bundle();
		try {
			bl.putString("senderAddr", order.getOrderSenderAddr());
			bl.putString("senderXy", order.getOrderSenderXy());
			bl.putString("recverAddr", order.getOrderRecverAddr());
			bl.putString("recverXy", order.getOrderRecverXy());
			bl.putInt("orderId", order.getOrderId());
			// If "userId" is missing here, the JSONException is caught below and the track screen
			// is not started.
			bl.putInt("userId", UserObject.userJson.getInt("userId"));
			it.putExtras(bl);
			startActivity(it);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void tousu(Order order){
		Intent it = new Intent(getActivity(),TousuActivity.class);
		Bundle bl = new Bundle();
		bl.putInt("orderId", order.getOrderId());
		bl.putInt("userIdSend", order.getUserIdSend());
		bl.putInt("activityId", ACTIVITY_LIST);
		it.putExtras(bl);
		// Request code 3 is the value that onActivityResult checks before it reloads the list.
		startActivityForResult(it, 3);
	}
	// Reload the list after a complaint was submitted (request code 3 from tousu)
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads only when both conditions hold: RESULT_OK and request code 3.
		if(resultCode == getActivity().RESULT_OK && requestCode == 3){
			initData();
		}
	}
	/**
	 * A count of 0 shows the empty placeholder, and any other value hides it. Callers pass only 0
	 * or 1, not the real number of rows.
	 */
	private void showNoData(int count) {
		mAdapter.notifyDataSetChanged();
		if(count == 0){
			noDatall.setVisibility(View.VISIBLE);
		}else{
			noDatall.setVisibility(View.GONE);
		}
	} 
}
