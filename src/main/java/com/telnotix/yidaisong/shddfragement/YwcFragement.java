package com.telnotix.yidaisong.shddfragement;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valberen.pulldownlistview.HeaderOrFooter.ZJPullListAnimate;
import cn.valberen.pulldownlistview.Listener.ZJPullListListenerImpl;
import cn.valberen.pulldownlistview.ZJPullListView;

import com.telnotix.yidaisong.Model.Order;
import com.telnotix.yidaisong.Model.UserObject;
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

/**
 * 送货订单-已完成订单
 */
public class YwcFragement extends Fragment {
	private List<Order> list = new ArrayList<Order>();
	LoadingDialog dialog;
	private Context mAppContext;
	private MyBaseAdapter mAdapter;
	private View noDatall;
	private ZJPullListView pullDownListView;
	private boolean isHasmore = true;
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = getActivity();
		mAdapter = new MyBaseAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dilivery_list_fragement, container, false);
		pullDownListView = (ZJPullListView) view.findViewById(R.id.pullDownListView);
		ZJPullListAnimate listFooterView = (ZJPullListAnimate) view.findViewById(R.id.listFooterView);
		ZJPullListAnimate listHeaderView = (ZJPullListAnimate) view.findViewById(R.id.listHeaderView);
		ListView mListView = pullDownListView.getListView();
		mListView.setDivider(new ColorDrawable(Color.parseColor("#f0f0f0")));
		mListView.setDividerHeight(20);
		mListView.setAdapter(mAdapter);
		mListView.setBackgroundColor(Color.parseColor("#f0f0f0"));
		noDatall = view.findViewById(R.id.noData);
		pullDownListView.setOnPullHeightChangeListener(new ZJPullListListenerImpl(pullDownListView, listHeaderView, listFooterView) {
			@Override
			public void onRefresh() {
				super.onRefresh();
				load(false);
			}

			@Override
			public void onLoadMore() {
				super.onLoadMore();
				if (isHasmore) {
					load(true);
				} else {
					pullDownListView.endingRefreshOrLoadMore();
					Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_LONG).show();
				}
			}
		});
		initData();
		return view;
	}

	public void initData() {
		load(false);
	}

	// 加载已完成的送货记录：第一页替换列表，下一页追加
	private void load(final boolean more) {
		try {
			dialog = new LoadingDialog(mAppContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			page = more ? page + 1 : 1;
			RequestParams params = new RequestParams();
			params.put("page", page);
			params.put("userId", UserObject.userJson.getInt("userId"));
			params.put("recordStatus", 1);
			HttpUrlClient.post("orderRecord!list.do", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					pullDownListView.endingRefreshOrLoadMore();
					dialog.dismiss();
					try {
						if (response.getString("success").equals("true")) {
							JSONObject data = response.getJSONObject("data");
							if (!more) {
								list.clear();
								noDatall.setVisibility(data.isNull("list") ? View.VISIBLE : View.GONE);
							}
							if (data.isNull("list")) {
								isHasmore = !more;
							} else {
								JSONArray listArray = data.getJSONArray("list");
								for (int i = 0; i < listArray.length(); i++) {
									JSONObject obj = listArray.getJSONObject(i);
									Order order = new Order();
									order.setOrderCode(obj.getString("orderCode"));
									order.setOrderSenderAddress(Global.isNullData(obj.getString("orderSenderAddress")));
									order.setOrderSenderPhone(obj.getString("orderSenderPhone"));
									order.setOrderRecverPhone(obj.getString("orderRecverPhone"));
									order.setPayType(obj.getInt("payType"));
									order.setOrderPayStatus(obj.getInt("orderPayStatus"));
									order.setBespeakTimes(obj.isNull("bespeakTime") ? "" : obj.getString("bespeakTime"));
									list.add(order);
								}
							}
							mAdapter.notifyDataSetChanged();
						} else {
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
		} catch (Exception e) {
			Global.errorLog(e);
		}
	}

	private class MyBaseAdapter extends BaseAdapter {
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
			Order order = list.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mAppContext).inflate(R.layout.dilivery_item, null);
			}
			((TextView) convertView.findViewById(R.id.order_dilivery_ddbh_value)).setText(order.getOrderCode());
			((TextView) convertView.findViewById(R.id.order_dilivery_zdzt_value)).setText("已完成");
			((TextView) convertView.findViewById(R.id.order_dilivery_fhdz_value)).setText(order.getOrderSenderAddress());
			((TextView) convertView.findViewById(R.id.order_dilivery_fhdh_value)).setText(order.getOrderSenderPhone());
			((TextView) convertView.findViewById(R.id.order_dilivery_shdh_value)).setText(order.getOrderRecverPhone());
			((TextView) convertView.findViewById(R.id.order_dilivery_zflx_value)).setText(
					order.getPayType() == 0 ? "发货人付" : order.getPayType() == 1 ? "收货人付" : "线上支付");
			((TextView) convertView.findViewById(R.id.order_dilivery_zfzt_value)).setText(Global.fkzt(order.getOrderPayStatus()));
			convertView.findViewById(R.id.dilivery_item_img_yuyue).setVisibility(
					"".equals(order.getBespeakTimes()) ? View.INVISIBLE : View.VISIBLE);
			return convertView;
		}
	}
}
