/*
 * Holds the data of one delivery order as a mutable bean: sender and receiver details, goods
 * measures, money amounts, status codes and the time of each step. Nearly every member is a plain
 * getter or setter over one private field, so nothing is validated and no field is computed from
 * another. The exception is getOrderStatusStr, which maps orderStatus to a fixed label and writes
 * that label into orderStatusStr as it reads. Many times are kept twice, once as a Date and once
 * as a String, and the two copies are set separately.
 */
package com.telnotix.yidaisong.Model;

import java.util.Date;

public class Order {
	/**
	 * senderAddr and senderAddInforr are separate from orderSenderAddr and orderSenderAddress, and
	 * no method copies between them, so a caller must fill whichever field its reader uses.
	 */
	public String getSenderAddr() {
		return senderAddr;
	}

	public void setSenderAddr(String senderAddr) {
		this.senderAddr = senderAddr;
	}

	public String getSenderAddInforr() {
		return senderAddInforr;
	}

	public void setSenderAddInforr(String senderAddInforr) {
		this.senderAddInforr = senderAddInforr;
	}

	/**
	 * orderGoodVol, orderGoodWei and orderGoodDis read as 0.0 until set, and their setters store
	 * any value as given, including a negative one.
	 */
	private double orderGoodVol;
	private double orderGoodWei;
	private double orderGoodDis;
	/**
	 * Money amounts are plain doubles that nothing here sums or rounds, so a caller that adds them
	 * gets binary rounding; for example, 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private double specialMoney;
	private double ecouponMoney;
	public double getEcouponMoney() {
		return ecouponMoney;
	}

	public void setEcouponMoney(double ecouponMoney) {
		this.ecouponMoney = ecouponMoney;
	}

	private double userMoney;
	private double noMoney;
	/**
	 * orderType is a double, so a caller that switches on it must cast it to int first, because
	 * Java cannot switch on a double.
	 */
	private double orderType;
	/**
	 * Each Date setter keeps the caller's object rather than a copy, so a later change to that
	 * Date through the caller's reference also shows in the getter.
	 */
	private Date orderTimeAdd;
	private String bespeakStatus;
	private Date bespeakTime;
	private int orderId;
	private String orderCode;
	private Date orderTime;
	/**
	 * Each of these strings sits beside a Date field with a similar name (orderTime, recordTime,
	 * pickupTime, orderRecvTime, successTime, cancelTime, bespeakTime). No code here converts
	 * between the two, so setting one leaves the other unchanged, and the two can disagree.
	 */
	private String orderTimes;
	private String recordTimes;
	private String pickupTimes;
	private String orderRecvTimes;
	private String successTimes;
	private String cancelTimes;
	private String bespeakTimes;
	public String getBespeakTimes() {
		return bespeakTimes;
	}

	public void setBespeakTimes(String bespeakTimes) {
		this.bespeakTimes = bespeakTimes;
	}

	/**
	 * userId and userIdSend are separate ints, each 0 until set, and neither setter touches the
	 * other.
	 */
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getSuccessTimes() {
		return successTimes;
	}

	public void setSuccessTimes(String successTimes) {
		this.successTimes = successTimes;
	}

	public String getCancelTimes() {
		return cancelTimes;
	}

	public void setCancelTimes(String cancelTimes) {
		this.cancelTimes = cancelTimes;
	}

	public Date getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(Date cancelTime) {
		this.cancelTime = cancelTime;
	}

	public Date getSuccessTime() {
		return successTime;
	}

	public void setSuccessTime(Date successTime) {
		this.successTime = successTime;
	}

	private Date successTime;
	private Date cancelTime;
	private int userId;
	/**
	 * The stored text lasts only while orderStatus is outside 0 to 5. For 0 to 5, the next
	 * getOrderStatusStr call overwrites it with the fixed label.
	 */
	public void setOrderStatusStr(String orderStatusStr) {
		this.orderStatusStr = orderStatusStr;
	}

	/**
	 * orderPayStatus and payStatus are separate fields with separate accessors, so setting one
	 * leaves the other as it was.
	 */
	public int getOrderPayStatus() {
		return orderPayStatus;
	}

	public void setOrderPayStatus(int orderPayStatus) {
		this.orderPayStatus = orderPayStatus;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public int getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(int billStatus) {
		this.billStatus = billStatus;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getRecordUserMail() {
		return recordUserMail;
	}

	public void setRecordUserMail(String recordUserMail) {
		this.recordUserMail = recordUserMail;
	}

	public String getGoodMs() {
		return goodMs;
	}

	public void setGoodMs(String goodMs) {
		this.goodMs = goodMs;
	}

	public String getOrderRecvTimeSpecs() {
		return orderRecvTimeSpecs;
	}

	public void setOrderRecvTimeSpecs(String orderRecvTimeSpecs) {
		this.orderRecvTimeSpecs = orderRecvTimeSpecs;
	}

	private String orderRecvTimeSpecs;
	public String getRecordUserPhone() {
		return recordUserPhone;
	}

	public void setRecordUserPhone(String recordUserPhone) {
		this.recordUserPhone = recordUserPhone;
	}

	private String senderAddr ;//寄件人所在地区
	private String senderAddInforr ;//寄件人详细地址
	private String recordUserMail ;//记录录入员的邮件
	private String recordUserPhone ;//记录录入员的电话
	private String goodMs ;//物品描述
	/**
	 * eval1 and eval3 are plain ints that read as 0 until set.
	 */
	private int eval1 ;
	private int eval3 ;
	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	private int billStatus ;//账单状态
	private int payType ;//支付方式
	private int orderPayStatus ;//支付状态
	private int payStatus ;//支付状态
	private int recordId;
	/**
	 * recordStatus starts at 0, and nothing limits which codes it may hold.
	 */
	private int recordStatus;
	public int getRecordStatus() {
		return recordStatus;
	}

	public int getEval1() {
		return eval1;
	}

	public int getEval3() {
		return eval3;
	}

	public void setEval1(int eval1) {
		this.eval1 = eval1;
	}

	public void setEval3(int eval3) {
		this.eval3 = eval3;
	}

	public void setRecordStatus(int recordStatus) {
		this.recordStatus = recordStatus;
	}

	/**
	 * orderTimeStr is a third copy of the order time, next to orderTime and orderTimes, and is set
	 * on its own.
	 */
	private String orderTimeStr;
	public String getOrderTimeStr() {
		return orderTimeStr;
	}

	public void setOrderTimeStr(String orderTimeStr) {
		this.orderTimeStr = orderTimeStr;
	}

	public String getRecordNumber() {
		return recordNumber;
	}

	public void setRecordNumber(String recordNumber) {
		this.recordNumber = recordNumber;
	}

	private String recordNumber;
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public Date getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(Date orderTime) {
		this.orderTime = orderTime;
	}
	public String getOrderSender() {
		return orderSender;
	}
	public void setOrderSender(String orderSender) {
		this.orderSender = orderSender;
	}
	public String getOrderSenderPhone() {
		return orderSenderPhone;
	}
	public void setOrderSenderPhone(String orderSenderPhone) {
		this.orderSenderPhone = orderSenderPhone;
	}
	public String getOrderSenderAddr() {
		return orderSenderAddr;
	}
	public void setOrderSenderAddr(String orderSenderAddr) {
		this.orderSenderAddr = orderSenderAddr;
	}
	public String getOrderSenderXy() {
		return orderSenderXy;
	}
	public void setOrderSenderXy(String orderSenderXy) {
		this.orderSenderXy = orderSenderXy;
	}
	public String getOrderRecver() {
		return orderRecver;
	}
	public void setOrderRecver(String orderRecver) {
		this.orderRecver = orderRecver;
	}
	public String getOrderRecverPhone() {
		return orderRecverPhone;
	}
	public void setOrderRecverPhone(String orderRecverPhone) {
		this.orderRecverPhone = orderRecverPhone;
	}
	public String getOrderRecverAddr() {
		return orderRecverAddr;
	}
	public void setOrderRecverAddr(String orderRecverAddr) {
		this.orderRecverAddr = orderRecverAddr;
	}
	public String getOrderRecverXy() {
		return orderRecverXy;
	}
	public void setOrderRecverXy(String orderRecverXy) {
		this.orderRecverXy = orderRecverXy;
	}
	/**
	 * Because the code is held as an int, leading zeros in text are lost; for example, parsing
	 * 0123 stores 123.
	 */
	public int getOrderRecverCode() {
		return orderRecverCode;
	}
	public void setOrderRecverCode(int orderRecverCode) {
		this.orderRecverCode = orderRecverCode;
	}
	/**
	 * orderRecvTimeSpec and orderRecvTimeSpecs are independent, so a caller must set both if
	 * readers use both.
	 */
	public Date getOrderRecvTimeSpec() {
		return orderRecvTimeSpec;
	}
	public void setOrderRecvTimeSpec(Date orderRecvTimeSpec) {
		this.orderRecvTimeSpec = orderRecvTimeSpec;
	}
	public Date getOrderRecvTime() {
		return orderRecvTime;
	}
	public void setOrderRecvTime(Date orderRecvTime) {
		this.orderRecvTime = orderRecvTime;
	}

	public int getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
	public int getUserIdSend() {
		return userIdSend;
	}
	public void setUserIdSend(int userIdSend) {
		this.userIdSend = userIdSend;
	}
	/**
	 * orderDelete and orderDeleteTime are set separately, so a nonzero orderDelete can sit beside
	 * a null orderDeleteTime.
	 */
	public int getOrderDelete() {
		return orderDelete;
	}
	public void setOrderDelete(int orderDelete) {
		this.orderDelete = orderDelete;
	}
	public Date getOrderDeleteTime() {
		return orderDeleteTime;
	}
	public void setOrderDeleteTime(Date orderDeleteTime) {
		this.orderDeleteTime = orderDeleteTime;
	}
	public String getOrderCode() {
		return orderCode;
	}
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}
	public String getOrderTimes() {
		return orderTimes;
	}
	public void setOrderTimes(String orderTimes) {
		this.orderTimes = orderTimes;
	}
	public String getOrderRecvTimes() {
		return orderRecvTimes;
	}
	public void setOrderRecvTimes(String orderRecvTimes) {
		this.orderRecvTimes = orderRecvTimes;
	}
	public String getRecordTimes() {
		return recordTimes;
	}
	public void setRecordTimes(String recordTimes) {
		this.recordTimes = recordTimes;
	}
	public String getPickupTimes() {
		return pickupTimes;
	}
	public void setPickupTimes(String pickupTimes) {
		this.pickupTimes = pickupTimes;
	}
	public Date getRecordTime() {
		return recordTime;
	}
	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}
	public Date getPickupTime() {
		return pickupTime;
	}
	public void setPickupTime(Date pickupTime) {
		this.pickupTime = pickupTime;
	}
	/**
	 * The switch reads orderStatus, writes the matching label into orderStatusStr and returns that
	 * field, so calling this getter changes the object. For example, orderStatus 3 stores and
	 * returns 已完成. Any call overwrites text from setOrderStatusStr(String) when the status is 0 to
	 * 5.
	 */
	public String getOrderStatusStr() {
		
		switch (orderStatus) {
		case 0:
			orderStatusStr = "待接单";
			break;
		case 1:
			orderStatusStr = "待取货";
			break;
		case 2:
			orderStatusStr = "已取货";
			break;
		case 3:
			orderStatusStr = "已完成";
			break;
		case 4:
			orderStatusStr = "作废";
			break;
		case 5:
			orderStatusStr = "接单取消";
			break;

		// A code outside 0 to 5, such as 7, leaves orderStatusStr as it was, so the result is the
		// last stored text, or null if none was ever set.
		default:
			break;
		}
		return orderStatusStr;
	}
	public String getCheckCode() {
		return checkCode;
	}
	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
	public int getGoodType() {
		return goodType;
	}
	public void setGoodType(int goodType) {
		this.goodType = goodType;
	}
	/**
	 * This overload takes no argument and has an empty body, so calling it changes no field.
	 */
	public void setOrderStatusStr() {
	}
	public void setGoodTypeStr(String goodTypeStr) {
		this.goodTypeStr = goodTypeStr;
	}
	public Date getOrderTimeAdd() {
		return orderTimeAdd;
	}
	public void setOrderTimeAdd(Date orderTimeAdd) {
		this.orderTimeAdd = orderTimeAdd;
	}
	public String getBespeakStatus() {
		return bespeakStatus;
	}
	public void setBespeakStatus(String bespeakStatus) {
		this.bespeakStatus = bespeakStatus;
	}
	public Date getBespeakTime() {
		return bespeakTime;
	}
	public void setBespeakTime(Date bespeakTime) {
		this.bespeakTime = bespeakTime;
	}

	public void setOrderGoodVol(double orderGoodVol) {
		this.orderGoodVol = orderGoodVol;
	}


	public void setOrderGoodWei(double orderGoodWei) {
		this.orderGoodWei = orderGoodWei;
	}

	
	public void setOrderGoodDis(double orderGoodDis) {
		this.orderGoodDis = orderGoodDis;
	}

	public double getOrderGoodVol() {
		return orderGoodVol;
	}

	public double getOrderGoodWei() {
		return orderGoodWei;
	}

	public double getOrderGoodDis() {
		return orderGoodDis;
	}

	public double getOrderType() {
		return orderType;
	}

	public void setOrderType(double orderType) {
		this.orderType = orderType;
	}

	public double getSpecialMoney() {
		return specialMoney;
	}

	public void setSpecialMoney(double specialMoney) {
		this.specialMoney = specialMoney;
	}

	public double getUserMoney() {
		return userMoney;
	}

	public void setUserMoney(double userMoney) {
		this.userMoney = userMoney;
	}

	public double getNoMoney() {
		return noMoney;
	}

	public void setNoMoney(double noMoney) {
		this.noMoney = noMoney;
	}

	/**
	 * Unlike the status label, this label is not derived from goodType: it returns only what
	 * setGoodTypeStr stored, or null.
	 */
	public String getGoodTypeStr() {
		return goodTypeStr;
	}
	/**
	 * orderReckonPay and orderPay are two independent amounts, and neither accessor computes one
	 * from the other.
	 */
	public double getOrderReckonPay() {
		
		return orderReckonPay;
	}
	public void setOrderReckonPay(double orderReckonPay) {
		
		this.orderReckonPay = orderReckonPay;
	}
	public double getOrderPay() {
		
		return orderPay;
	}
	public void setOrderPay(double orderPay) {
		
		this.orderPay = orderPay;
	}

	/**
	 * orderSenderAddress is distinct from orderSenderAddr (declared below) and from senderAddr, so
	 * each must be set on its own.
	 */
	public String getOrderSenderAddress() {
		return orderSenderAddress;
	}

	public void setOrderSenderAddress(String orderSenderAddress) {
		this.orderSenderAddress = orderSenderAddress;
	}

	private String orderSenderAddress;
	private double orderReckonPay;
	private double orderPay;
	private String goodTypeStr;
	private int goodType;
	private String checkCode;
	private String orderStatusStr;
	/**
	 * Only getOrderStatusStr reads this field. Codes 0 to 5 have labels, and since 0 is also the
	 * value before any setOrderStatus call, a fresh Order reports 待接单.
	 */
	private int orderStatus;
	private Date pickupTime;
	private Date recordTime;
	private int orderDelete;
	private Date orderDeleteTime;
	private String orderSender;//寄件人
	private String orderSenderPhone;//寄件人电话
	private String orderSenderAddr;//寄件人地址
	private String orderSenderXy;//寄件人地址坐标
	private String orderRecver;//收件人
	private String orderRecverPhone;//收件人电话
	private String orderRecverAddr;//收件人地址
	private String orderRecverXy;//收件人地址坐标
	private int orderRecverCode;//验收码
	private Date orderRecvTimeSpec;//指定收件时间
	private Date orderRecvTime;//收件时间
	private int userIdSend;//寄件人id
}
