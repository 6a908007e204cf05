/*
 * Manages one Bluetooth LE GATT connection to a device and reports everything back to the caller
 * as Message objects sent through the caller's Handler. connection() posts a 10-second timeout and
 * calls connectGatt. The inner callback then discovers services, caches the alarm, notify and
 * power-off characteristics, and removes the timeout. Reads, writes and RSSI requests go to the
 * shared bluetoothGatt, and their results arrive later in the callback, which formats the bytes
 * and posts them with a what code. The isBluetoothThread flag, cleared by close() and guanji(),
 * decides how a later disconnect is reported.
 */
package com.lorretia.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.UUID;

/**
 * 蓝牙连接服务类
 * 
 */
public class BluetoothConnectionService {

	Context context;// 上下文对象
	Handler handler;// 用于和调用方的通信
	public BluetoothDevice bluetoothDevice;// 蓝牙设备对象(用于连接蓝牙设备)
	BluetoothAdapter bluetoothAdapter;// 蓝牙适配器对象
	Message msg;// 消息对象--》用于与主线程通信
	BluetoothLeGattCallback bluetoothLeGattCallback;
	/**
	 * These are filled in by onServicesDiscovered: the first from the BAOJIN service, isAlarm and
	 * close from the notify service. They stay null until discovery succeeds for a device with a
	 * name, so the write methods do nothing before then.
	 */
	BluetoothGattCharacteristic bluetoothGattCharacteristic, isAlarm, close;
	InputStream inputStream;// 数据输入流对象
	OutputStream outputStream;// 数据输出流对象
	/**
	 * Set true by connection() and after each handled disconnect, and set false by close() and
	 * guanji(). onConnectionStateChange sends STATE_LOSE_CONNECTION when it is true and
	 * STATE_DISCONNECT when it is false.
	 */
	boolean isBluetoothThread;// 标志位--》断开时区分主动关闭与意外断开

	public BluetoothConnectionService(Context context, Handler handler,
			BluetoothAdapter bluetoothAdapter) {

		this.context = context;
		this.handler = handler;
		this.bluetoothAdapter = bluetoothAdapter;

	}

	public BluetoothGatt bluetoothGatt;
	boolean isBluetoothLe;

	/**
	 * readRemoteRssi only requests a reading. The value returned is rs, which onReadRemoteRssi
	 * stored from an earlier reading, so it is 0 before any callback has arrived.
	 */
	public int getrssi() {
		if (bluetoothGatt != null) {
			bluetoothGatt.readRemoteRssi();
		}
		return rs;
	}

	public void getrssi1() {
		if (bluetoothGatt != null) {
			bluetoothGatt.readRemoteRssi();
		}
	}

	/**
	 * The timeout runnable run is posted first, so if no connect or discovery callback removes it
	 * within 10000 ms, the attempt is torn down and STATE_CONNECTION_FAILED is sent. Any previous
	 * GATT client is closed before the new one replaces it, and autoConnect is false.
	 */
	public void connection(BluetoothDevice device) {
		// 连接设备超时关闭蓝牙
		handler.postDelayed(run, 10000);
		isBluetoothThread = true;
		bluetoothDevice = bluetoothAdapter.getRemoteDevice(device.getAddress());
		// A new callback is made for each connection, and connectGatt() reuses this same instance,
		// so connection() must run before connectGatt().
		bluetoothLeGattCallback = new BluetoothLeGattCallback();
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
		}
		bluetoothGatt = bluetoothDevice.connectGatt(context, false,
				bluetoothLeGattCallback);

	}

	/**
	 * 写数据
	 * 
	 * @param command
	 */
	public void write(byte[] command) {
		// Both objects must exist. The characteristic appears only after service discovery, so a
		// write made before the STATE_CONNECTED message is silently dropped.
		if (bluetoothGattCharacteristic != null && bluetoothGatt != null) {
			bluetoothGattCharacteristic.setValue(command);
			bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
		}
	}

	public void setAlam(byte[] alarm) {
		Log.e("setAlam", "--setAlam");
		if (isAlarm != null && bluetoothGatt != null) {
			isAlarm.setValue(alarm);
			bluetoothGatt.writeCharacteristic(isAlarm);
		}
	}

	/**
	 * Makes the same write as setAlam but returns writeCharacteristic's result. It is false when
	 * the alarm characteristic or the GATT client is missing, or when the stack does not accept
	 * the write.
	 */
	public boolean setIsAlam(byte[] alarm) {
		boolean result = false;
		if (isAlarm != null && bluetoothGatt != null) {
			isAlarm.setValue(alarm);
			result = bluetoothGatt.writeCharacteristic(isAlarm);
		}
		return result;
	}

	final UUID UUID_VERSION_SERVICE = UUID
			.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	final UUID UUID_VERSION_CHARACTERISTICS = UUID
			.fromString("00002a26-0000-1000-8000-00805f9b34fb");
	final UUID UUID_BAOJIN_CHARACTERISTICS = UUID
			.fromString("00002a06-0000-1000-8000-00805f9b34fb");
	final UUID UUID_BAOJIN_SERVICE = UUID
			.fromString("00001802-0000-1000-8000-00805f9b34fb");
	final UUID UUID_NOTIFY_CHARACTERISTICS = UUID
			.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	final UUID UUID_NOTIFY_SERVICE = UUID
			.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	final UUID UUID_NOTIFY1_CHARACTERISTICS = UUID
			.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
	final UUID UUID_NOTIFY_DEVICE_STATUS_CHARACTERISTICS = UUID
			.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
	final UUID UUID_DEVICE_guanji_CHARACTERISTICS = UUID.fromString("0000ffe8-0000-1000-8000-00805f9b34fb");

	/**
	 * readChongDian() reads this characteristic from the notify service, and the value comes back
	 * as READ_CANSHU under the key canshu.
	 */
	final UUID UUID_DEVICE_cansshu_CHARACTERISTICS = UUID.fromString("0000ffe7-0000-1000-8000-00805f9b34fb");


	/**
	 * Only issues the read. The value arrives in onCharacteristicRead, which posts it as DATA_ELE.
	 */
	public void readElectricity() {
		if (bluetoothGatt != null) {
			BluetoothGattService electricityService = bluetoothGatt
					.getService(UUID_SERVICE_ELECTRICITY);
			if (electricityService != null) {
				BluetoothGattCharacteristic readElectricityCharacteristic = electricityService
						.getCharacteristic(UUID_CHARACTERISTICS_ELECTRICITY);
				if (readElectricityCharacteristic != null) {
					bluetoothGatt.readCharacteristic(readElectricityCharacteristic);
				}
			}
		}
	}

	/**
	 * Reads the cansshu characteristic of the notify service, not the electricity service.
	 */
	public void readChongDian() {
		Log.e("readChongDian", "readChongDian");
		if (bluetoothGatt != null) {
			BluetoothGattService electricityService = bluetoothGatt
					.getService(UUID_NOTIFY_SERVICE);
			if (electricityService != null) {
				BluetoothGattCharacteristic readElectricityCharacteristic = electricityService
						.getCharacteristic(UUID_DEVICE_cansshu_CHARACTERISTICS);
				if (readElectricityCharacteristic != null) {
					bluetoothGatt.readCharacteristic(readElectricityCharacteristic);
				}
			}
		}
	}


	/**
	 * The flag is cleared before the write, so a disconnect that follows is reported as
	 * STATE_DISCONNECT instead of STATE_LOSE_CONNECTION. The flag is cleared even when the write
	 * cannot be made.
	 */
	public void guanji(byte[] closeByte) {
		isBluetoothThread = false;
		if (close != null && bluetoothGatt != null) {
			close.setValue(closeByte);
			bluetoothGatt.writeCharacteristic(close);
		}
	}

	/**
	 * The result is posted as READ_VERSION, with the bytes as comma-separated hex.
	 */
	public void readVersion() {
		Log.e("readVersion", "readVersion");
		if (bluetoothGatt != null) {
			BluetoothGattService versionSerVice = bluetoothGatt
					.getService(UUID_VERSION_SERVICE);
			if (versionSerVice != null) {
				BluetoothGattCharacteristic readVersionCharacteristic = versionSerVice
						.getCharacteristic(UUID_VERSION_CHARACTERISTICS);
				if (readVersionCharacteristic != null) {
					bluetoothGatt.readCharacteristic(readVersionCharacteristic);
				}
			}
		}
	}

	/**
	 * Looks the characteristic up on each call instead of caching it. Its UUID equals
	 * UUID_BAOJIN_CHARACTERISTICS, but it is taken from UUID_SERVICE_BREAK_BAOJING.
	 */
	public void setBaojingWhenBreak(byte[] sendCmd) {
		Log.e("readIsBaojingWhenBreak", "readIsBaojingWhenBreak");
		if (bluetoothGatt != null) {
			BluetoothGattService breakBaojingService = bluetoothGatt
					.getService(UUID_SERVICE_BREAK_BAOJING);
			if (breakBaojingService != null) {
				BluetoothGattCharacteristic setCharacteristic = breakBaojingService
						.getCharacteristic(UUID_CHARACTERISTICS__BREAK_BAOJING);
				if (setCharacteristic != null) {
					setCharacteristic.setValue(sendCmd);
					bluetoothGatt.writeCharacteristic(setCharacteristic);
				}
			}
		}
	}

	/**
	 * Requests one RSSI reading, whose answer comes through onReadRemoteRssi.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			bluetoothGatt.readRemoteRssi();
		}

	};
	public int rs = 0;
	public Timer timer = new Timer();

	/**
	 * Each result from the Bluetooth stack is turned into a Message for handler, so the caller
	 * receives it on the handler's thread.
	 */
	public class BluetoothLeGattCallback extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			Log.e("onConnectionStateChange", status + "---" + newState);
			// A successful connect starts service discovery and cancels the timeout, so slow
			// discovery is not cut off. STATE_CONNECTED is sent later, from onServicesDiscovered.
			// A disconnect with any status not listed below sends no message.
			if (status == BluetoothGatt.GATT_SUCCESS
					&& newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
				handler.removeCallbacks(run);
			} else if ((status == BluetoothGatt.GATT_SUCCESS || status == 8 || status == 19 || status == 22)
					&& newState == BluetoothProfile.STATE_DISCONNECTED) {
				// 8: the link timed out, 19: the tag ended it, 22: this phone ended it.
				Log.e("BluetoothGatt",
						gatt.getDevice().getAddress() + "--"
								+ gatt.getDevice().getName());
				// A true flag means close() or guanji() was not called, so the drop is treated as
				// unexpected: the client is closed and STATE_LOSE_CONNECTION is sent.
				if (isBluetoothThread) {
					gatt.close();
					// Clears only the local parameter; the bluetoothGatt field keeps its reference
					// until connection(), connectGatt(), close() or the timeout replaces it.
					gatt = null;
					msg = new Message();
					msg.obj = bluetoothDevice;
					msg.what = BluetoothClass.STATE_LOSE_CONNECTION;
					handler.sendMessage(msg);
					handler.removeCallbacks(run);
				} else {
					msg = new Message();
					msg.obj = bluetoothDevice;
					msg.what = BluetoothClass.STATE_DISCONNECT;
					handler.sendMessage(msg);
					handler.removeCallbacks(run);
				}

				// Reset so that the next drop counts as unexpected unless close() or guanji() runs
				// again.
				isBluetoothThread = true;
			}
			super.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.e("onCharacteristicWrite",
					gatt.getDevice().getName() + "---"
							+ characteristic.getUuid().toString());
			super.onCharacteristicWrite(gatt, characteristic, status);
		}

		/**
		 * These are the what codes for the messages this callback sends; the connection-state
		 * codes come from BluetoothClass instead.
		 */
		public static final int DATA_ELE = 5;
		public static final int READ_VERSION = 7;

		public static final int RSSI_UPDATE = 6;

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

			Log.e("onCharacteristicRead", characteristic.getUuid().toString());
			// Failed reads post nothing. Every branch joins the value bytes with commas, and an
			// empty value yields an empty string.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (characteristic.getUuid().equals(
						UUID_CHARACTERISTICS_ELECTRICITY)) {
					// Bytes are appended as signed decimals, so {100, -56} becomes "100,-56".
					byte[] data = characteristic.getValue();
					StringBuffer sb1 = new StringBuffer();
					for (int i = 0; i < data.length; i++) {
						sb1.append(data[i]);
						if (i != data.length - 1) sb1.append(",");
					}
					msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("ele", sb1.toString());
					msg.setData(bundle);
					msg.what = DATA_ELE;
					handler.sendMessage(msg);
					Log.e("READ_ELECTRICITY", sb1 + "--" + data.length + "---" + characteristic.getUuid());
				} else if (characteristic.getUuid().equals(UUID_VERSION_CHARACTERISTICS)) {
					byte[] data = characteristic.getValue();
					StringBuffer sb1 = new StringBuffer();
					for (int i = 0; i < data.length; i++) {
						// %02X prints a negative byte as its unsigned value, so {0x1F, -1} becomes
						// "1F,FF".
						sb1.append(String.format("%02X", data[i]));
						if (i != data.length - 1) sb1.append(",");
					}
					msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("version", sb1.toString());
					msg.setData(bundle);
					msg.what = READ_VERSION;
					handler.sendMessage(msg);
					Log.e("READ_VERSION", sb1 + "--" + data.length + "---" + characteristic.getUuid());
				} else if (characteristic.getUuid().equals(UUID_CHARACTERISTICS__BREAK_BAOJING)) {
					byte[] data = characteristic.getValue();
					StringBuffer sb1 = new StringBuffer();
					for (int i = 0; i < data.length; i++) {
						sb1.append(String.format("%02X", data[i]));
						if (i != data.length - 1) sb1.append(",");
					}
					msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("isbaojing", sb1.toString());
					msg.setData(bundle);
					msg.what = READ_ISBAOJING_WHEN_BREAK;
					handler.sendMessage(msg);
					Log.e("READ_ISBAOJING_WHEN_BREAK", sb1 + "--" + data.length + "---" + characteristic.getUuid());
				}  else if (characteristic.getUuid().equals(UUID_DEVICE_cansshu_CHARACTERISTICS)) {
					byte[] data = characteristic.getValue();
					StringBuffer sb1 = new StringBuffer();
					for (int i = 0; i < data.length; i++) {
						sb1.append(String.format("%02X", data[i]));
						if (i != data.length - 1) sb1.append(",");
					}
					msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("canshu", sb1.toString());
					msg.setData(bundle);
					msg.what = READ_CANSHU;
					handler.sendMessage(msg);
					Log.e("READ_CANSHU", sb1 + "--" + data.length + "---" + characteristic.getUuid());
				}
			}
			super.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// Stored for getrssi() and posted as RSSI_UPDATE, whatever the status.
			rs = rssi;
			Log.e("onReadRemoteRssi", "" + rssi);
			msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("rssi", rssi);
			msg.setData(bundle);
			msg.what = RSSI_UPDATE;
			handler.sendMessage(msg);
			super.onReadRemoteRssi(gatt, rssi, status);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Characteristics are cached only when the device reports a name. A nameless
				// device still gets STATE_CONNECTED below, but every write method then does
				// nothing.
				if (bluetoothDevice.getName() != null) {
					BluetoothGattService BaojinService = gatt
							.getService(UUID_BAOJIN_SERVICE);
					if (BaojinService != null) {
						bluetoothGattCharacteristic = BaojinService
								.getCharacteristic(UUID_BAOJIN_CHARACTERISTICS);
					}
					BluetoothGattService service = gatt
							.getService(UUID_NOTIFY_SERVICE);
					if (service != null) {
						BluetoothGattCharacteristic characteristic = service
								.getCharacteristic(UUID_NOTIFY_CHARACTERISTICS);
						// Enables delivery of ffe1 changes to onCharacteristicChanged on this
						// side, and asks the tag to send them through its client config descriptor.
						gatt.setCharacteristicNotification(characteristic, true);
						BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
						if (descriptor != null) {
							descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							gatt.writeDescriptor(descriptor);
						}
						isAlarm = service
								.getCharacteristic(UUID_NOTIFY1_CHARACTERISTICS);
						close = service.getCharacteristic(UUID_DEVICE_guanji_CHARACTERISTICS);
					}
					BluetoothGattService electricityService = gatt
							.getService(UUID_SERVICE_ELECTRICITY);
					if (electricityService != null) {
						BluetoothGattCharacteristic electricity = electricityService
								.getCharacteristic(UUID_CHARACTERISTICS_ELECTRICITY);
						// Only the local notification flag is set for this characteristic; unlike
						// the notify characteristic above, no descriptor is written to the device.
						gatt.setCharacteristicNotification(electricity, true);
					}
				}
				// Sent after every successful discovery, even when none of the expected services
				// were found.
				msg = new Message();
				msg.what = BluetoothClass.STATE_CONNECTED;
				msg.obj = bluetoothDevice;
				handler.sendMessage(msg);
				handler.removeCallbacks(run);
			}
			super.onServicesDiscovered(gatt, status);
		}

		/**
		 * 收到数据
		 */
		public static final int RECEIVE_NOTIFICATION_DATA = 10;
		private static final int READ_CANSHU = 11;
		private static final int READ_ISBAOJING_WHEN_BREAK =8 ;

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Every notification is forwarded unfiltered, so the caller tells characteristics
			// apart by the uuid entry. This method uses a local msg rather than the shared field.
			byte[] data = characteristic.getValue();
			Log.e("onCharacteristicChanged", data[0] + "--"
					+ characteristic.getUuid());
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("name", gatt.getDevice().getName());
			bundle.putString("address", gatt.getDevice().getAddress());
			bundle.putString("uuid", characteristic.getUuid().toString());
			bundle.putByteArray("data", data);
			msg.setData(bundle);
			msg.obj = bluetoothDevice;
			msg.what = RECEIVE_NOTIFICATION_DATA;
			handler.sendMessage(msg);
			super.onCharacteristicChanged(gatt, characteristic);
		}
	}

	/**
	 * 关闭连接并销毁
	 */
	public void close() {
		// Cleared first so that a disconnect callback that still arrives is reported as
		// STATE_DISCONNECT. The message below is sent even when there was no client.
		isBluetoothThread = false;
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
		msg = new Message();
		msg.obj = bluetoothDevice;
		msg.what = BluetoothClass.STATE_DISCONNECT;
		handler.sendMessage(msg);
	}

	private UUID UUID_SERVICE_ELECTRICITY = UUID
			.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	private UUID UUID_CHARACTERISTICS_ELECTRICITY = UUID
			.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	private UUID UUID_SERVICE_BREAK_BAOJING = UUID
			.fromString("00001803-0000-1000-8000-00805f9b34fb");
	private UUID UUID_CHARACTERISTICS__BREAK_BAOJING = UUID
			.fromString("00002a06-0000-1000-8000-00805f9b34fb");

	/**
	 * True only when Build.BRAND, lowercased, equals samsung exactly.
	 */
	private boolean checkIsSamsung() {
		String brand = Build.BRAND;
		Log.e("", " brand:" + brand);
		return brand.toLowerCase().equals("samsung");
	}

	final UUID MY_UUID_INSECURE = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	final UUID UUID_NOTIFY2 = UUID
			.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
	final UUID UUID_NOTIFY = UUID
			.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	final UUID UUID_SERVICE = UUID
			.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

	final UUID UUID_SLEEP_NOTIFY = UUID
			.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
	final UUID UUID_SLEEP_SERVICE = UUID
			.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

	/**
	 * Client configuration descriptor. onServicesDiscovered writes ENABLE_NOTIFICATION_VALUE to
	 * it.
	 */
	final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	String string = null;
	StringBuffer sb = new StringBuffer();

	/**
	 * 重新连接(没有超时时间)
	 */
	Runnable runnableReconnect = new Runnable() {
		@Override
		public void run() {
			// connect() returning false means the existing client did not accept the reconnect
			// request. The runnable then reschedules itself every 10000 ms and rebuilds the client
			// through connectGatt(). It stops once connect() succeeds or no client exists.
			if (bluetoothGatt != null && !bluetoothGatt.connect()) {
				handler.postDelayed(this, 10000);
				connectGatt();
			}
		}
	};

	/**
	 * Reconnects to the device from the last connection(), using the same callback object and
	 * replacing any existing client. Unlike connection(), it posts no timeout.
	 */
	public void connectGatt() {
		if (bluetoothDevice != null) {
			if (bluetoothGatt != null) {
				bluetoothGatt.close();
				bluetoothGatt.disconnect();
				bluetoothGatt = null;
			}
			bluetoothGatt = bluetoothDevice.connectGatt(context, false,
					bluetoothLeGattCallback);
		} else {
			Log.e("connectGatt()",
					"the bluetoothDevice is null, please reset the bluetoothDevice");
		}
	}

	/**
	 * Connection timeout posted by connection() and removed on connect, on discovery and on
	 * handled disconnects. When it fires, it tears down the client and sends
	 * STATE_CONNECTION_FAILED with the device.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			if (bluetoothGatt != null) {
				bluetoothGatt.disconnect();
				bluetoothGatt.close();
				bluetoothGatt = null;
			}
			msg = new Message();
			msg.what = BluetoothClass.STATE_CONNECTION_FAILED;
			msg.obj = bluetoothDevice;
			handler.sendMessage(msg);
			handler.removeCallbacks(run);
		}
	};
}
