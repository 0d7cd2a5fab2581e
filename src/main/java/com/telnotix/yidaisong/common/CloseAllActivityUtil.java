/*
 * Keeps a process-wide list of weak references to opened activities, so one exit call can finish
 * them all. Each screen adds itself in onCreate. Entries are only removed, all at once, by exit,
 * which skips references whose activity has already been collected.
 */
package com.telnotix.yidaisong.common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的Activity，退出登录时全部关闭；只弱引用，已销毁的Activity可被回收
 */
public class CloseAllActivityUtil {
	private static CloseAllActivityUtil instance;
	private List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();

	public static synchronized CloseAllActivityUtil getInstance() {
		if (instance == null) {
			instance = new CloseAllActivityUtil();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(new WeakReference<Activity>(activity));
	}

	public void exit() {
		for (WeakReference<Activity> reference : activityList) {
			Activity activity = reference.get();
			if (activity != null) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
