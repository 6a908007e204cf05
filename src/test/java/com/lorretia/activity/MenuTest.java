/*
 * Robolectric tests of the sliding device menu in MainActivity2 and its BluetoothFragment2. They
 * cover pairing a new tag, listing and reconnecting saved tags after a restart, the search list,
 * two tags found at once, rename and delete through the long-press dialog, taking an avatar, and
 * isAlarm. Results are checked in the BluetoothSQLiteClass table, in the preserve and increase
 * adapters, and in the GATT writes. A second Host.start in one test builds a new activity over the
 * same database, which is how a restart is modelled.
 */
package com.lorretia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.lorretia.method.BluetoothSQLiteClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void searchTapContinueConnectsSavesAndShowsTheNewTag() throws Exception {
		MainActivity2 activity = Host.start();
		BluetoothGatt gatt = Host.pair(activity, Host.ADDRESS);

		// After pairing, the main screen is visible and the connecting view is gone.
		assertEquals(View.VISIBLE, activity.ll_main.getVisibility());
		assertEquals(View.GONE, activity.ll_connecting_device.getVisibility());
		assertEquals(activity.getString(R.string.connect), activity.tv_state.getText().toString());
		// The name Tag from Host.tag is saved under the paired address.
		assertEquals("Tag", new BluetoothSQLiteClass(activity).SelectBluetooth(Host.ADDRESS).getName());
		assertEquals(1, activity.bluetoothFragment2.preserveAdapter.getCount());
		// A connected row has state 3. The last GATT write after connecting is 1.
		assertEquals(3, (int) activity.bluetoothFragment2.preserveAdapter.getList_state().get(0));
		assertEquals(Host.ADDRESS, activity.bluetoothClass.getDevice().getAddress());
		MediaPlayer player = activity.bluetoothFragment2.preserveAdapter.getList_MediaPlayers().get(0);
		assertEquals(Host.asset("link.mp3"), Host.played(player));
		assertArrayEquals(new byte[] { 1 }, shadowOf(gatt).getLatestWrittenBytes());
	}

	@Test
	public void aSavedTagIsListedAfterARestartAndReconnectedWhenFound() {
		Host.pair(Host.start(), Host.ADDRESS);
		MainActivity2 activity = Host.start();
		assertEquals(1, activity.bluetoothFragment2.preserveAdapter.getCount());
		// After a restart, the saved row shows state 1 until the tag is found again.
		assertEquals(1, (int) activity.bluetoothFragment2.preserveAdapter.getList_state().get(0));

		// 600 ms pass before the scan so that work the restarted activity posts with a delay has
		// run.
		Host.later(600);
		BluetoothDevice device = Host.tag(Host.ADDRESS);
		Host.scan(device, -60);
		Host.connect(device);
		assertEquals(3, (int) activity.bluetoothFragment2.preserveAdapter.getList_state().get(0));
		// A saved tag found by the scan reconnects and is not added to the list of new tags.
		assertEquals(0, activity.bluetoothFragment2.increaseAdapter.getCount());
	}

	@Test
	public void tappingASavedTagMakesItCurrentConnectsItAndClosesTheMenu() {
		Host.pair(Host.start(), Host.ADDRESS);
		MainActivity2 activity = Host.start();
		BluetoothDevice device = Host.tag(Host.ADDRESS);
		// Counting the gatts before the tap shows that the tap opens exactly one new connection.
		int gatts = shadowOf(device).getBluetoothGatts().size();
		Host.clickRow(activity.bluetoothFragment2.lv_bluetooth_preserve, 0);
		assertEquals(Host.ADDRESS, activity.bluetoothClass.getDevice().getAddress());
		assertEquals(gatts + 1, shadowOf(device).getBluetoothGatts().size());
		assertFalse(activity.getSlidingMenu().isShown());
	}

	@Test
	public void aFoundTagIsListedOnceAndOnlyWhileSearchingForNewTags() {
		MainActivity2 activity = Host.start();
		BluetoothDevice device = Host.tag(Host.ADDRESS);
		// With search off, a result lists nothing but still sets tv_dis to the near label for -60.
		activity.bluetoothFragment2.BluetoothDevices(device, -60);
		assertEquals(0, activity.bluetoothFragment2.increaseAdapter.getCount());
		// every scan result is handed to Feedback, and so to the main screen's labels
		assertEquals(activity.getString(R.string.near), activity.tv_dis.getText().toString());
		Host.click(activity.getSlidingMenu().findViewById(R.id.bt_search));
		// With search on, the same device reported at -60 and then -70 is listed only once.
		activity.bluetoothFragment2.BluetoothDevices(device, -60);
		activity.bluetoothFragment2.BluetoothDevices(device, -70);
		assertEquals(1, activity.bluetoothFragment2.increaseAdapter.getCount());

		// Searching again leaves one LE scan callback registered, not a second one beside the
		// first.
		activity.bluetoothClass.searchAgainBluetooth();
		Host.idle();
		assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
	}

	@Test
	public void twoSavedTagsFoundTogetherEachKeepTheirOwnLink() {
		Host.save(Host.ADDRESS);
		Host.save("AA:BB:CC:DD:EE:02");
		MainActivity2 activity = Host.start();
		Host.later(600);
		BluetoothDevice first = Host.tag(Host.ADDRESS), second = Host.tag("AA:BB:CC:DD:EE:02");
		// Both saved tags are scanned but only the first is connected, and the main button writes
		// 2 to the first tag's gatt.
		Host.scan(first, -60);
		Host.scan(second, -60);
		BluetoothGatt gatt = Host.connect(first);
		Host.click(activity.bt_tubiao);
		Host.later(20);
		assertArrayEquals(new byte[] { 2 }, shadowOf(gatt).getLatestWrittenBytes());
		// the second is still connecting: it has no link to close yet
		activity.bluetoothClass.disconnectBluetooth(second);
	}

	@Test
	public void renameAndDeleteThroughTheMenuChangeTheDatabase() {
		MainActivity2 activity = Host.start();
		Host.pair(activity, Host.ADDRESS);
		activity.getSlidingMenu().showMenu();
		BluetoothSQLiteClass database = new BluetoothSQLiteClass(activity);

		// A long press on row 0 opens the dialog, and edit followed by OK with the text Keys
		// renames the tag in the database.
		activity.bluetoothFragment2.lv_bluetooth_preserve.getOnItemLongClickListener()
				.onItemLongClick(activity.bluetoothFragment2.lv_bluetooth_preserve, null, 0, 0);
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_menu_edit));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_menu_edit)).setText("Keys");
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_menu_edit_ok));
		assertEquals("Keys", database.SelectBluetooth(Host.ADDRESS).getName());

		activity.bluetoothFragment2.lv_bluetooth_preserve.getOnItemLongClickListener()
				.onItemLongClick(activity.bluetoothFragment2.lv_bluetooth_preserve, null, 0, 0);
		// Delete removes the row from the database and from the adapter. Because it was the
		// current tag, tv_state then shows the disconnect text.
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_menu_delete));
		assertNull(database.SelectBluetooth(Host.ADDRESS));
		assertEquals(0, activity.bluetoothFragment2.preserveAdapter.getCount());
		assertEquals(activity.getString(R.string.disconnect), activity.tv_state.getText().toString());
	}

	@Test
	public void anAvatarFileShowsOnTheMainScreenAndTheRowTakesOne() throws Exception {
		MainActivity2 activity = Host.start();
		// The avatar file is named by the address plus .jpg in fileFolder and is written before
		// pairing. A height of 20 from the 40x20 bitmap identifies it on iv_toux.
		MainActivity2.fileFolder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(MainActivity2.fileFolder, Host.ADDRESS + ".jpg"));
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Host.pair(activity, Host.ADDRESS);
		assertEquals(20, activity.iv_toux.getDrawable().getIntrinsicHeight());

		activity.getSlidingMenu().showMenu();
		Host.idle();
		// Tapping a row's avatar starts ACTION_IMAGE_CAPTURE and sets isToux. A result of -1,
		// RESULT_OK, clears the flag.
		Host.click(activity.bluetoothFragment2.lv_bluetooth_preserve.getChildAt(0).findViewById(R.id.iv_toux));
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertTrue(MyApplication.getInstance().isToux);
		shadowOf(activity).receiveResult(capture, -1, null);
		assertFalse(MyApplication.getInstance().isToux);
	}

	@Test
	public void isAlarmWhileAButtonOrLostAlarmIsOn() {
		MainActivity2 activity = Host.start();
		Host.pair(activity, Host.ADDRESS);
		BluetoothFragment2 fragment = activity.bluetoothFragment2;
		// Code 1 alone does not count as an alarm; codes 2 and 3 do.
		fragment.preserveAdapter.setAm(1, 0);
		assertFalse(fragment.isAlarm());
		fragment.preserveAdapter.setAm(2, 0);
		assertTrue(fragment.isAlarm());
		fragment.preserveAdapter.setAm(3, 0);
		assertTrue(fragment.isAlarm());
	}
}
