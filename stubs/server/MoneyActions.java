// Part of the replacement for 易代送's server (which can't be had): coupons, and the bill written
// whenever money moves.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MoneyActions {
	static void register(AppServer s) {
		Store store = s.store;
		s.on("user!getAllCoupon.do", p -> {
			List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> coupon : store.table("coupon")) {
				if (String.valueOf(coupon.get("userId")).equals(p.get("userId"))) {
					Map<String, Object> json = new LinkedHashMap<String, Object>(coupon);
					json.put("edateStarts", coupon.get("edateStart"));
					json.put("edateEnds", coupon.get("edateEnd"));
					coupons.add(json);
				}
			}
			return AppServer.result(true, "", "data", AppServer.page(coupons, p.get("page")));
		});
	}

	/**
	 * Writes the user's bill of num yuan (negative: paid out) when it is not 0, moving the balance and the
	 * member card by their deltas; the bill keeps both before and after.
	 */
	static void bill(Store store, Map<String, Object> user, String style, String name, String orderCode,
			double num, double moneyDelta, double specialDelta) {
		if (num == 0) {
			return;
		}
		Map<String, Object> bill = new LinkedHashMap<String, Object>();
		bill.put("userId", user.get("userId"));
		bill.put("billStyle", style);
		bill.put("billName", name);
		bill.put("billNum", round(num));
		bill.put("billCode", "B" + System.currentTimeMillis());
		bill.put("billTimes", AppServer.now());
		bill.put("successTime", AppServer.now());
		bill.put("billStatus", 4);
		bill.put("txFail", null);
		bill.put("orderCode", orderCode);
		bill.put("noUserMoney", user.get("userMoney"));
		bill.put("noSpecialMoeny", user.get("specialMoney"));
		user.put("userMoney", round(((Number) user.get("userMoney")).doubleValue() + moneyDelta));
		user.put("specialMoney", round(((Number) user.get("specialMoney")).doubleValue() + specialDelta));
		bill.put("addUserMoney", user.get("userMoney"));
		bill.put("addSpecialMoeny", user.get("specialMoney"));
		store.insert("bill", "billId", bill);
	}

	static double round(double money) {
		return Math.round(money * 100) / 100.0;
	}
}
