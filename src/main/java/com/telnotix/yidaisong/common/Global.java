/*
 * Shared helpers: error logging, phone-number checking, null-text cleanup, trade-number building,
 * mapping of pay-status, pay-type and bill-type codes to display text, and order-id lookups in the
 * order and voice lists.
 */
package com.telnotix.yidaisong.common;

import android.util.Log;

import com.telnotix.yidaisong.Model.Order;
import com.telnotix.yidaisong.Model.VoiceData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 全局公用方法
 */
public class Global {
	private static final String TAG = "Global";

	public static void errorLog(Exception e) {
		Log.e(TAG, e.toString(), e);
	}

	// 手机号格式
	public static boolean isMobileNO(String mobile) {
		// Accepts exactly 11 digits that start with 1 and have 3 to 9 as the second digit; null
		// gives false.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	// 空数据显示为空字符串
	public static String isNullData(String data) {
		// Both null and the literal text "null" become an empty string; other values pass through
		// unchanged.
		return data == null || "null".equals(data) ? "" : data;
	}

	// 订单号、交易号：时间+用户id+随机数
	public static String getOutTradeNo(int userId) {
		// Builds a 14-digit timestamp, then the user id, then a random number from 100 to 999,
		// which always has three digits; for user 42 the tail is "42" followed by, say, "537".
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + userId + (new Random().nextInt(900) + 100);
	}

	// 付款状态
	public static String fkzt(int orderPayStatus) {
		// Codes outside 0 to 4 give an empty string.
		switch (orderPayStatus) {
			case 0:
				return "未付款";
			case 1:
				return "待付款";
			case 2:
				return "部分付款";
			case 3:
				return "线下付款";
			case 4:
				return "已付款";
			default:
				return "";
		}
	}

	// 支付方式
	public static String userPayType(int payType) {
		// Codes outside 0 to 5 give an empty string.
		switch (payType) {
			case 0:
				return "发货人付款";
			case 1:
				return "收货人付款";
			case 2:
				return "会员卡支付";
			case 3:
				return "余额支付";
			case 4:
				return "支付宝支付";
			case 5:
				return "微信支付";
			default:
				return "";
		}
	}

	// 账单类型
	public static String zflx(String billStyle) {
		// Unknown styles are returned unchanged, so null gives null.
		if ("HYK".equals(billStyle)) {
			return "会员卡支付";
		} else if ("BALANCE".equals(billStyle)) {
			return "余额支付";
		} else if ("ALIPAY".equals(billStyle)) {
			return "支付宝支付";
		} else if ("WXPAY".equals(billStyle)) {
			return "微信支付";
		} else if ("INCOME".equals(billStyle)) {
			return "送货收入";
		} else if ("REFUND".equals(billStyle)) {
			return "退款";
		} else if ("CASH".equals(billStyle)) {
			return "提现";
		} else if ("DEPOSIT".equals(billStyle)) {
			return "充值";
		} else if ("EXCHANGE".equals(billStyle)) {
			return "积分兑换";
		}
		return billStyle;
	}

	// 订单是否已在播报列表中
	public static boolean isExitOrderIdByV(int orderId, List<VoiceData> list) {
		// Linear scan that returns true at the first entry whose order has the same id.
		for (VoiceData voiceData : list) {
			if (voiceData.getOrder().getOrderId() == orderId) {
				return true;
			}
		}
		return false;
	}

	// 订单是否已在订单列表中
	public static boolean isExitOrderIdByO(int orderId, List<Order> list) {
		for (Order order : list) {
			if (order.getOrderId() == orderId) {
				return true;
			}
		}
		return false;
	}
}
