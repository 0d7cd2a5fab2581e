/*
 * Holds one record of three strings and three ints, each behind a plain getter and setter that
 * checks nothing. eid, payType and applyType read as 0 until set, and qj, yxq and je read as null.
 */
package com.telnotix.yidaisong.Model;

public class Coupons {
	private String qj;
	private String yxq;
	private String je;
	private int eid;
	private int payType;
	private int applyType;
	public String getQj() {
		return qj;
	}
	public void setQj(String qj) {
		this.qj = qj;
	}
	public String getYxq() {
		return yxq;
	}
	public void setYxq(String yxq) {
		this.yxq = yxq;
	}
	public String getJe() {
		return je;
	}
	public void setJe(String je) {
		this.je = je;
	}
	public int getEid() {
		return eid;
	}
	public void setEid(int eid) {
		this.eid = eid;
	}
	public int getPayType() {
		return payType;
	}
	public void setPayType(int payType) {
		this.payType = payType;
	}
	public int getApplyType() {
		return applyType;
	}
	public void setApplyType(int applyType) {
		this.applyType = applyType;
	}
	
}
