/*
 * The static userJson is shared by the whole app and is read by screens such as payment, which
 * also replaces it; instances are separate plain entries with alias, phone and count.
 */
package com.telnotix.yidaisong.Model;

import org.json.JSONObject;

/**
 * 当前登录用户（登录成功后由服务端返回的用户数据）；排行榜中的一位用户
 */
public class UserObject {
	/**
	 * Null until assigned; readers call its getters directly.
	 */
	public static JSONObject userJson = null;
	private String userAlias;
	private String userPhone;
	private String yqNum;//已邀请人数

	public String getUserAlias() {
		return userAlias;
	}

	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getYqNum() {
		return yqNum;
	}

	public void setYqNum(String yqNum) {
		this.yqNum = yqNum;
	}
}
