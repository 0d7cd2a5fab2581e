// Part of the replacement for 易代送's server (which can't be had): placing an order, its price, the
// sender's earlier addresses, coupons for it, paying for it, the sender's order lists, deleting, voiding
// or republishing an order, complaints, ratings and the ratings a user gave or got.
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrderActions {
	static void register(AppServer s) {
		Store store = s.store;
		s.on("order!loadWeb.do", p -> AppServer.result(true, "", "data", store.table("base").get(0)));
		s.on("order!addV2.do", p -> {
			Map<String, Object> base = store.table("base").get(0);
			double dis = Double.parseDouble(p.get("orderGoodDis"));
			double over = Math.max(0, Math.ceil(dis - ((Number) base.get("startDistance")).doubleValue()));
			double orderPay = ((Number) base.get("startPrice")).doubleValue() + over * ((Number) base.get("pricePerKm")).doubleValue();
			Map<String, Object> order = new LinkedHashMap<String, Object>();
			order.put("orderCode", p.get("orderCode"));
			order.put("userIdSend", Integer.valueOf(p.get("userId")));
			for (String field : new String[] {"orderSender", "orderSenderPhone", "orderSenderAddress", "orderSenderAddrInfor",
					"orderSenderAddr", "orderSenderXy", "orderRecver", "orderRecverPhone", "orderRecverAddr", "orderRecverXy", "goodMs"}) {
				order.put(field, p.get(field));
			}
			order.put("orderGoodDis", dis);
			order.put("orderReckonPay", Double.valueOf(p.get("orderReckonPay")));
			order.put("orderPay", orderPay);
			boolean bespeak = "1".equals(p.get("bespeakStatus"));
			order.put("bespeakStatus", bespeak ? 1 : 0);
			order.put("bespeakTime", bespeak ? p.get("bespeakTimes") : null);
			order.put("bespeakTimes", bespeak ? p.get("bespeakTimes") : null);
			order.put("orderTimes", AppServer.now());
			order.put("pickupTimes", null);
			order.put("orderRecvTimes", null);
			order.put("orderStatus", 0);
			order.put("payStatus", 2);
			order.put("payType", 0);
			order.put("orderPayStatus", 0);
			order.put("noMoney", orderPay);
			order.put("eid", 0);
			order.put("ecouponMoney", 0.0);
			order.put("orderDelete", 0);
			order.put("checkCode", UserActions.newCode());
			order.put("recordId", 0);
			order.put("recordUserId", 0);
			order.put("recordUserPhone", "");
			order.put("eval1", 0);
			order.put("eval3", 0);
			store.insert("order", "orderId", order);
			AppServer.log("SMS to " + order.get("orderRecverPhone") + ": 订单" + order.get("orderCode") + "的收货验证码是" + order.get("checkCode"));
			return AppServer.result(true, "下单成功", "obj", order.get("orderId"));
		});
		s.on("order!view.do", p -> {
			Map<String, Object> order = store.first("order", "orderId", p.get("oId"));
			return order == null ? AppServer.result(false, "订单不存在") : AppServer.result(true, "", "obj", orderJson(order));
		});
		s.on("user!oftenSenderAddr.do", p -> {
			List<Map<String, Object>> addrs = new ArrayList<Map<String, Object>>();
			List<String> seen = new ArrayList<String>();
			for (Map<String, Object> order : store.table("order")) {
				String key = order.get("orderSenderAddress") + "|" + order.get("orderSenderAddrInfor") + "|" + order.get("orderSenderXy");
				if (String.valueOf(order.get("userIdSend")).equals(p.get("userId")) && !seen.contains(key)) {
					seen.add(key);
					Map<String, Object> addr = new LinkedHashMap<String, Object>();
					addr.put("addrName", order.get("orderSenderAddress"));
					addr.put("addrMs", order.get("orderSenderAddrInfor"));
					addr.put("addrXy", order.get("orderSenderXy"));
					addrs.add(0, addr);
				}
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("senderAddrList", addrs.isEmpty() ? null : addrs);
			return AppServer.result(true, "", "data", data);
		});
		s.on("order!getCoupon.do", p -> {
			Map<String, Object> order = store.first("order", "orderId", p.get("orderId"));
			List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> coupon : store.table("coupon")) {
				if (String.valueOf(coupon.get("userId")).equals(p.get("userId")) && usable(coupon, (Double) order.get("orderPay"))) {
					coupons.add(coupon);
				}
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("listcp", coupons);
			return AppServer.result(true, "", "data", data);
		});
		s.on("order!pay.do", p -> pay(store, p));
		s.on("order!displaym.do", p -> {
			int wanted = Integer.parseInt(p.get("orderStatus"));
			List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> order : store.table("order")) {
				int status = (Integer) order.get("orderStatus");
				boolean inTab = wanted == 10 || status == wanted || (wanted == 0 && status == 5) || (wanted == 1 && status == 2);
				if (String.valueOf(order.get("userIdSend")).equals(p.get("userId")) && (Integer) order.get("orderDelete") == 0 && inTab) {
					orders.add(0, orderJson(order));
				}
			}
			return AppServer.result(true, "", "data", AppServer.listData("listOrder", orders, p.get("page")));
		});
		s.on("order!updateStatus.do", p -> updateStatus(store, p));
		s.on("orderEval!listOneById.do", p -> {
			String who = "0".equals(p.get("type")) ? "evalUserId" : "userId";
			List<Map<String, Object>> evals = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> eval : store.table("eval")) {
				if (String.valueOf(eval.get(who)).equals(p.get("userId"))) {
					Map<String, Object> json = new LinkedHashMap<String, Object>(eval);
					json.put("evalTimeStr", eval.get("evalTime"));
					json.put("userAlias2", store.first("user", "userId", eval.get("evalUserId")).get("userAlias"));
					evals.add(0, json);
				}
			}
			return AppServer.result(true, "", "data", AppServer.listData("list", evals, p.get("page")));
		});
		s.on("userCscr!insert.do", p -> {
			Map<String, Object> cscr = new LinkedHashMap<String, Object>();
			for (String field : new String[] {"orderId", "userId", "userIdSend", "userPhone", "cscrStyle", "cscrCtx"}) {
				cscr.put(field, p.get(field));
			}
			cscr.put("cscrTime", AppServer.now());
			store.insert("cscr", "cscrId", cscr);
			return AppServer.result(true, "投诉成功，我们会尽快处理");
		});
		s.on("orderEval!insert.do", p -> {
			Map<String, Object> record = store.first("record", "recordId", p.get("recordId"));
			Map<String, Object> order = store.first("order", "orderId", record.get("orderId"));
			boolean bySender = "1".equals(p.get("evalStyle"));
			// the id of the sender's (eval1) or the courier's (eval3) rating, 0 while not rated
			String field = bySender ? "eval1" : "eval3";
			if ((Integer) order.get(field) != 0) {
				return AppServer.result(false, "您已评价过该订单");
			}
			Map<String, Object> eval = new LinkedHashMap<String, Object>();
			eval.put("recordId", record.get("recordId"));
			eval.put("orderCode", order.get("orderCode"));
			eval.put("userId", Integer.valueOf(p.get("userId")));
			eval.put("userAlias", store.first("user", "userId", p.get("userId")).get("userAlias"));
			eval.put("evalUserId", bySender ? record.get("userId") : order.get("userIdSend"));
			eval.put("evalStyle", Integer.valueOf(p.get("evalStyle")));
			eval.put("evalLeavel", Integer.valueOf(p.get("evalLeavel")));
			eval.put("evalCtx", p.get("evalCtx"));
			eval.put("evalTime", AppServer.now());
			store.insert("eval", "evalId", eval);
			order.put(field, eval.get("evalId"));
			return AppServer.result(true, "评价成功");
		});
	}

	/** Unused, in date, and its range holds the amount. */
	private static boolean usable(Map<String, Object> coupon, double amount) {
		return (Integer) coupon.get("eused") == 0 && ((Number) coupon.get("estartmoney")).doubleValue() <= amount
				&& amount <= ((Number) coupon.get("eendmoney")).doubleValue()
				&& !LocalDate.parse((String) coupon.get("edateEnd")).isBefore(LocalDate.now());
	}

	/**
	 * Pays what is left of the order, less a coupon on its first payment: offline (payStatus 0) all on
	 * delivery; online from the member card, then the balance, then what Alipay or WeChat took (thirdPaid).
	 * An online try that took nothing leaves the way of paying as it was. Answers the user's amounts now.
	 */
	private static Map<String, Object> pay(Store store, Map<String, String> p) {
		Map<String, Object> order = store.first("order", "orderId", p.get("orderId"));
		Map<String, Object> user = store.first("user", "userId", p.get("userId"));
		int status = (Integer) order.get("orderPayStatus");
		if (status == 3 || status == 4) {
			return AppServer.result(false, "该订单已付款");
		}
		double amount = ((Number) order.get("noMoney")).doubleValue();
		Map<String, Object> coupon = store.first("coupon", "eid", p.get("eid"));
		if (status == 0 && coupon != null) {
			if (!String.valueOf(coupon.get("userId")).equals(p.get("userId")) || !usable(coupon, amount)) {
				return AppServer.result(false, "优惠劵不可用");
			}
			coupon.put("eused", 1);
			order.put("eid", coupon.get("eid"));
			order.put("ecouponMoney", ((Number) coupon.get("emoney")).doubleValue());
			amount = Math.max(0, amount - ((Number) coupon.get("emoney")).doubleValue());
		}
		String code = (String) order.get("orderCode");
		if ("0".equals(p.get("payStatus"))) {
			order.put("payType", Integer.valueOf(p.get("payType")));
			order.put("payStatus", 0);
			order.put("orderPayStatus", 3);
			order.put("noMoney", amount);
			return AppServer.result(true, "下单成功，请" + ("0".equals(p.get("payType")) ? "发货人" : "收货人") + "当面付款",
					"obj", UserActions.userJson(user));
		}
		double rest = amount;
		int payType = -1;// the way that took money last (member card, balance, then Alipay or WeChat), none yet
		if ("true".equals(p.get("ishyk"))) {
			double paid = Math.min(rest, ((Number) user.get("specialMoney")).doubleValue());
			MoneyActions.bill(store, user, "HYK", "订单付款", code, -paid, 0, -paid);
			rest -= paid;
			payType = paid > 0 ? 2 : payType;
		}
		if ("true".equals(p.get("iszh"))) {
			double paid = Math.min(rest, ((Number) user.get("userMoney")).doubleValue());
			MoneyActions.bill(store, user, "BALANCE", "订单付款", code, -paid, -paid, 0);
			rest -= paid;
			payType = paid > 0 ? 3 : payType;
		}
		double thirdPaid = Math.min(rest, Double.parseDouble(p.get("thirdPaid")));
		MoneyActions.bill(store, user, "4".equals(p.get("payType")) ? "ALIPAY" : "WXPAY", "订单付款", code, -thirdPaid, 0, 0);
		rest -= thirdPaid;
		rest = MoneyActions.round(rest);
		payType = thirdPaid > 0 ? Integer.parseInt(p.get("payType")) : payType;
		if (payType >= 0) {
			order.put("payStatus", 1);
			order.put("payType", payType);
		}
		order.put("noMoney", rest);
		order.put("orderPayStatus", rest <= 0 ? 4 : rest < amount || status == 2 ? 2 : 1);
		return AppServer.result(true, rest <= 0 ? "支付成功" : "支付未完成，还需支付" + rest + "元，可在发货订单中继续付款", "obj", UserActions.userJson(user));
	}

	/** Deletes (10), voids (4: what was paid online goes back to the balance) or republishes (5) the sender's order. */
	private static Map<String, Object> updateStatus(Store store, Map<String, String> p) {
		Map<String, Object> order = store.first("order", "orderId", p.get("orderId"));
		int from = (Integer) order.get("orderStatus");
		int payStatus = (Integer) order.get("orderPayStatus");
		switch (Integer.parseInt(p.get("orderStatus"))) {
			case 10:
				if (from == 1 || from == 2 || (from == 0 && payStatus > 1)) {
					return AppServer.result(false, "该订单不能删除");
				}
				order.put("orderDelete", 1);
				return AppServer.result(true, "删除成功");
			case 4:
				if (from != 0 && from != 5) {
					return AppServer.result(false, "该订单已被接单，不能作废");
				}
				if ((Integer) order.get("payStatus") == 1) {
					double paid = (Double) order.get("orderPay") - (Double) order.get("ecouponMoney") - ((Number) order.get("noMoney")).doubleValue();
					MoneyActions.bill(store, store.first("user", "userId", order.get("userIdSend")), "REFUND", "订单作废退款",
							(String) order.get("orderCode"), paid, paid, 0);
				}
				order.put("orderStatus", 4);
				return AppServer.result(true, "作废成功");
			case 5:
				if (from != 5) {
					return AppServer.result(false, "该订单不需要重新发布");
				}
				order.put("orderStatus", 0);
				return AppServer.result(true, "重新发布成功");
			default:
				return CourierActions.updateStatus(store, order, p);
		}
	}

	/** The order as the app reads it, without the receiver's code. */
	static Map<String, Object> orderJson(Map<String, Object> order) {
		Map<String, Object> json = new LinkedHashMap<String, Object>(order);
		json.remove("checkCode");
		return json;
	}
}
