/*
 * Shared helpers for the Robolectric tests in this package. start resets static state, grants the
 * listed permissions and turns Bluetooth on before building MainActivity2. pair and connect then
 * take a tag through the app's search menu and answer its GATT connection with three services.
 * Each helper that fires an event idles the main looper afterwards, so posted work has run before
 * the caller asserts.
 */
package com.lorretia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lorretia.entity.Bluetooth;
import com.lorretia.method.BluetoothSQLiteClass;
import com.lorretia.sdk.BluetoothClass;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

/** Test helper: starts the app under Robolectric and plays the part of a stand-in tag. */
class Host {
	static final String ADDRESS = "AA:BB:CC:DD:EE:01";
	static final String[] PERMISSIONS = { "android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
			"android.permission.CAMERA", "android.permission.RECORD_AUDIO" };

	/** What outlives a test is set anew: the BluetoothClass singleton, the avatar folder, the sound stand-in. */
	static void reset() {
		// Clearing the static field makes the next activity create a new BluetoothClass instead of
		// reusing one from an earlier test.
		ReflectionHelpers.setStaticField(BluetoothClass.class, "bluetoothClass", null);
		// The avatar folder is placed under DCIM/toux on the shadow external storage.
		MainActivity2.fileFolder = new File(Environment.getExternalStorageDirectory(), "DCIM/toux/");
		// A source opened from a file descriptor is recorded as "asset@" plus its offset. asset()
		// builds the same string, so played() and asset() are equal for the same file.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// Every source has a duration of 600000 ms and a prepare delay of 0.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/** The app's start with every permission granted and Bluetooth on. */
	static MainActivity2 start() {
		reset();
		// Permissions are granted and Bluetooth is enabled before the activity is built, so its
		// startup sees both.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
		idle();
		return activity;
	}

	/** A tag saved in the app's database, as an earlier pairing leaves it. */
	static void save(String address) {
		Bluetooth bluetooth = new Bluetooth();
		bluetooth.setAddress(address);
		// Only the address is set, so the name and toux are stored as null.
		new BluetoothSQLiteClass(RuntimeEnvironment.getApplication()).InsertBluetooth(bluetooth);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main looper. */
	static void later(long millis) {
		// idleFor moves the looper clock forward and runs every task that falls due in that time,
		// including delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static BluetoothDevice tag(String address) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		// The tests expect the name Tag to reach the database and the lost-place record.
		shadowOf(device).setName("Tag");
		return device;
	}

	static void scan(BluetoothDevice device, int rssi) {
		// The app must already have a scan running for this callback to exist. The scan record
		// passed is empty.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, rssi, new byte[0]);
		idle();
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	static void clickRow(ListView list, int position) {
		// getView with a null convertView builds a new row for the position, so this also works
		// for rows that are off screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	static BluetoothGatt gatt(BluetoothDevice device) {
		// Returns the newest gatt, because each connectGatt call on the device adds one to this
		// list.
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		return gatts.get(gatts.size() - 1);
	}

	static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, String service, String characteristic) {
		return gatt.getService(uuid(service)).getCharacteristic(uuid(characteristic));
	}

	static UUID uuid(String shortUuid) {
		// Expands a 16-bit UUID onto the Bluetooth base UUID: for example, 2902 becomes
		// 00002902-0000-1000-8000-00805f9b34fb.
		return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
	}

	/** The tag answers the GATT connect that the app started, with its services. */
	static BluetoothGatt connect(BluetoothDevice device) {
		BluetoothGatt gatt = gatt(device);
		// The services are added before notifyConnection so that discovery after the connect finds
		// them.
		shadowOf(gatt).addDiscoverableService(service("ffe0", "ffe1", "ffe2", "ffe7", "ffe8"));
		shadowOf(gatt).addDiscoverableService(service("1802", "2a06"));
		shadowOf(gatt).addDiscoverableService(service("180f", "2a19"));
		shadowOf(gatt).notifyConnection(device.getAddress());
		idle();
		return gatt;
	}

	private static BluetoothGattService service(String uuid, String... characteristics) {
		// Each characteristic can be read, written and notified, and carries a 2902 descriptor, so
		// the app can enable notifications on any of them.
		BluetoothGattService service = new BluetoothGattService(uuid(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (String c : characteristics) {
			BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(c),
					BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
							| BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
			characteristic.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(characteristic);
		}
		return service;
	}

	/** A new tag added as a person does: search, tap it, Continue, and the tag answers. */
	static BluetoothGatt pair(MainActivity2 activity, String address) {
		BluetoothDevice device = tag(address);
		// Search must be on before the scan result arrives, or the tag is not listed in
		// lv_bluetooth_increase.
		click(activity.getSlidingMenu().findViewById(R.id.bt_search));
		scan(device, -60);
		clickRow(activity.bluetoothFragment2.lv_bluetooth_increase, 0);
		click(activity.bt_continue);
		return connect(device);
	}

	/** The tag's button: a notification on ffe1. */
	static void press(BluetoothGatt gatt) {
		BluetoothGattCharacteristic ffe1 = characteristic(gatt, "ffe0", "ffe1");
		// A notification with value 1 on ffe1 is what the tests treat as a button press.
		ffe1.setValue(new byte[] { 1 });
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ffe1);
		idle();
	}

	/** The asset that the player was last given, or null. */
	static String played(MediaPlayer player) throws Exception {
		Object source = shadowOf(player).getDataSource();
		// The data source is null until setDataSource is called. After that, its dataSource field
		// holds the asset@offset string.
		return source == null ? null : ReflectionHelpers.getField(source, "dataSource");
	}

	static String asset(String name) throws Exception {
		// Uses the start offset of the asset inside the APK, which matches the string recorded by
		// the transform in reset.
		return "asset@" + RuntimeEnvironment.getApplication().getAssets().openFd(name).getStartOffset();
	}
}
