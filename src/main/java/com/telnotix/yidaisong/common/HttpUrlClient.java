/*
 * Sends every form POST through one shared asynchronous client, building the URL from a base
 * address and an action name. It also turns failure status codes into a JSON object shaped like a
 * server reply.
 */
package com.telnotix.yidaisong.common;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端请求
 */
public class HttpUrlClient {
	// 服务端地址，由系统属性 yidaisong.server 设置
	public static String BASE_URL = System.getProperty("yidaisong.server", "http://127.0.0.1:8080/yidaisong/");
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String action, RequestParams params, AsyncHttpResponseHandler handler) {
		// The action is appended with no separator, so the base address must end with a slash.
		client.post(BASE_URL + action, params, handler);
	}

	/**
	 * Always sets success to "false" and a msg. Status 0 means no connection, and 404 and 500 or
	 * higher get fixed texts; any other code, such as 403, gives "请求失败（403）".
	 */
	public static JSONObject makeErrorJson(int statusCode) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("success", "false");
		if (statusCode == 0) {
			json.put("msg", "网络连接失败，请检查网络");
		} else if (statusCode == 404) {
			json.put("msg", "请求的地址不存在");
		} else if (statusCode >= 500) {
			json.put("msg", "服务器错误，请稍后再试");
		} else {
			json.put("msg", "请求失败（" + statusCode + "）");
		}
		return json;
	}
}
