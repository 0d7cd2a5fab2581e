/*
 * Holds the app ID, API key and secret key for Baidu speech synthesis as compile-time constants.
 */
package com.telnotix.yidaisong.common;

/**
 * 百度语音合成的授权信息（这里没有授权）
 */
public class KeyUtil {
	public static final String bdyy_appID = "";
	public static final String bdyy_apiKey = "";
	public static final String bdyy_secretKey = "";
}
