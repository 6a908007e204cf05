/*
 * Robolectric tests of the camera path: bt_camera on the main screen starts MCamera2, which the
 * test builds from that intent and gives a created preview surface by calling the holder's
 * callbacks directly. Photos are counted as .jpg files in the DCIM folder of external storage.
 */
package com.lorretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	private static int photos() {
		// listFiles returns null when DCIM does not exist yet, and that counts as no photos.
		File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles((dir, name) -> name.endsWith(".jpg"));
		return files == null ? 0 : files.length;
	}

	@Test
	public void theCameraScreenTakesPhotosFromItsShutterAndTheTagsButton() {
		MainActivity2 main = Host.start();
		BluetoothGatt gatt = Host.pair(main, Host.ADDRESS);
		Host.click(main.bt_camera);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MCamera2.class.getName(), intent.getComponent().getClassName());
		ActivityController<MCamera2> controller = Robolectric.buildActivity(MCamera2.class, intent).setup();
		MCamera2 camera = controller.get();
		SurfaceView preview = (SurfaceView) camera.findViewById(R.id.sv_camera);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		assertTrue(shadowOf(camera.camera).isPreviewing());

		// The shutter writes one photo. After 1 s, a tag press writes a second and leaves alarm
		// code 0, so while the camera is open a press acts as the shutter.
		Host.click(camera.findViewById(R.id.bt_shutter));
		assertEquals(1, photos());
		Host.later(1000);
		Host.press(gatt);
		assertEquals(2, photos());
		assertEquals(0, (int) main.bluetoothFragment2.preserveAdapter.getList_am().get(0));

		// Once the camera screen is paused and stopped, a press takes no photo and sets alarm code
		// 2 instead.
		controller.pause().stop();
		Host.press(gatt);
		assertEquals(2, photos());
		assertEquals(2, (int) main.bluetoothFragment2.preserveAdapter.getList_am().get(0));
	}

	@Test
	public void theCameraButtonIsRefusedWhileAnAlarmRings() {
		MainActivity2 main = Host.start();
		Host.pair(main, Host.ADDRESS);
		// With code 3 on row 0, bt_camera shows the turn_off_the_alarm toast, starts nothing and
		// leaves isCarmea false.
		main.bluetoothFragment2.preserveAdapter.setAm(3, 0);
		Host.click(main.bt_camera);
		assertEquals(main.getString(R.string.turn_off_the_alarm), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(MyApplication.getInstance().isCarmea);
	}
}
