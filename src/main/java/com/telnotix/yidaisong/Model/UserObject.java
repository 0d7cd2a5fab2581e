package com.telnotix.yidaisong.Model;

import org.json.JSONObject;

/**
 * 当前登录用户，登录成功后由服务端返回的用户数据
 */
public class UserObject {
	public static JSONObject userJson = null;
}
