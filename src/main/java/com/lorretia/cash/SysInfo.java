/*
 * Builds the app and phone text for a crash report as key:value lines.
 */
package com.lorretia.cash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 崩溃报告里的手机与应用信息
 */
public class SysInfo {

	public static String getSysInfo(Context context) {
		StringBuilder sb = new StringBuilder();
		try {
			// If this lookup throws, the version lines are left out while the phone lines are
			// still written.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sb.append("versionName:").append(info.versionName).append("\n");
			sb.append("versionCode:").append(info.versionCode).append("\n");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sb.append("brand:").append(Build.BRAND).append("\n");
		sb.append("model:").append(Build.MODEL).append("\n");
		sb.append("release:").append(Build.VERSION.RELEASE).append("\n");
		// No newline follows the last line.
		sb.append("sdk:").append(Build.VERSION.SDK_INT);
		return sb.toString();
	}
}
