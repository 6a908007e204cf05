package com.lorretia.dialog;

import android.app.Activity;

/**
 * 蓝牙对话框: MainActivity2 creates one and calls nothing on it.
 */
public class BluetoothDialog {
	Activity activity;

	public BluetoothDialog(Activity activity) {
		this.activity = activity;
	}
}
