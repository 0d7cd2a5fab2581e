package com.telnotix.yidaisong.common;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的Activity，退出登录时全部关闭
 */
public class CloseAllActivityUtil {
	private static CloseAllActivityUtil instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized CloseAllActivityUtil getInstance() {
		if (instance == null) {
			instance = new CloseAllActivityUtil();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
