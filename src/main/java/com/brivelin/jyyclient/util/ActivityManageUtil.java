/*
 * Reports whether this app's own process has foreground importance. The process is found by
 * matching its name from ApplicationInfo against the running processes; a null list or no match
 * gives false.
 */
package com.brivelin.jyyclient.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

/**
 * 应用前后台状态
 */
public class ActivityManageUtil {

	/**
	 * 本应用是否在前台
	 */
	public static boolean isForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getApplicationInfo().processName)) {
					return process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
