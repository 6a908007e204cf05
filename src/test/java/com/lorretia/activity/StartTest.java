/*
 * Checks the main activity's launch, its public helpers and the application's crash handling. Most
 * tests launch through Host.start. The permission test builds the activity itself, so the
 * permission and Bluetooth state it sets apply to that launch. Dialogs, toasts, started intents
 * and notifications are read back from Robolectric's shadows.
 */
package com.lorretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTheMainScreenAndTheDeviceMenu() {
		MainActivity2 activity = Host.start();
		assertEquals(View.VISIBLE, activity.ll_main.getVisibility());
		assertEquals(activity.getString(R.string.disconnect), activity.tv_state.getText().toString());
		assertTrue(activity.bluetoothFragment2.isAdded());
		assertTrue(activity.findViewById(R.id.lv_bluetooth_preserve).isShown());
		assertNull(activity.getActionBar());
	}

	@Test
	public void startAsksForMissingPermissionsAndForBluetooth() {
		Host.reset();
		// Only coarse location is granted and Bluetooth is off. The request must therefore name
		// CAMERA but not the permission already granted, and the launch must ask to enable
		// Bluetooth.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertTrue(Arrays.asList(request.requestedPermissions).contains("android.permission.CAMERA"));
		assertFalse(Arrays.asList(request.requestedPermissions).contains("android.permission.ACCESS_COARSE_LOCATION"));
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadow.getNextStartedActivity().getAction());
	}

	@Test
	public void backOnceWarnsAndTwiceQuits() {
		MainActivity2 activity = Host.start();
		// SlidingMenu hides only if it is showing, and it posts its close listener, so the idle
		// runs that listener before the back presses.
		activity.getSlidingMenu().showContent();
		Host.idle();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The same key event is sent twice. The first only shows the main_quit toast and leaves
		// the activity running; the second finishes it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(activity.getString(R.string.main_quit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void callsForCallersRun() {
		MainActivity2 activity = Host.start();
		// Both overloads put their text in the dialog's id_tv_loadingmsg view, so each check looks
		// up the latest dialog again.
		activity.buildProgressDialog(R.string.searching);
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_loadingmsg);
		assertEquals(activity.getString(R.string.searching), message.getText().toString());
		activity.buildProgressDialog("connecting");
		message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_loadingmsg);
		assertEquals("connecting", message.getText().toString());
		activity.cancelProgressDialog();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// displayOpenBluetooth is called once with no arguments and once with two strings and
		// null; each call must leave a dialog showing.
		activity.displayOpenBluetooth();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		activity.displayOpenBluetooth("Bluetooth settings?", "Open", null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		activity.doSendSMSTo("+15550100", "tag lost");
		assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
		activity.shownotification("tag lost");
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		// Nothing is checked after the flash light call, so it passes as long as the call does not
		// throw.
		activity.changeFlashLight(true);
	}

	@Test
	public void crashIsWrittenToAReportAndHandedOn() throws Exception {
		MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] handedOn = new Throwable[1];
		// The recording handler goes in before application.onCreate, so the handler that onCreate
		// installs sees it as the one to hand crashes on to. The saved handler is restored in
		// finally so later tests keep the usual one.
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
		try {
			application.onCreate();
			RuntimeException crash = new RuntimeException("tag lost its mind");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn[0]);
			// Exactly one report is expected in the crash folder under the app's files directory.
			// It is read as UTF-8 and must hold the message, the version name and the SDK level.
			File[] reports = new File(application.getFilesDir(), "crash").listFiles();
			assertEquals(1, reports.length);
			String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
			assertTrue(report.contains("tag lost its mind"));
			assertTrue(report.contains("versionName:1.0"));
			assertTrue(report.contains("sdk:35"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
