/*
 * Plain holder for one activity message: a title, a body in the context field and a date string,
 * each read and written through its own accessor pair.
 */
package com.telnotix.yidaisong.Model;

/**
 * 活动消息
 */
public class MessageBean {
	private String title;
	private String context;
	private String timeStr;//活动日期

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
}
