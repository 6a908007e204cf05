package com.lorretia.entity;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动提示
 */
public class TipHelp {
	private static Vibrator vibrator;

	/**
	 * @param repeat index in pattern to repeat from, -1 to play it once
	 */
	public static void Vibrate(Context context, long[] pattern, int repeat) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(pattern, repeat);
	}

	public static void stop() {
		if (vibrator != null) {
			vibrator.cancel();
		}
	}
}
