/*
 * Static permission checks that use ContextCompat: one for the camera, and one that needs both
 * storage permissions granted. Each only reads the current grant state and never asks the user.
 */
package com.lorretia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限判断
 */
public class NetWorkUtil {

	/** 闪光灯: the camera permission is granted. */
	public static boolean flashisOpen(Context context) {
		return ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
	}

	/** 存储: both storage permissions are granted. */
	public static boolean StrongeisOpen(Context context) {
		// The && stops early, so the write permission is checked only when the read permission is
		// granted.
		return ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
	}
}
