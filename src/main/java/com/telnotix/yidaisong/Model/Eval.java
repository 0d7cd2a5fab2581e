/*
 * Holds one evaluation: its level, text, order code, user alias and time text, each behind a plain
 * getter and setter. evalLeavel reads as 0 and the strings as null until set, and no setter checks
 * the level's range.
 */
package com.telnotix.yidaisong.Model;

public class Eval {
	private int evalLeavel;
	private String evalCtx;
	private String orderCode;
	private String userAlias;
	private String evalTime;
	public int getEvalLeavel() {
		return evalLeavel;
	}
	public void setEvalLeavel(int evalLeavel) {
		this.evalLeavel = evalLeavel;
	}
	public String getEvalCtx() {
		return evalCtx;
	}
	public void setEvalCtx(String evalCtx) {
		this.evalCtx = evalCtx;
	}
	public String getOrderCode() {
		return orderCode;
	}
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}
	public String getUserAlias() {
		return userAlias;
	}
	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}
	public String getEvalTime() {
		return evalTime;
	}
	public void setEvalTime(String evalTime) {
		this.evalTime = evalTime;
	}
}
