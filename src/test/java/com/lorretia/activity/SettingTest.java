/*
 * Drives the settings screen as a user would, starting from a main activity made by Host.start,
 * and checks what each action leaves behind. The results checked are the strings stored in the
 * "setting" preferences, a lost link that plays nothing, the Wi-Fi name stored for silent-at-home,
 * and the power-off exchange with a paired tag. Each test reaches SettingActivity through open.
 */
package com.lorretia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Clicks the settings button and checks that the intent it fired targets SettingActivity. It
	 * then builds the activity from that same intent, so whatever the main screen puts in the
	 * intent reaches the screen under test.
	 */
	private SettingActivity open(MainActivity2 main) {
		Host.click(main.bt_setting);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	@Test
	public void eachControlStoresWhatTheAppReads() throws Exception {
		MainActivity2 main = Host.start();
		SettingActivity settings = open(main);
		// The toggles are stored as the strings "true" and "false", not as booleans, so the checks
		// read them with getString.
		for (int id : new int[] { R.id.set_open, R.id.set_vibrate, R.id.set_light, R.id.set_connected }) {
			Host.click(settings.findViewById(id));
		}
		Host.click(settings.findViewById(R.id.rb_gaode));
		Host.click(settings.findViewById(R.id.rb_range_near));
		Spinner sounds = (Spinner) settings.findViewById(R.id.sp_name);
		// Selects the entry by its text rather than its position. With no break the last match
		// wins; if nothing matches, nothing is selected and the name check fails.
		for (int i = 0; i < sounds.getCount(); i++) {
			if (sounds.getItemAtPosition(i).equals("connect3.mp3")) {
				sounds.setSelection(i);
			}
		}
		// Lets queued main-thread work run, such as the spinner's selection callback, before the
		// preferences are read.
		Host.idle();
		SharedPreferences sp = main.getSharedPreferences("setting", Context.MODE_PRIVATE);
		assertEquals("false", sp.getString("set_open", null));
		assertEquals("true", sp.getString("set_vibrate", null));
		assertEquals("true", sp.getString("set_light", null));
		assertEquals("false", sp.getString("set_connected", null));
		assertEquals("gaode", sp.getString("map", null));
		assertEquals("rb_range_near", sp.getString("range_dis", null));
		assertEquals("connect3.mp3", sp.getString("name", null));
	}

	@Test
	public void withTheSoundOffALostLinkIsSilent() throws Exception {
		MainActivity2 main = Host.start();
		// Turns the sound setting off first; this is the same click that stores set_open as
		// "false" in the test above.
		Host.click(open(main).findViewById(R.id.set_open));
		BluetoothGatt gatt = Host.pair(main, Host.ADDRESS);
		shadowOf(gatt).notifyDisconnection(Host.ADDRESS);
		// Advances the clock by 6000 ms after the disconnection, so a sound delayed by up to that
		// long would have started. A null result means the first player never played.
		Host.later(6000);
		assertEquals(null, Host.played(main.bluetoothFragment2.preserveAdapter.getList_MediaPlayers().get(0)));
	}

	@Test
	public void silentAtHomeStoresTheCurrentWifi() {
		MainActivity2 main = Host.start();
		WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi on, the SSID "Home" and a connected Wi-Fi network are all set before the settings
		// screen opens, because the switch stores the name of the network that is current at the
		// click.
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		SettingActivity settings = open(main);
		Host.click(settings.findViewById(R.id.sb_jinyin));
		SharedPreferences sp = main.getSharedPreferences("setting", Context.MODE_PRIVATE);
		assertEquals("true", sp.getString("sb_jinyin", null));
		assertEquals("Home", sp.getString("wifi_name", null));
		assertEquals("Home", ((TextView) settings.findViewById(R.id.tv_wifi_name)).getText().toString());
	}

	@Test
	public void powerOffAsksTheTagAndSwitchesItOffUnlessItCharges() {
		MainActivity2 main = Host.start();
		BluetoothGatt gatt = Host.pair(main, Host.ADDRESS);
		Host.click(open(main).findViewById(R.id.bt_guanji));
		// Feeds the tag's reply on characteristic ffe7 of service ffe0. With the fourth byte at 1
		// the app shows the charging toast and sends no 0x11. With it at 0, as below, 0x11 is
		// written to ffe8.
		BluetoothGattCharacteristic state = Host.characteristic(gatt, "ffe0", "ffe7");
		state.setValue(new byte[] { 0, 0, 0, 1 });
		shadowOf(gatt).readIncomingCharacteristic(state);
		Host.idle();
		assertEquals("正在充电中...", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(gatt).getLatestWrittenBytes()[0] == 0x11);

		state.setValue(new byte[] { 0, 0, 0, 0 });
		shadowOf(gatt).readIncomingCharacteristic(state);
		Host.idle();
		assertArrayEquals(new byte[] { 0x11 }, shadowOf(gatt).getLatestWrittenBytes());
		assertArrayEquals(new byte[] { 0x11 }, Host.characteristic(gatt, "ffe0", "ffe8").getValue());
	}
}
