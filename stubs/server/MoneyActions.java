// Part of the replacement for 易代送's server (which can't be had): coupons.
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
}
