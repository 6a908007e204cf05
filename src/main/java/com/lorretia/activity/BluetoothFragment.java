package com.lorretia.activity;

import com.lorretia.entity.Bluetooth;

/**
 * Holds the callback that MainActivity2 implements for a closed device menu.
 */
public class BluetoothFragment {
	public interface onCloseBluetoothFragment {
		void onCloseBluetooth(Bluetooth bluetooth);
	}
}
