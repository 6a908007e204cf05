/*
 * Runs a Bluetooth LE scan and reports each distinct device once to a caller-supplied
 * BluetoothSearchible. searchBluetooth() stores the listener, resets the seen-device list and
 * starts the scan with one reused ScanCallback. Each result is checked against the list inside
 * runOnUiThread and forwarded with its RSSI. stopSearchBluetooth() stops the scan with that same
 * callback.
 */
package com.lorretia.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.ArrayList;

/**
 * 自定义蓝牙搜索类 功能:开启BLE扫描监听,实时搜索蓝牙,提供外部调用的接口
 */
public class BluetoothSearchService {

	private BluetoothAdapter bluetoothAdapter;
	private BluetoothClass.BluetoothSearchible searchible;
	/**
	 * Holds the devices already reported in the current scan. It is recreated by each
	 * searchBluetooth() call, so a new scan reports every device again.
	 */
	private ArrayList<BluetoothDevice> list;

	public BluetoothSearchService(BluetoothAdapter bluetoothAdapter) {
		this.bluetoothAdapter = bluetoothAdapter;
	}

	public void searchBluetooth(BluetoothClass.BluetoothSearchible search) {
		// 保存外部回调接口(扫描到新的蓝牙设备时回调)
		searchible = search;
		Log.e("searchBluetooth", "searchBluetooth");
		// 实例化蓝牙设备列表--》用于筛选不同mac地址的蓝牙设备
		list = new ArrayList<BluetoothDevice>();
		// 开始扫描蓝牙设备
		if (scanCallback == null) {
			scanCallback = new ScanCallback();
		}
		bluetoothAdapter.startLeScan(scanCallback);
	}

	ScanCallback scanCallback;

	public class ScanCallback extends Activity implements BluetoothAdapter.LeScanCallback {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
							 byte[] scanRecord) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					System.err.println("Le蓝牙设备名称" + device.getName());
					System.err.println("Le蓝牙设备地址" + device.getAddress());
					// Both branches behave the same: a device not in the list is added and passed
					// on with its first RSSI, and later sightings are dropped. contains uses
					// BluetoothDevice.equals, which compares addresses.
					if (list.size() > 0) {
						if (!list.contains(device)) {
							list.add(device);
							searchible.BluetoothDevices(device, rssi);
						}
					} else {
						list.add(device);
						searchible.BluetoothDevices(device, rssi);
					}
				}
			});
		}
	}

	public void stopSearchBluetooth() {
		bluetoothAdapter.stopLeScan(scanCallback);
	}
}
