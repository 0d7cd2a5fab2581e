// Part of the replacement for 易代送's server (which can't be had): signing in and out, and the account.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

class UserActions {
	static void register(AppServer s) {
		Store store = s.store;
		s.on("login!in.do", p -> {
			Map<String, Object> user = store.first("user", "userPhone", p.get("userPhone"));
			if (user == null || !String.valueOf(user.get("userLoginPswd")).equals(p.get("userLoginPswd"))) {
				return AppServer.result(false, "手机号或密码错误");
			}
			Map<String, Object> answer = AppServer.result(true, "登录成功");
			answer.put("obj", userJson(user));
			return answer;
		});
		s.on("login!out.do", p -> AppServer.result(true, "退出成功"));
	}

	/** The user as the app reads it, without the password. */
	static Map<String, Object> userJson(Map<String, Object> user) {
		Map<String, Object> json = new LinkedHashMap<String, Object>(user);
		json.remove("userLoginPswd");
		return json;
	}
}
