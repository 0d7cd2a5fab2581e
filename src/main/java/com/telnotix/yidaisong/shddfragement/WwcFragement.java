/*
 * Shows a pull-to-refresh list of the signed-in user's delivery orders, fetched page by page from
 * orderRecord!list.do, and lets the user act on each order. onCreateView builds the list and calls
 * initData for page one. A pull-down calls refreshData, which reloads page one, and a pull-up
 * calls loadMoreData, which appends the next page. The three loaders share the fields list, page
 * and isHasmore, and the adapter reads list to draw each row. Row buttons, chosen by order status,
 * either post a status change (qh) or open another screen; screens started for a result reload
 * page one when they return RESULT_OK.
 */
package com.telnotix.yidaisong.shddfragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valberen.pulldownlistview.HeaderOrFooter.ZJPullListAnimate;
import cn.valberen.pulldownlistview.Listener.ZJPullListListenerImpl;
import cn.valberen.pulldownlistview.ZJPullListView;

import com.telnotix.yidaisong.CancelActivity;
import com.telnotix.yidaisong.Model.Order;
import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.OrderDetailActivity;
import com.telnotix.yidaisong.R;
import com.telnotix.yidaisong.SongdaActivity;
import com.telnotix.yidaisong.TousuActivity;
import com.telnotix.yidaisong.XianluActivity;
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

public class WwcFragement extends Fragment {

    /**
     * Backing data for the adapter; the loaders clear and refill it or append to it, and each
     * change is followed by notifyDataSetChanged so the list view sees it.
     */
    private List<Order> list =new ArrayList<Order>();
	/**
	 * Each request stores its new loading dialog here and its callbacks dismiss through this
	 * field, so it holds whichever dialog was created last.
	 */
	LoadingDialog dialog;
	/**
	 * Set to the hosting activity in onCreate and used to build the loading dialogs.
	 */
	private Context mAppContext;
	private ListView mListView;
	private MyBaseAdapter mAdapter;
	private LinearLayout noDatall;
	private ZJPullListView pullDownListView;
	/**
	 * Cleared only when a load-more response has no list; initData and refreshData set it back to
	 * true.
	 */
	private boolean isHasmore=true;
	/**
	 * Last page requested; it starts at 1 and the first-page loaders reset it to 1.
	 */
	private int page=1;
	/**
	 * Sent as activityId to the detail and TousuActivity screens.
	 */
	private int ACTIVITY_LIST=1;

	/**
	 * The adapter is created here, before onCreateView, because initListView attaches it to the
	 * list view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext  = getActivity();
		mAdapter = new MyBaseAdapter(getActivity());
	}

	/**
	 * The layout must contain the pull list, its header and footer views and the noData panel that
	 * initListView looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		View view = inflater.inflate(R.layout.dilivery_list_fragement,
				container, false);

        initListView(view);
		return view;
	}

	/**
	 * Wires the pull list, using the same grey for the 20-pixel dividers and the list background
	 * so the dividers match it. The listener lets the base class handle the pull first, then
	 * forwards pull-down to refreshData and pull-up to loadMoreData. Page one is then loaded
	 * through initData.
	 */
	private void initListView(View view) {
		pullDownListView = (ZJPullListView)view.findViewById(R.id.pullDownListView);
		ZJPullListAnimate listFooterView = (ZJPullListAnimate) view.findViewById(R.id.listFooterView);
		ZJPullListAnimate listHeaderView = (ZJPullListAnimate) view.findViewById(R.id.listHeaderView);
		mListView=pullDownListView.getListView();
		mListView.setDivider(new ColorDrawable(Color.parseColor("#f0f0f0")));
		mListView.setDividerHeight(20);
		mListView.setAdapter(mAdapter);
		mListView.setBackgroundColor(Color.parseColor("#f0f0f0"));
		noDatall = (LinearLayout) view.findViewById(R.id.noData);

		pullDownListView.setOnPullHeightChangeListener(new ZJPullListListenerImpl(pullDownListView,listHeaderView,listFooterView)
		{
			@Override
			public void onRefresh() {
				super.onRefresh();

				refreshData();
			}
			@Override
			public void onLoadMore() {
				super.onLoadMore();
				loadMoreData();//到了底部加载更多
			}
		});
		initData();
	}

    /**
     * Loads page one from scratch behind a modal loading dialog that outside taps cannot close.
     * Unlike refreshData it does not end the pull state, because it runs on first display and
     * after a child screen returns RESULT_OK, not from a pull.
     */
    public void initData() {
        try{

            dialog = new LoadingDialog(mAppContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // page and isHasmore are reset before the request, so a later pull-up asks for page 2
            // again.
            isHasmore = true;
			page = 1;
            // userJson must already hold userId; if it does not, getInt throws and the outer catch
            // logs it without sending a request.
            final int userId=UserObject.userJson.getInt("userId");
            RequestParams params = new RequestParams();
            params.put("page",page);
            params.put("userId",userId);
            params.put("recordStatus",0);
            HttpUrlClient.post("orderRecord!list.do", params,
                    new JsonHttpResponseHandler() {
                        public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
                            dialog.dismiss();
                            try {
                                // getString turns a boolean true into "true" too, so this check
                                // passes whether the server sends success as a boolean or a
                                // string; any other value leads to the message toast.
                                if(response.getString("success").equals("true")){
                                    JSONObject data=response.getJSONObject("data");


                                    // Passing the list to its own removeAll empties it. The
                                    // adapter is told at once, so the old rows disappear even if
                                    // parsing below fails.
                                    list.removeAll(list);
                                    mAdapter.notifyDataSetChanged();
                                    // A null or absent list means no orders, and the empty panel
                                    // is shown. Otherwise the panel is hidden before the rows are
                                    // parsed, even when the array turns out to be empty.
                                    if(data.isNull("list")) {
                                        showNoData(0);
                                    }else{
                                        JSONArray listArray=data.getJSONArray("list");
                                        showNoData(1);
                                        // Each element becomes one Order. A missing key or wrong
                                        // type throws, stops the loop and is logged by the catch,
                                        // and the orders added so far stay in the list.
                                        for(int i=0;i<listArray.length();i++) {
                                            JSONObject obj=listArray.getJSONObject(i);
                                            Order order=new Order();
                                            order.setOrderCode(obj.getString("orderCode"));
                                            order.setOrderSenderAddress(Global.isNullData(obj.getString("orderSenderAddress")));
                                            order.setOrderSenderPhone(obj.getString("orderSenderPhone"));
                                            order.setOrderRecverPhone(obj.getString("orderRecverPhone"));
                                            order.setPayType(obj.getInt("payType"));
                                            order.setOrderStatus(obj.getInt("orderStatus"));
                                            order.setOrderPayStatus(obj.getInt("orderPayStatus"));
                                            // A JSON null bespeakTime is stored as "". getView
                                            // treats "" like an absent value and hides the yuView
                                            // image.
                                            order.setBespeakTimes(obj.isNull("bespeakTime")?"":obj.getString("bespeakTime"));
                                            order.setOrderId(obj.getInt("orderId"));
											order.setEval3(obj.getInt("eval3"));
                                            order.setRecordId(obj.getInt("recordId"));
                                            order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
                                            order.setOrderSenderXy(obj.getString("orderSenderXy"));
                                            order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                                            order.setOrderRecverXy(obj.getString("orderRecverXy"));
											order.setOrderPay(obj.getDouble("orderPay"));
											order.setNoMoney(obj.getDouble("noMoney"));
                                            list.add(order);

                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }else{
                                    // When the server rejects the request, its msg is shown and
                                    // the current list stays as it was.
                                    Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Global.errorLog(e);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,Throwable throwable,
                                              JSONObject errorResponse) {
                            dialog.dismiss();
                            try {
                                // On a network or HTTP failure, the toast text comes from
                                // makeErrorJson for the status code, not from errorResponse.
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
	 * Uses the same request and parsing as initData, but it is triggered by a pull-down. Both
	 * callbacks therefore call endingRefreshOrLoadMore to close the pull state.
	 */
	public void refreshData() {
		try {

			dialog = new LoadingDialog(mAppContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			final int userId=UserObject.userJson.getInt("userId");
			page = 1;
			isHasmore = true;
			RequestParams params = new RequestParams();
			params.put("page",page);
			params.put("userId",userId);
			params.put("recordStatus",0);
			HttpUrlClient.post("orderRecord!list.do", params,
					new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
											  JSONObject response) {
							// The pull state is closed before parsing, so it is released even when
							// parsing throws.
							pullDownListView.endingRefreshOrLoadMore();
							dialog.dismiss();
							try {
								if(response.getString("success").equals("true")){
									JSONObject data=response.getJSONObject("data");


									// Empties the list and notifies the adapter before refilling,
									// the same way initData does.
									list.removeAll(list);
									mAdapter.notifyDataSetChanged();
									if(data.isNull("list")) {
										showNoData(0);
									}else{
										JSONArray listArray=data.getJSONArray("list");
										showNoData(1);
										for(int i=0;i<listArray.length();i++) {
											JSONObject obj=listArray.getJSONObject(i);
											Order order=new Order();
											order.setOrderCode(obj.getString("orderCode"));
											order.setOrderSenderAddress(Global.isNullData(obj.getString("orderSenderAddress")));
											order.setOrderSenderPhone(obj.getString("orderSenderPhone"));
											order.setOrderRecverPhone(obj.getString("orderRecverPhone"));
											order.setPayType(obj.getInt("payType"));
											order.setOrderStatus(obj.getInt("orderStatus"));
											order.setOrderPayStatus(obj.getInt("orderPayStatus"));
											order.setBespeakTimes(obj.isNull("bespeakTime")?"":obj.getString("bespeakTime"));
											order.setOrderId(obj.getInt("orderId"));
											order.setEval3(obj.getInt("eval3"));
											order.setRecordId(obj.getInt("recordId"));
											order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
											order.setOrderSenderXy(obj.getString("orderSenderXy"));
											order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
											order.setOrderRecverXy(obj.getString("orderRecverXy"));
											order.setOrderPay(obj.getDouble("orderPay"));
											order.setNoMoney(obj.getDouble("noMoney"));
											list.add(order);

										}
										mAdapter.notifyDataSetChanged();
									}
								}else{
									// A rejected refresh leaves the existing rows in place.
									Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Global.errorLog(e);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,Throwable throwable,
											  JSONObject errorResponse) {
							// The pull state is closed on failure too, then the status-code
							// message is shown.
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

		} catch (Exception e) {
			Global.errorLog(e);
		}
	}
	/**
	 * Asks for the next page and appends it. The dialog is shown and page is incremented before
	 * isHasmore is checked; when no more pages are expected, the else branch dismisses the dialog,
	 * ends the pull state and only shows a toast. Example: after page one, a pull-up requests page
	 * 2; if it fails, page returns to 1, so the next pull asks for 2 again.
	 */
	public void loadMoreData() {

		dialog = new LoadingDialog(mAppContext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		page += 1;

		if (isHasmore) {
			try {
				final int userId=UserObject.userJson.getInt("userId");
				RequestParams params = new RequestParams();
				params.put("page",page);
				params.put("userId",userId);
				params.put("recordStatus",0);
				HttpUrlClient.post("orderRecord!list.do", params,
						new JsonHttpResponseHandler() {
							public void onSuccess(int statusCode, Header[] headers,
												  JSONObject response) {
								pullDownListView.endingRefreshOrLoadMore();
								dialog.dismiss();
								try {
									if(response.getString("success").equals("true")){
										JSONObject data=response.getJSONObject("data");
										// A null list marks the end: isHasmore becomes false, so
										// later pull-ups skip the request, and the no-more-data
										// toast is shown.
										if(data.isNull("list")) {
											isHasmore = false;
											Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_LONG).show();
										}else{
											JSONArray listArray=data.getJSONArray("list");
											// Rows are appended after the existing ones. Nothing
											// is cleared here, and the empty panel keeps its
											// current state.
											for(int i=0;i<listArray.length();i++) {
												JSONObject obj=listArray.getJSONObject(i);
												Order order=new Order();
												order.setOrderCode(obj.getString("orderCode"));
												order.setOrderSenderAddress(Global.isNullData(obj.getString("orderSenderAddress")));
												order.setOrderSenderPhone(obj.getString("orderSenderPhone"));
												order.setOrderRecverPhone(obj.getString("orderRecverPhone"));
												order.setPayType(obj.getInt("payType"));
												order.setOrderStatus(obj.getInt("orderStatus"));
												order.setOrderPayStatus(obj.getInt("orderPayStatus"));
												order.setBespeakTimes(obj.isNull("bespeakTime")?"":obj.getString("bespeakTime"));
												order.setOrderId(obj.getInt("orderId"));
												order.setEval3(obj.getInt("eval3"));
												order.setRecordId(obj.getInt("recordId"));
												order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
												order.setOrderSenderXy(obj.getString("orderSenderXy"));
												order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
												order.setOrderRecverXy(obj.getString("orderRecverXy"));
												order.setOrderPay(obj.getDouble("orderPay"));
												order.setNoMoney(obj.getDouble("noMoney"));
												list.add(order);

											}
											mAdapter.notifyDataSetChanged();
										}
									}else{
										// A rejected page is not counted, so page steps back to
										// the last page actually loaded.
										page -= 1;
										Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									Global.errorLog(e);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,Throwable throwable,
												  JSONObject errorResponse) {
								// Network failures roll back the page in the same way.
								page -= 1;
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

			} catch (Exception e) {
				Global.errorLog(e);
			}
		} else {
			if (dialog != null) {
				dialog.dismiss();
			}
			pullDownListView.endingRefreshOrLoadMore();
			Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * ACTION_CALL starts the call directly instead of opening the dialer, which on Android needs
	 * the CALL_PHONE permission.
	 */
	public void callPhone(String phone) {
		Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
		getActivity().startActivity(intent);
	}
	//查看详情
	public void orderDetail(Order _order){
		// Opens the detail screen with the order id and ACTIVITY_LIST as activityId. It does not
		// ask for a result, so coming back does not reload the list.
		Intent it=new Intent(getActivity(),OrderDetailActivity.class);
		Bundle bl=new Bundle();
		bl.putInt("orderId", _order.getOrderId());
		bl.putInt("activityId", ACTIVITY_LIST);
		it.putExtras(bl);
		startActivity(it);
	}
	/**
	 * Posts orderStatus 2 for the order; getView labels that status as picked up and gives it the
	 * delivery-check button. On success it shows a fee dialog built from the order's pay fields
	 * held in memory, not from the response. Pressing OK shows the server msg and reloads page one
	 * through refreshData.
	 */
	public void qh(final Order _order){
		try {
			dialog=new LoadingDialog(mAppContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			RequestParams params = new RequestParams();
			params.put("orderId", _order.getOrderId());
			params.put("orderStatus", 2);
			params.put("userId", UserObject.userJson.getInt("userId"));
			HttpUrlClient.post("order!updateStatus.do", params,
					new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
											  final JSONObject response) {
							dialog.dismiss();
							try {
								if(response.getString("success").equals("true")){
									String temp="";
									Log.i("time","qh "+_order.getPayType()+"::"+_order.getOrderPayStatus()+":"+_order.getOrderPay()+":"+_order.getNoMoney());
									// Traced choice of message: payType 0 with orderPayStatus 3
									// names orderPay as the sender's fee, so orderPay 12.5 gives
									// 12.5 yuan. payType 0 with status 1 or 2 names noMoney
									// instead, and payType 1 does the same for the receiver.
									// payType 0 or 1 with any other status leaves the text empty.
									// Any other payType gets the online-payment text.
									if(_order.getPayType()==0&&_order.getOrderPayStatus()==3){
										temp="该单需（发货人）支付"+_order.getOrderPay()+"元代送费用";
									}else if(_order.getPayType()==0&&(_order.getOrderPayStatus()==1||_order.getOrderPayStatus()==2)){
										temp="该单需（发货人）支付"+_order.getNoMoney()+"元代送费用";
									}else if(_order.getPayType()==1&&_order.getOrderPayStatus()==3){
										temp="该单需（收货人）支付"+_order.getOrderPay()+"元代送费用";
									}else if(_order.getPayType()==1&&(_order.getOrderPayStatus()==1||_order.getOrderPayStatus()==2)){
										temp="该单需（收货人）支付"+_order.getNoMoney()+"元代送费用";
									}else if(_order.getPayType()==0||_order.getPayType()==1){;

									}else{
										temp="该单为线上支付";
									}
									Log.i("time","qh "+temp);
									// The toast and the reload happen only when the user presses
									// OK; closing the dialog another way, such as with back, skips
									// both.
									Dialog qhDialog=new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(temp).setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface d, int which) {
											try {
												Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
												refreshData();
											} catch (Exception e) {
												Global.errorLog(e);
											}
										}
									}).create();
									qhDialog.show();
								}else{
									// A rejected update shows the server msg and does not reload.
									Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Global.errorLog(e);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,Throwable throwable,
											  JSONObject errorResponse) {
							dialog.dismiss();
							try {
								JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
								Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_LONG).show();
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
	 * Opens the cancel screen with the recordId under request code 1; a RESULT_OK return reloads
	 * the list through onActivityResult.
	 */
	public void qx(Order _order){
		Intent it=new Intent(getActivity(),CancelActivity.class);
		Bundle bl=new Bundle();
		bl.putInt("recordId", _order.getRecordId());
		it.putExtras(bl);
		startActivityForResult(it, 1);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			initData();
		}
	}
	/**
	 * Passes the Addr and Xy strings of both sender and receiver to XianluActivity. No result is
	 * expected.
	 */
	public void xl(Order _order){
		Intent it=new Intent(getActivity(),XianluActivity.class);
		Bundle bl=new Bundle();
		bl.putString("senderAddr", _order.getOrderSenderAddr());
		bl.putString("senderXy", _order.getOrderSenderXy());
		bl.putString("recverAddr", _order.getOrderRecverAddr());
		bl.putString("recverXy", _order.getOrderRecverXy());
		it.putExtras(bl);
		startActivity(it);
	}
	/**
	 * Opens SongdaActivity with the recordId under request code 1; RESULT_OK reloads page one.
	 */
	public void sdyz(Order _order){
		Intent it=new Intent(getActivity(),SongdaActivity.class);
		Bundle bl=new Bundle();
		bl.putInt("recordId", _order.getRecordId());
		it.putExtras(bl);
		startActivityForResult(it, 1);
	}
	/**
	 * Opens TousuActivity with the orderId and ACTIVITY_LIST under request code 1; RESULT_OK
	 * reloads page one.
	 */
	public void ts(Order _order){
		Intent it=new Intent(getActivity(),TousuActivity.class);
		Bundle bl=new Bundle();
		bl.putInt("orderId", _order.getOrderId());
		bl.putInt("activityId", ACTIVITY_LIST);
		it.putExtras(bl);
		startActivityForResult(it, 1);
	}
	/**
	 * Adapter over the fragment's list. The item id is just the position, so ids shift whenever
	 * rows are cleared or reloaded.
	 */
	private class MyBaseAdapter extends BaseAdapter{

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

		/**
		 * Rows are recycled: a new row is inflated only when convertView is null, and its
		 * OrderItem holder is kept in the tag so the view lookups run once per row view. A
		 * recycled row still carries the previous order's visibility and listeners, so every
		 * button's visibility is set again on each call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Order order=list.get(position);
			OrderItem orderItem = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.dilivery_item, null);
				orderItem = new OrderItem(convertView);
				convertView.setTag(orderItem);
			} else {
				orderItem = (OrderItem) convertView.getTag();
			}
			//订单编码
			orderItem.ddhView.setText(order.getOrderCode());
			//订单状态
			if(order.getOrderStatus()==0||order.getOrderStatus()==1){
				// Status 0 and 1 share this label; 2, 3 and 4 each have their own, and any other
				// value gets the final fallback label.
				orderItem.ddztView.setText("待取货");
			}else if(order.getOrderStatus()==2){
				orderItem.ddztView.setText("已取货");
			}else if(order.getOrderStatus()==3){
				orderItem.ddztView.setText("已完成");
			}else if(order.getOrderStatus()==4){
				orderItem.ddztView.setText("已作废");
			}else{
				orderItem.ddztView.setText("接单取消");
			}
			//发货人地址
			orderItem.addressView.setText(order.getOrderSenderAddress());
			// The phone values are copied into finals for the click listeners; tapping either
			// number places the call through callPhone.
			final String sender=order.getOrderSenderPhone();
			orderItem.fhdhView.setText(sender);
			orderItem.fhdhView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					callPhone(sender);
				}
			});
			final String recver=order.getOrderRecverPhone();
			orderItem.shdhView.setText(recver);
			orderItem.shdhView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					callPhone(recver);
				}
			});
			//支付方式
			if(order.getPayType()==0){
				// payType 0 and 1 name the paying side; any other value shows the online label,
				// matching the fallback in qh.
				orderItem.zffsView.setText("发货人付");
			}else if(order.getPayType()==1){
				orderItem.zffsView.setText("收货人付");
			}else{
				orderItem.zffsView.setText("线上支付");
			}
			// The label text comes from Global.fkzt for the raw pay status.
			String _status=Global.fkzt(order.getOrderPayStatus());
			//付款状态
			orderItem.fkztView.setText(_status);
			// The yuView image shows only for a non-empty bespeakTime that is not the literal
			// string "null". INVISIBLE keeps its space in the layout, so the row does not shift.
			if(order.getBespeakTimes()!=null&&!"".equals(order.getBespeakTimes())&&!"null".equals(order.getBespeakTimes())){
				orderItem.yuView.setVisibility(View.VISIBLE);
			}else{
				orderItem.yuView.setVisibility(View.INVISIBLE);
			}

			// Tapping the row's index frame opens the detail screen for this row's order.
			orderItem.indexFl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					orderDetail(order);
				}
			});
			// These two buttons are reset before the status checks, because a recycled row may
			// still show them from another status.
			orderItem.firstBtn.setVisibility(View.GONE);
			orderItem.threeBtn.setVisibility(View.GONE);
			// Status 1 shows pickup (after a confirm dialog, calling qh), cancel (qx) and
			// TousuActivity, plus the route button. Example: status 1 gives four buttons; status 2
			// gives delivery check, TousuActivity and route; any other status gives route only.
			if(order.getOrderStatus()==1){
				orderItem.firstBtn.setVisibility(View.VISIBLE);
				orderItem.firstBtn.setBackgroundResource(R.drawable.common_qls_btn);
				orderItem.firstBtn.setText("取货");
				orderItem.firstBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Pickup posts only after the user confirms; the negative button does
						// nothing beyond closing the dialog.
						Dialog qhDialog=new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您确定已经取到要送的物品了吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								qh(order);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								//点击取消事件
							}
						}).create();
						qhDialog.show();
					}
				});
				orderItem.secondBtn.setVisibility(View.VISIBLE);
				orderItem.secondBtn.setBackgroundResource(R.drawable.common_mgh_btn);
				orderItem.secondBtn.setText("取消");
				orderItem.secondBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						qx(order);
					}
				});
				orderItem.threeBtn.setVisibility(View.VISIBLE);
				orderItem.threeBtn.setBackgroundResource(R.drawable.common_jhs_btn);
				orderItem.threeBtn.setText("投诉");
				orderItem.threeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ts(order);
					}
				});
			}else{
				// secondBtn is reset here rather than with the others, because only status 1 uses
				// it.
				orderItem.secondBtn.setVisibility(View.GONE);
			}
			// Status 2 reuses firstBtn for sdyz and threeBtn for TousuActivity; secondBtn is
			// already hidden by the branch above.
			if(order.getOrderStatus()==2){
				orderItem.firstBtn.setVisibility(View.VISIBLE);
				orderItem.firstBtn.setBackgroundResource(R.drawable.common_qls_btn);
				orderItem.firstBtn.setText("送达验证");
				orderItem.firstBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						sdyz(order);

					}
				});
				orderItem.threeBtn.setVisibility(View.VISIBLE);
				orderItem.threeBtn.setBackgroundResource(R.drawable.common_jhs_btn);
				orderItem.threeBtn.setText("投诉");
				orderItem.threeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ts(order);
					}
				});
			}
			// The route button is shown for every status, and its listener is rebound to the
			// current order.
			orderItem.fourBtn.setVisibility(View.VISIBLE);
			orderItem.fourBtn.setBackgroundResource(R.drawable.commom_blue_btn);
			orderItem.fourBtn.setText("线路");
			orderItem.fourBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					xl(order);
				}
			});
			return convertView;
		}

	}
	/**
	 * Holder that caches the child views of one dilivery_item row; it is built once per inflated
	 * row and stored in that row's tag.
	 */
	private class OrderItem {

		TextView ddhView;
		TextView ddztView;
		TextView addressView;
		TextView fhdhView;
		TextView shdhView;
		TextView zffsView;
		TextView fkztView;
		ImageView yuView;
		Button firstBtn;
		Button secondBtn;
		Button threeBtn;
		Button fourBtn;
		FrameLayout indexFl;

		public OrderItem(View convertView) {
			ddhView=(TextView)convertView.findViewById(R.id.order_dilivery_ddbh_value);
			ddztView=(TextView)convertView.findViewById(R.id.order_dilivery_zdzt_value);
			addressView=(TextView)convertView.findViewById(R.id.order_dilivery_fhdz_value);
			fhdhView=(TextView)convertView.findViewById(R.id.order_dilivery_fhdh_value);
			shdhView=(TextView)convertView.findViewById(R.id.order_dilivery_shdh_value);
			zffsView=(TextView)convertView.findViewById(R.id.order_dilivery_zflx_value);
			fkztView=(TextView)convertView.findViewById(R.id.order_dilivery_zfzt_value);
			yuView=(ImageView)convertView.findViewById(R.id.dilivery_item_img_yuyue);
			firstBtn=(Button)convertView.findViewById(R.id.dilivery_item_qh);
			secondBtn=(Button)convertView.findViewById(R.id.dilivery_item_qx);
			threeBtn=(Button)convertView.findViewById(R.id.dilivery_item_ts);
			fourBtn=(Button)convertView.findViewById(R.id.dilivery_item_xl);
			indexFl=(FrameLayout)convertView.findViewById(R.id.dilivery_item_index);
		}
	}
	/**
	 * Notifies the adapter, then shows the noData panel only when count is 0. Callers pass 0 for a
	 * null list and 1 otherwise, so count is a flag, not an item count.
	 */
	private void showNoData(int count){
		mAdapter.notifyDataSetChanged();
		if (count == 0) {
			noDatall.setVisibility(View.VISIBLE);
		} else {
			noDatall.setVisibility(View.GONE);
		}
	}
}
