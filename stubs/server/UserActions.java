// Part of the replacement for 易代送's server (which can't be had): signing in and out, registering,
// the SMS codes (kept and logged, as there is no SMS service), passwords, the user's info, activation
// and invitation codes.
package server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

class UserActions {
	private static final Random RANDOM = new Random();

	static void register(AppServer s) {
		Store store = s.store;
		s.on("login!in.do", p -> {
			Map<String, Object> user = store.first("user", "userPhone", p.get("userPhone"));
			if (user == null || !String.valueOf(user.get("userLoginPswd")).equals(p.get("userLoginPswd"))) {
				return AppServer.result(false, "手机号或密码错误");
			}
			return AppServer.result(true, "登录成功", "obj", userJson(user));
		});
		s.on("login!out.do", p -> AppServer.result(true, "退出成功"));
		s.on("user!sendCodeRegister.do", p -> store.first("user", "userPhone", p.get("userPhone")) != null
				? AppServer.result(false, "该手机号已注册") : sendCode(store, p.get("userPhone")));
		s.on("user!register.do", p -> {
			if (store.first("user", "userPhone", p.get("userPhone")) != null) {
				return AppServer.result(false, "该手机号已注册");
			} else if (!checkCode(store, p.get("userPhone"), p.get("code"))) {
				return AppServer.result(false, "验证码错误");
			}
			Map<String, Object> user = new LinkedHashMap<String, Object>(store.table("user").get(0));
			user.replaceAll((k, v) -> v instanceof Number ? 0 : null);
			user.put("userPhone", p.get("userPhone"));
			user.put("userLoginPswd", p.get("userLoginPswd"));
			user.put("userAlias", p.get("userPhone"));
			user.put("userMoney", 0.0);
			user.put("specialMoney", 0.0);
			store.insert("user", "userId", user);
			user.put("invitetionCode", String.format("YQ%04d", user.get("userId")));
			return AppServer.result(true, "注册成功");
		});
		s.on("user!sendCodeForgetPwd.do", p -> store.first("user", "userPhone", p.get("userPhone")) == null
				? AppServer.result(false, "该手机号未注册") : sendCode(store, p.get("userPhone")));
		s.on("user!forgetPassword.do", p -> {
			Map<String, Object> user = store.first("user", "userPhone", p.get("userPhone"));
			if (user == null || !checkCode(store, p.get("userPhone"), p.get("code"))) {
				return AppServer.result(false, "验证码错误");
			}
			user.put("userLoginPswd", p.get("newpassword"));
			return AppServer.result(true, "修改成功");
		});
		s.on("user!modifyPass.do", p -> {
			Map<String, Object> user = store.first("user", "userId", p.get("userId"));
			if (!String.valueOf(user.get("userLoginPswd")).equals(p.get("oldPassword"))) {
				return AppServer.result(false, "原密码输入错误");
			}
			user.put("userLoginPswd", p.get("newPass"));
			return AppServer.result(true, "密码修改成功，请重新登录");
		});
		s.on("user!updatedUserInfor.do", p -> {
			Map<String, Object> user = store.first("user", "userId", p.get("userId"));
			user.put("userAlias", p.get("userAlias"));
			user.put("userSexValue", Integer.valueOf(p.get("userSexValue")));
			return AppServer.result(true, "修改成功");
		});
		s.on("order!getTymoney.do", p -> AppServer.result(true, "", "data", moneyData(store, p.get("userId"))));
		s.on("user!uploadImg.do", p -> {
			Map<String, Object> user = store.first("user", "userId", p.get("userId"));
			user.put("userImgs", (Integer) user.get("userImgs") + 1);
			AppServer.log("user " + p.get("userId") + " uploaded " + p.get("upload1"));
			return AppServer.result(true, "上传成功");
		});
		s.on("user!activiteUser.do", p -> {
			Map<String, Object> user = store.first("user", "userId", p.get("userId"));
			if ((Integer) user.get("userImgs") < 3) {
				return AppServer.result(false, "请先上传身份证照片");
			}
			user.put("userName", p.get("userName"));
			user.put("userCardId", p.get("userCardId"));
			user.put("userActive", 1);
			return AppServer.result(true, "提交成功，请等待审核");
		});
		s.on("user!inviteCode.do", p -> {
			Map<String, Object> user = store.first("user", "userId", p.get("userId"));
			Map<String, Object> inviter = store.first("user", "invitetionCode", p.get("invitetionCode"));
			if (inviter == null || inviter == user) {
				return AppServer.result(false, "邀请码不存在");
			} else if ((Integer) user.get("inviteStatus") != 0) {
				return AppServer.result(false, "您已填写过邀请码");
			}
			user.put("inviteStatus", 1);
			user.put("inviteUserId", inviter.get("userId"));
			return AppServer.result(true, "邀请码提交成功");
		});
	}

	/** Keeps a new 6-digit code for the phone and logs the SMS it would send; the app reads it in obj. */
	static Map<String, Object> sendCode(Store store, String phone) {
		String code = newCode();
		Map<String, Object> sms = store.first("sms", "phone", phone);
		if (sms == null) {
			sms = new LinkedHashMap<String, Object>();
			sms.put("phone", phone);
			store.table("sms").add(sms);
		}
		sms.put("code", code);
		AppServer.log("SMS to " + phone + ": 您的验证码是" + code);
		return AppServer.result(true, "验证码发送成功");
	}

	static String newCode() {
		return String.format("%06d", RANDOM.nextInt(1000000));
	}

	static boolean checkCode(Store store, String phone, String code) {
		Map<String, Object> sms = store.first("sms", "phone", phone);
		return sms != null && sms.get("code").equals(code);
	}

	/** The user as the app reads it, without the password. */
	static Map<String, Object> userJson(Map<String, Object> user) {
		Map<String, Object> json = new LinkedHashMap<String, Object>(user);
		json.remove("userLoginPswd");
		return json;
	}

	/** The user, and in resMap1.ALLMONEY the value of the goods the courier carries, which the balance guarantees. */
	static Map<String, Object> moneyData(Store store, String userId) {
		double carried = 0;
		for (Map<String, Object> order : store.table("order")) {
			int status = (Integer) order.get("orderStatus");
			if (String.valueOf(order.get("recordUserId")).equals(userId) && (status == 1 || status == 2)) {
				carried += ((Number) order.get("orderReckonPay")).doubleValue();
			}
		}
		Map<String, Object> resMap1 = new LinkedHashMap<String, Object>();
		resMap1.put("ALLMONEY", carried);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("user", userJson(store.first("user", "userId", userId)));
		data.put("resMap1", resMap1);
		return data;
	}
}
