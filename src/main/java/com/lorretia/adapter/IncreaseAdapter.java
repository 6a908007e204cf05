/*
 * Backs the list of newly found tags, where add ignores a device already present and initData
 * empties the list.
 */
package com.lorretia.adapter;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新搜索到的防丢器, each listed once.
 */
public class IncreaseAdapter extends BaseAdapter {
	List<BluetoothDevice> list_BluetoothDevice = new ArrayList<BluetoothDevice>();

	public void add(BluetoothDevice device) {
		// BluetoothDevice equality compares addresses, so a device reported again by later scans
		// is listed only once.
		if (!list_BluetoothDevice.contains(device)) {
			list_BluetoothDevice.add(device);
			notifyDataSetChanged();
		}
	}

	/**
	 * Empties the list and redraws, so the next search starts clean.
	 */
	public void initData() {
		list_BluetoothDevice.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list_BluetoothDevice.size();
	}

	@Override
	public Object getItem(int position) {
		return list_BluetoothDevice.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		BluetoothDevice device = list_BluetoothDevice.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(device.getName());
		((TextView) view.findViewById(android.R.id.text2)).setText(device.getAddress());
		return view;
	}
}
