// Part of the replacement for 易代送's server (which can't be had): coupons, bills (one is written
// whenever money moves) and withdrawals.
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
		s.on("userBill!list.do", p -> {
			List<Map<String, Object>> bills = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> bill : store.table("bill")) {
				if (String.valueOf(bill.get("userId")).equals(p.get("userId"))) {
					bills.add(0, bill);
				}
			}
			return AppServer.result(true, "", "data", AppServer.listData("listBill", bills, p.get("page")));
		});
		s.on("userBill!view.do", p -> {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("bill", store.first("bill", "billId", p.get("billId")));
			return AppServer.result(true, "", "data", data);
		});
		s.on("userBill!delete.do", p -> {
			Map<String, Object> bill = store.first("bill", "billId", p.get("billId"));
			if (bill == null || !String.valueOf(bill.get("userId")).equals(p.get("userId"))) {
				return AppServer.result(false, "账单不存在");
			}
			store.table("bill").remove(bill);
			return AppServer.result(true, "删除成功");
		});
		s.on("user!sendCodeBindBank.do", p -> UserActions.sendCode(store, p.get("userPhone")));
		s.on("user!txMoney.do", p -> {
			Map<String, Object> data = UserActions.moneyData(store, p.get("userId"));
			Map<String, Object> user = store.first("user", "userId", p.get("userId"));
			if (!"add".equals(p.get("flag"))) {
				data.put("defaultBind", store.first("bank", "userId", p.get("userId")));
				return AppServer.result(true, "", "data", data);
			}
			double money = Double.parseDouble(p.get("money"));
			double usable = ((Number) user.get("userMoney")).doubleValue() - (Double) ((Map<?, ?>) data.get("resMap1")).get("ALLMONEY");
			if ((Integer) user.get("deliveryType") == 1) {
				return AppServer.result(false, "很抱歉，您是全职人员不能提现！");
			} else if (money <= 0 || money > usable) {
				return AppServer.result(false, "提现金额不能大于可提现金额");
			} else if (!UserActions.checkCode(store, String.valueOf(user.get("userPhone")), p.get("code"))) {
				return AppServer.result(false, "短信验证码输入错误！");
			}
			Map<String, Object> bank = store.first("bank", "userId", p.get("userId"));
			if (bank == null) {
				bank = new LinkedHashMap<String, Object>();
				bank.put("userId", user.get("userId"));
				store.insert("bank", "bankId", bank);
			}
			for (String field : new String[] {"bankName", "bankUser", "bankCode", "bankCardType"}) {
				bank.put(field, p.get(field));
			}
			Map<String, Object> bill = bill(store, user, "CASH", "提现到" + (p.get("bankName") == null ? "" : p.get("bankName"))
					+ p.get("bankCode"), null, -money, -money, 0);
			bill.put("billCode", p.get("billCode"));
			bill.put("billStatus", 1);
			bill.put("successTime", null);
			AppServer.log("withdrawal of " + money + " to " + p.get("bankUser") + " " + p.get("bankCode"));
			return AppServer.result(true, "提现申请成功");
		});
	}

	/**
	 * Writes the user's bill of num yuan (negative: paid out) when it is not 0, moving the balance and the
	 * member card by their deltas; the bill keeps both before and after. Answers the bill, or null.
	 */
	static Map<String, Object> bill(Store store, Map<String, Object> user, String style, String name, String orderCode,
			double num, double moneyDelta, double specialDelta) {
		if (num == 0) {
			return null;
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
		return store.insert("bill", "billId", bill);
	}

	static double round(double money) {
		return Math.round(money * 100) / 100.0;
	}
}
