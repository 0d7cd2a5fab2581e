// Part of the replacement for 易代送's server (which can't be had): the open orders, a courier grabs
// one, picks it up, delivers it with the receiver's code (and earns the fee) or gives it up; the
// courier's deliveries, and where the courier was last.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CourierActions {
	static void register(AppServer s) {
		Store store = s.store;
		AppServer.Action grab = p -> {
			Map<String, Object> courier = store.first("user", "userId", p.get("userId"));
			Map<String, Object> order = store.first("order", "orderId", p.get("orderId"));
			int payStatus = (Integer) order.get("orderPayStatus");
			if ((Integer) courier.get("userActive") != 2) {
				return AppServer.result(false, "抱歉，您还未激活成功，不能抢单");
			} else if (order.get("userIdSend").equals(courier.get("userId"))) {
				return AppServer.result(false, "不能抢自己发的订单");
			} else if ((Integer) order.get("orderStatus") != 0 || (Integer) order.get("orderDelete") != 0) {
				return AppServer.result(false, "手慢了，该订单已被抢");
			} else if (payStatus != 3 && payStatus != 4) {
				return AppServer.result(false, "该订单尚未付款");
			}
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			record.put("orderId", order.get("orderId"));
			record.put("userId", courier.get("userId"));
			record.put("recordStatus", 0);
			record.put("recordTimes", AppServer.now());
			store.insert("record", "recordId", record);
			order.put("orderStatus", 1);
			order.put("recordId", record.get("recordId"));
			order.put("recordUserId", courier.get("userId"));
			order.put("recordUserPhone", courier.get("userPhone"));
			return AppServer.result(true, "抢单成功");
		};
		s.on("orderRecord!insertV2.do", grab);
		s.on("orderRecord!insert.do", grab);
		s.on("order!listmore.do", p -> {
			List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> order : store.table("order")) {
				int payStatus = (Integer) order.get("orderPayStatus");
				if ((Integer) order.get("orderStatus") == 0 && (Integer) order.get("orderDelete") == 0 && (payStatus == 3 || payStatus == 4)) {
					orders.add(0, OrderActions.orderJson(order));
				}
			}
			return AppServer.result(true, "", "data", AppServer.listData("listOrder", orders, p.get("page")));
		});
		s.on("orderRecord!list.do", p -> {
			List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> record : store.table("record")) {
				if (String.valueOf(record.get("userId")).equals(p.get("userId")) && String.valueOf(record.get("recordStatus")).equals(p.get("recordStatus"))) {
					Map<String, Object> json = OrderActions.orderJson(store.first("order", "orderId", record.get("orderId")));
					json.put("recordId", record.get("recordId"));
					orders.add(0, json);
				}
			}
			return AppServer.result(true, "", "data", AppServer.listData("list", orders, p.get("page")));
		});
		s.on("orderRecord!finishV2.do", p -> {
			Map<String, Object> record = store.first("record", "recordId", p.get("recordId"));
			Map<String, Object> order = store.first("order", "orderId", record.get("orderId"));
			if ((Integer) order.get("orderStatus") != 2) {
				return AppServer.result(false, "请先取货");
			} else if (!String.valueOf(order.get("checkCode")).equals(p.get("checkCode"))) {
				return AppServer.result(false, "验证码错误，请向收货人核对");
			}
			order.put("orderStatus", 3);
			order.put("orderRecvTimes", AppServer.now());
			record.put("recordStatus", 1);
			double income = (Double) order.get("orderPay") - ((Number) order.get("noMoney")).doubleValue();
			Map<String, Object> courier = store.first("user", "userId", record.get("userId"));
			MoneyActions.bill(store, courier, "INCOME", "送货收入", (String) order.get("orderCode"), income, income, 0);
			PointActions.orderFinished(store, order, courier);
			return AppServer.result(true, "送达成功");
		});
		s.on("orderRecord!failSend.do", p -> {
			Map<String, Object> record = store.first("record", "recordId", p.get("recordId"));
			Map<String, Object> order = store.first("order", "orderId", record.get("orderId"));
			if (p.get("recordCtx").isEmpty()) {
				return AppServer.result(false, "请选择放弃的原因");
			} else if ((Integer) order.get("orderStatus") != 1) {
				return AppServer.result(false, "已取货的订单不能放弃");
			}
			record.put("recordStatus", 2);
			record.put("recordCtx", p.get("recordCtx") + " " + p.get("recordCtx2"));
			order.put("orderStatus", 5);
			order.put("recordId", 0);
			order.put("recordUserId", 0);
			order.put("recordUserPhone", "");
			return AppServer.result(true, "已放弃本单");
		});
		s.on("gpsXy!insert.do", p -> {
			Map<String, Object> gps = store.first("gps", "userId", p.get("userId"));
			if (gps == null) {
				gps = new LinkedHashMap<String, Object>();
				gps.put("userId", Integer.valueOf(p.get("userId")));
				store.table("gps").add(gps);
			}
			gps.put("gpsXy", p.get("gpsXy"));
			gps.put("gpsTime", AppServer.now());
			return AppServer.result(true, "");
		});
		s.on("gpsXy!gps.do", p -> {
			Map<String, Object> order = store.first("order", "orderId", p.get("orderId"));
			Map<String, Object> gps = store.first("gps", "userId", order.get("recordUserId"));
			if (gps == null) {
				return AppServer.result(false, "暂无送货员的位置");
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("gps", gps);
			return AppServer.result(true, "", "data", data);
		});
	}

	/** The courier's changes of an order's state: picked up (2). */
	static Map<String, Object> updateStatus(Store store, Map<String, Object> order, Map<String, String> p) {
		if (!"2".equals(p.get("orderStatus")) || (Integer) order.get("orderStatus") != 1
				|| !String.valueOf(order.get("recordUserId")).equals(p.get("userId"))) {
			return AppServer.result(false, "该订单不能取货");
		}
		order.put("orderStatus", 2);
		order.put("pickupTimes", AppServer.now());
		return AppServer.result(true, "取货成功");
	}
}
