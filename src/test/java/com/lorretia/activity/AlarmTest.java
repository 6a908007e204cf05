/*
 * Robolectric tests of the alarm paths in MainActivity2, driven through Host: the tag's button
 * notification, the main screen's bt_tubiao button, a dropped GATT link, the stored settings and
 * the Wi-Fi state. Results are read from the first row of the saved-tags adapter (its code in
 * getList_am and its MediaPlayer), from the GATT writes and from the shadow vibrator. Each test
 * builds a new activity, and settings are committed to the "setting" preferences after start and
 * before the event they are meant to shape.
 */
package com.lorretia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private MainActivity2 activity;
	private BluetoothGatt gatt;

	/**
	 * The paired tag is the one the helpers below read at index 0 of the adapter lists.
	 */
	private void connected() {
		activity = Host.start();
		gatt = Host.pair(activity, Host.ADDRESS);
	}

	private SharedPreferences.Editor settings() {
		return activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
	}

	private MediaPlayer player() {
		return activity.bluetoothFragment2.preserveAdapter.getList_MediaPlayers().get(0);
	}

	private int am() {
		return activity.bluetoothFragment2.preserveAdapter.getList_am().get(0);
	}

	private boolean vibrating() {
		return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	/**
	 * Reads back the last value written to a characteristic of the paired gatt. 2a06 sits in
	 * service 1802 and the others in ffe0, matching the services that Host.connect adds.
	 */
	private byte[] written(String characteristic) {
		return Host.characteristic(gatt, characteristic.equals("2a06") ? "1802" : "ffe0", characteristic).getValue();
	}

	@Test
	public void theMainButtonRingsTheTagThenStopsIt() {
		connected();
		Host.click(activity.bt_tubiao);
		// Lets 20 ms of looper time pass before the written bytes are read.
		Host.later(20);
		// The first click writes 2 and sets code 1, and the second click writes 0 and sets code 0.
		assertArrayEquals(new byte[] { 2 }, shadowOf(gatt).getLatestWrittenBytes());
		assertEquals(1, am());
		Host.click(activity.bt_tubiao);
		Host.later(20);
		assertArrayEquals(new byte[] { 0 }, shadowOf(gatt).getLatestWrittenBytes());
		assertEquals(0, am());
	}

	@Test
	public void theTagsButtonStartsThePhoneAlarmAndStopsItAgain() throws Exception {
		connected();
		settings().putString("set_vibrate", "true").commit();
		// Pairing must already have enabled notifications on the 2902 descriptor of ffe1 before
		// the button press is simulated.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
				Host.characteristic(gatt, "ffe0", "ffe1").getDescriptor(Host.uuid("2902")).getValue());
		// The first press sets code 2, plays connect3.mp3 and, because set_vibrate is on, starts
		// the vibrator. The second press turns all three off.
		Host.press(gatt);
		assertEquals(2, am());
		assertEquals(Host.asset("connect3.mp3"), Host.played(player()));
		assertTrue(player().isPlaying());
		assertTrue(vibrating());
		Host.press(gatt);
		assertEquals(0, am());
		assertFalse(player().isPlaying());
		assertFalse(vibrating());

		// A press followed by the main button also ends the phone alarm.
		Host.press(gatt);
		Host.click(activity.bt_tubiao);
		assertEquals(0, am());
		assertFalse(player().isPlaying());
	}

	@Test
	public void theTagsButtonWorksWhileItsRowIsOffScreen() {
		// Twenty saved tags, with addresses ending 10 to 29, fill indexes 0 to 19, so the paired
		// tag lands at index 20.
		for (int i = 10; i < 30; i++) {
			Host.save("AA:BB:CC:DD:EE:" + i);
		}
		connected();
		// With fewer than 20 child views, row 20 has no view on screen, so its alarm code has to
		// be kept in the adapter's list.
		assertTrue(activity.bluetoothFragment2.lv_bluetooth_preserve.getChildCount() < 20);
		Host.press(gatt);
		assertEquals(2, (int) activity.bluetoothFragment2.preserveAdapter.getList_am().get(20));
		Host.click(activity.bt_tubiao);
		assertEquals(0, (int) activity.bluetoothFragment2.preserveAdapter.getList_am().get(20));
	}

	@Test
	public void theTagsButtonBlinksTheFlashWhenSet() {
		connected();
		settings().putString("set_light", "true").commit();
		// the flash loop posts itself again and again: it is looked at, not run
		activity.sendData(new byte[] { 1 }, gatt.getDevice(), "0000ffe1-0000-1000-8000-00805f9b34fb");
		// With set_light on, the first value of 1 posts startThread and the second value removes
		// it.
		assertTrue(activity.handler.hasCallbacks(activity.startThread));
		activity.sendData(new byte[] { 1 }, gatt.getDevice(), "0000ffe1-0000-1000-8000-00805f9b34fb");
		assertFalse(activity.handler.hasCallbacks(activity.startThread));
	}

	@Test
	public void batteryAndSignalShowOnTheMainScreen() {
		connected();
		BluetoothGattCharacteristic battery = Host.characteristic(gatt, "180f", "2a19");
		// A battery value of 35 must select the drawable two.
		battery.setValue(new byte[] { 35 });
		shadowOf(gatt).readIncomingCharacteristic(battery);
		Host.idle();
		assertEquals(R.drawable.two, shadowOf(activity.iv_electricity.getBackground()).getCreatedFromResId());

		// Three readings of -70 are sent. After the first two, tv_state still reads Connected;
		// after the third, tv_dis reads Near and tv_rssi shows the strong label.
		for (int i = 0; i < 3; i++) {
			shadowOf(gatt).getGattCallback().onReadRemoteRssi(gatt, -70, BluetoothGatt.GATT_SUCCESS);
			Host.idle();
			assertEquals(i < 2 ? "Connected" : "Near", (i < 2 ? activity.tv_state : activity.tv_dis).getText().toString());
		}
		assertEquals(activity.getString(R.string.strong), activity.tv_rssi.getText().toString());
	}

	@Test
	public void aLostLinkAlarmsAfterFiveSecondsAndStopsAt35() throws Exception {
		connected();
		// Each wait is measured from this moment, so the 100 ms margins around 5 s and 35 s hold
		// however long the setup took.
		long lost = SystemClock.uptimeMillis();
		// the tag ends the link itself
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 19, BluetoothProfile.STATE_DISCONNECTED);
		Host.idle();
		// After the callback, row 0 has state 1 and tv_state shows the disconnect text.
		assertEquals(1, (int) activity.bluetoothFragment2.preserveAdapter.getList_state().get(0));
		assertEquals(activity.getString(R.string.disconnect), activity.tv_state.getText().toString());
		// At 4.9 s alarm_fire.mp3 is not yet the player's source. At 5.1 s it is, with code 3.
		Host.later(lost + 4900 - SystemClock.uptimeMillis());
		assertNotEquals(Host.asset("alarm_fire.mp3"), Host.played(player()));
		Host.later(lost + 5100 - SystemClock.uptimeMillis());
		assertEquals(Host.asset("alarm_fire.mp3"), Host.played(player()));
		assertEquals(3, am());
		// The alarm is still playing at 34.9 s and has stopped by 35.1 s.
		Host.later(lost + 34900 - SystemClock.uptimeMillis());
		assertTrue(player().isPlaying());
		Host.later(lost + 35100 - SystemClock.uptimeMillis());
		assertFalse(player().isPlaying());
	}

	@Test
	public void aReconnectStopsTheLostAlarmAtOnce() throws Exception {
		connected();
		// Waiting 6 s after the drop reaches the lost alarm with code 3. Reconnecting the same
		// device clears the code and plays link.mp3 once, without looping.
		shadowOf(gatt).notifyDisconnection(Host.ADDRESS);
		Host.later(6000);
		assertEquals(3, am());
		gatt = Host.connect(gatt.getDevice());
		assertEquals(0, am());
		assertEquals(Host.asset("link.mp3"), Host.played(player()));
		assertFalse(player().isLooping());
	}

	@Test
	public void theMainButtonStopsTheAlarmOfALostTag() throws Exception {
		connected();
		shadowOf(gatt).notifyDisconnection(Host.ADDRESS);
		Host.later(6000);
		assertTrue(player().isPlaying());
		// The main button silences a lost alarm and clears the code, just as it does for a button
		// alarm.
		Host.click(activity.bt_tubiao);
		assertFalse(player().isPlaying());
		assertEquals(0, am());
	}

	/**
	 * Makes Wi-Fi the active, connected network with the given SSID. Both the WifiManager and the
	 * ConnectivityManager shadows are set, so either query gives the same answer.
	 */
	private void onWifi(String ssid) {
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// a Wi-Fi-only tablet: no mobile network at all
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	@Test
	public void onTheHomeWifiTheLostAlarmIsSilentAndTheTagIsToldSo() throws Exception {
		activity = Host.start();
		// With sb_jinyin on and wifi_name set to Home, pairing on Home writes 0 to ffe2, and a
		// connectivity broadcast on another SSID writes 1.
		settings().putString("sb_jinyin", "true").putString("wifi_name", "Home").putString("set_vibrate", "true").commit();
		onWifi("Home");
		gatt = Host.pair(activity, Host.ADDRESS);
		assertArrayEquals(new byte[] { 0 }, written("ffe2"));

		onWifi("Cafe");
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle();
		assertArrayEquals(new byte[] { 1 }, written("ffe2"));

		// Back on Home, a lost link plays nothing and the phone does not vibrate, even with
		// set_vibrate on.
		onWifi("Home");
		shadowOf(gatt).notifyDisconnection(Host.ADDRESS);
		Host.later(6000);
		assertNull(Host.played(player()));
		assertFalse(vibrating());
	}

	@Test
	public void theNearDistanceAlarmRingsWhenTheTagMovesAway() throws Exception {
		connected();
		// Three readings of -80 show the middle label and raise no alarm while range_dis is unset.
		for (int i = 0; i < 3; i++) {
			shadowOf(gatt).getGattCallback().onReadRemoteRssi(gatt, -80, BluetoothGatt.GATT_SUCCESS);
			Host.idle();
		}
		assertEquals(activity.getString(R.string.middle), activity.tv_dis.getText().toString());
		assertEquals(0, am());

		// Once range_dis is rb_range_near, one more reading of -80 loops alarm_fire.mp3 and closes
		// the gatt.
		settings().putString("range_dis", "rb_range_near").commit();
		shadowOf(gatt).getGattCallback().onReadRemoteRssi(gatt, -80, BluetoothGatt.GATT_SUCCESS);
		Host.idle();
		assertEquals(Host.asset("alarm_fire.mp3"), Host.played(player()));
		assertTrue(player().isLooping());
		assertTrue(shadowOf(gatt).isClosed());
	}
}
