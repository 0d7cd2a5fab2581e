/*
 * Groups a distance text, an Android Bundle of results, an Order and a progress step. The setters
 * keep the Bundle and Order references as passed, so later changes to those objects show through
 * the getters.
 */
package com.telnotix.yidaisong.Model;

import android.os.Bundle;

public class VoiceData {

	private String juli ;//距离
	private Bundle bundle ;//结果数据包
	private Order order; //订单数据
	private int process ;//进度步
	public Order getOrder() {
		return order;
	}
	public void setOrder(Order order) {
		this.order = order;
	}
	public int getProcess() {
		return process;
	}
	public void setProcess(int process) {
		this.process = process;
	}
	public String getJuli() {
		return juli;
	}
	public void setJuli(String juli) {
		this.juli = juli;
	}
	public Bundle getBundle() {
		return bundle;
	}
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}
}
