// Part of the replacement for 易代送's server (which can't be had): a courier grabs an order, picks it
// up, and where the courier was last.
package server;

import java.util.LinkedHashMap;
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
