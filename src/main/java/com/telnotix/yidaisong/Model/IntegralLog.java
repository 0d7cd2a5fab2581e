/*
 * Holds one points record as parsed by the exchange list; its getters are what a bound row reads.
 */
package com.telnotix.yidaisong.Model;

/**
 * 积分记录
 */
public class IntegralLog {
	private int ilogId;
	private String ilogCtx;//说明
	private int type;//1收入，其他支出
	private int integralNum;
	/**
	 * Kept as the server's text, not parsed into a date.
	 */
	private String createTime;

	public void setIlogId(int ilogId) {
		this.ilogId = ilogId;
	}

	public String getIlogCtx() {
		return ilogCtx;
	}

	public void setIlogCtx(String ilogCtx) {
		this.ilogCtx = ilogCtx;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIntegralNum() {
		return integralNum;
	}

	public void setIntegralNum(int integralNum) {
		this.integralNum = integralNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
