package com.lorretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTheMainScreenAndTheDeviceMenu() {
		MainActivity2 activity = Host.start();
		assertEquals(View.VISIBLE, activity.ll_main.getVisibility());
		assertEquals(activity.getString(R.string.disconnect), activity.tv_state.getText().toString());
		assertTrue(activity.bluetoothFragment2.isAdded());
		assertTrue(activity.findViewById(R.id.lv_bluetooth_preserve).isShown());
	}
}
