/*
 * Lists the signed-in user's finished delivery records in a paged list. The constructor hands the
 * base PageListFragment the list layout, the item layout and the request action. The four
 * overrides supply the rest: the request parameters, where the rows sit in the answer, how one
 * JSON row becomes an Order, and how an Order fills an item view.
 */
package com.telnotix.yidaisong.shddfragement;

import android.view.View;
import android.widget.TextView;

import com.telnotix.yidaisong.Model.Order;
import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.R;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.PageListFragment;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 送货订单-已完成订单
 */
public class YwcFragement extends PageListFragment<Order> {

	public YwcFragement() {
		super(R.layout.dilivery_list_fragement, R.layout.dilivery_item, "orderRecord!list.do");
	}

	@Override
	protected void putParams(RequestParams params) throws Exception {
		// The user id comes from the signed-in user's JSON. If UserObject.userJson is null this
		// throws NullPointerException, and if the key is missing getInt throws JSONException; the
		// method declares Exception, so either failure reaches the caller.
		params.put("userId", UserObject.userJson.getInt("userId"));
		params.put("recordStatus", 1);
	}

	@Override
	protected JSONArray listOf(JSONObject response) throws Exception {
		JSONObject data = response.getJSONObject("data");
		// Answers null rather than an empty array when "list" is missing or JSON null, so the
		// caller must handle null. A missing "data" object throws instead.
		return data.isNull("list") ? null : data.getJSONArray("list");
	}

	@Override
	protected Order parse(JSONObject obj) throws Exception {
		Order order = new Order();
		order.setOrderCode(obj.getString("orderCode"));
		// getString throws if "orderSenderAddress" is absent, so every row must carry the key even
		// when its value is empty.
		order.setOrderSenderAddress(Global.isNullData(obj.getString("orderSenderAddress")));
		order.setOrderSenderPhone(obj.getString("orderSenderPhone"));
		order.setOrderRecverPhone(obj.getString("orderRecverPhone"));
		order.setPayType(obj.getInt("payType"));
		order.setOrderPayStatus(obj.getInt("orderPayStatus"));
		// isNull is true both for a missing key and for JSON null, and either case becomes "".
		// bind relies on that "" to hide the booking icon.
		order.setBespeakTimes(obj.isNull("bespeakTime") ? "" : obj.getString("bespeakTime"));
		return order;
	}

	/**
	 * The status text is always 已完成 on this list. Pay type 0 shows 发货人付, 1 shows 收货人付, and any
	 * other value, such as 2, shows 线上支付.
	 */
	@Override
	protected void bind(View item, Order order) {
		((TextView) item.findViewById(R.id.order_dilivery_ddbh_value)).setText(order.getOrderCode());
		((TextView) item.findViewById(R.id.order_dilivery_zdzt_value)).setText("已完成");
		((TextView) item.findViewById(R.id.order_dilivery_fhdz_value)).setText(order.getOrderSenderAddress());
		((TextView) item.findViewById(R.id.order_dilivery_fhdh_value)).setText(order.getOrderSenderPhone());
		((TextView) item.findViewById(R.id.order_dilivery_shdh_value)).setText(order.getOrderRecverPhone());
		((TextView) item.findViewById(R.id.order_dilivery_zflx_value)).setText(
				order.getPayType() == 0 ? "发货人付" : order.getPayType() == 1 ? "收货人付" : "线上支付");
		((TextView) item.findViewById(R.id.order_dilivery_zfzt_value)).setText(Global.fkzt(order.getOrderPayStatus()));
		// INVISIBLE rather than GONE, so the icon keeps its space and item rows line up whether or
		// not they have a booking time.
		item.findViewById(R.id.dilivery_item_img_yuyue).setVisibility("".equals(order.getBespeakTimes()) ? View.INVISIBLE : View.VISIBLE);
	}
}
