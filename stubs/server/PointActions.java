// Part of the replacement for 易代送's server (which can't be had): points (earned by finishing an
// order, and by an invited user's first order; exchanged for money), invitations, the ranking of
// inviters, and the activity messages.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PointActions {
	static final int POINTS_A_YUAN = 100;
	static final int ORDER_POINTS = 10;
	static final int INVITE_POINTS = 50;

	static void register(AppServer s) {
		Store store = s.store;
		s.on("memberIntegral!list.do", p -> {
			List<Map<String, Object>> logs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> log : store.table("ilog")) {
				boolean ofType = "3".equals(p.get("type")) || String.valueOf(log.get("ilogType")).equals(p.get("type"));
				if (String.valueOf(log.get("userId")).equals(p.get("userId")) && ofType) {
					logs.add(0, log);
				}
			}
			List<Map<String, Object>> page = AppServer.page(logs, p.get("page"));
			return AppServer.result(true, "", "data", page.isEmpty() ? null : page);
		});
		s.on("memberIntegral!getExchangeMoney.do", p -> {
			Map<String, Object> user = store.first("user", "userId", p.get("userId"));
			int points = (Integer) user.get("userIntegral") / POINTS_A_YUAN * POINTS_A_YUAN;
			if (points == 0) {
				return AppServer.result(false, "积分不足" + POINTS_A_YUAN + "，不能兑换");
			}
			double money = points / POINTS_A_YUAN;
			log(store, user, 2, "exchange", -points, "积分兑换" + money + "元");
			MoneyActions.bill(store, user, "EXCHANGE", "积分兑换", null, money, money, 0);
			return AppServer.result(true, "兑换成功，" + points + "积分兑换了" + money + "元");
		});
		s.on("user!pushQrcode.do", p -> {
			Map<String, Object> user = store.first("user", "userId", p.get("userId"));
			int income = 0;
			for (Map<String, Object> log : store.table("ilog")) {
				income += log.get("userId").equals(user.get("userId")) && "invite".equals(log.get("ilogSource")) ? (Integer) log.get("integralNum") : 0;
			}
			Map<String, Object> obj = new LinkedHashMap<String, Object>();
			obj.put("invitetionCode", user.get("invitetionCode"));
			obj.put("pushCount", invited(store, user));
			obj.put("pushIncomeSum", income);
			return AppServer.result(true, "", "obj", obj);
		});
		s.on("user!returnUrl.do", p -> AppServer.result(true, "", "obj", "http://" + p.get("Host") + AppServer.PATH + "invite.html?invitetionCode="));
		s.on("user!getRanking.do", p -> {
			List<Map<String, Object>> ranking = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> user : store.table("user")) {
				String phone = (String) user.get("userPhone");
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("userAlias", user.get("userAlias"));
				row.put("userPhone", phone.substring(0, 3) + "****" + phone.substring(7));
				row.put("pushUserCount", invited(store, user));
				ranking.add(row);
			}
			ranking.sort((a, b) -> (Integer) b.get("pushUserCount") - (Integer) a.get("pushUserCount"));
			Map<String, Object> obj = new LinkedHashMap<String, Object>();
			obj.put("rankingList", ranking);
			return AppServer.result(true, "", "obj", obj);
		});
		s.on("user!getActivtityByType.do", p -> {
			String type = p.get("type") == null ? "1" : p.get("type");
			List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> message : store.table("message")) {
				if (String.valueOf(message.get("mnType")).equals(type)) {
					messages.add(0, message);
				}
			}
			return AppServer.result(true, "", "data", AppServer.listData("activitelist", messages, p.get("page")));
		});
	}

	/** How many users gave this user's invitation code. */
	private static int invited(Store store, Map<String, Object> user) {
		int count = 0;
		for (Map<String, Object> other : store.table("user")) {
			count += user.get("userId").equals(other.get("inviteUserId")) ? 1 : 0;
		}
		return count;
	}

	/** Rewards a finished order: its courier, and the inviter of a sender whose first order it is. */
	static void orderFinished(Store store, Map<String, Object> order, Map<String, Object> courier) {
		log(store, courier, 1, "order", ORDER_POINTS, "完成订单" + order.get("orderCode") + "奖励");
		Map<String, Object> sender = store.first("user", "userId", order.get("userIdSend"));
		Map<String, Object> inviter = store.first("user", "userId", sender.get("inviteUserId"));
		int finished = 0;
		for (Map<String, Object> other : store.table("order")) {
			finished += other.get("userIdSend").equals(sender.get("userId")) && (Integer) other.get("orderStatus") == 3 ? 1 : 0;
		}
		if (inviter != null && finished == 1) {
			log(store, inviter, 1, "invite", INVITE_POINTS, "邀请的好友" + sender.get("userAlias") + "完成首单奖励");
		}
	}

	/** Writes a points record (type 1 earned, 2 exchanged) and moves the user's points. */
	private static void log(Store store, Map<String, Object> user, int type, String source, int points, String ctx) {
		Map<String, Object> log = new LinkedHashMap<String, Object>();
		log.put("userId", user.get("userId"));
		log.put("ilogType", type);
		log.put("ilogSource", source);
		log.put("integralNum", points);
		log.put("ilogCtx", ctx);
		log.put("createTime", AppServer.now());
		store.insert("ilog", "ilogId", log);
		user.put("userIntegral", (Integer) user.get("userIntegral") + points);
	}
}
