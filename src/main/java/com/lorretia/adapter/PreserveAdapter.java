/*
 * Backs the saved-tags list. It keeps four lists in step, so row i means the same tag in each, and
 * add and initData change all four together. Other classes reach the lists through the getters and
 * change them in place. getView reads names from the database through the fragment, and it also
 * uses the fragment for avatars and the blinking alarm icon.
 */
package com.lorretia.adapter;

import android.bluetooth.BluetoothDevice;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretia.activity.BluetoothFragment2;
import com.lorretia.activity.R;
import com.lorretia.entity.Bluetooth;

import java.util.ArrayList;
import java.util.List;

/**
 * 已保存的防丢器. Parallel lists, index for index: the device, its state (1 not connected, 3
 * connected), its alarm mode am (0 none, 1 the tag rings, 2 the tag's button alarm, 3 the lost
 * alarm) and its MediaPlayer.
 */
public class PreserveAdapter extends BaseAdapter {
	BluetoothFragment2 fragment;
	List<BluetoothDevice> list_BluetoothDevice = new ArrayList<BluetoothDevice>();
	List<Integer> list_state = new ArrayList<Integer>();
	List<Integer> list_am = new ArrayList<Integer>();
	List<MediaPlayer> list_MediaPlayers = new ArrayList<MediaPlayer>();
	/**
	 * Index of the highlighted row; -1 highlights none.
	 */
	int currentDevice = -1;

	public PreserveAdapter(BluetoothFragment2 fragment) {
		this.fragment = fragment;
	}

	/**
	 * Appends to all four lists so their lengths stay equal.
	 */
	public void add(BluetoothDevice device, int state, int am, MediaPlayer mediaPlayer) {
		list_BluetoothDevice.add(device);
		list_state.add(state);
		list_am.add(am);
		list_MediaPlayers.add(mediaPlayer);
		notifyDataSetChanged();
	}

	public void setConnectState(int state, int index, int am) {
		list_state.set(index, state);
		list_am.set(index, am);
		notifyDataSetChanged();
	}

	public void setAm(int am, int index) {
		list_am.set(index, am);
		notifyDataSetChanged();
	}

	public void setCurrentDevice(int index) {
		currentDevice = index;
		notifyDataSetChanged();
	}

	/**
	 * reset returns the player to its idle state, so it must be prepared again before the next
	 * sound.
	 */
	public void stopMediaPlayer(int index) {
		list_MediaPlayers.get(index).reset();
	}

	/**
	 * Drops the rows whose tag is no longer saved, then redraws.
	 */
	public void initData() {
		// Walks backwards so that remove does not shift rows not yet checked.
		for (int i = list_BluetoothDevice.size() - 1; i >= 0; i--) {
			if (fragment.bluetoothSQLiteClass.SelectBluetooth(list_BluetoothDevice.get(i).getAddress()) == null) {
				// The player is released before its reference is dropped, which frees its native
				// resources.
				list_MediaPlayers.get(i).release();
				list_BluetoothDevice.remove(i);
				list_state.remove(i);
				list_am.remove(i);
				list_MediaPlayers.remove(i);
			}
		}
		notifyDataSetChanged();
	}

	public List<BluetoothDevice> getList_BluetoothDevice() {
		return list_BluetoothDevice;
	}

	public List<Integer> getList_state() {
		return list_state;
	}

	public List<Integer> getList_am() {
		return list_am;
	}

	public List<MediaPlayer> getList_MediaPlayers() {
		return list_MediaPlayers;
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
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preserve_listview, parent, false);
		ImageView iv_toux = (ImageView) view.findViewById(R.id.iv_toux);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_state = (TextView) view.findViewById(R.id.tv_state);
		ImageView iv = (ImageView) view.findViewById(R.id.iv);

		final BluetoothDevice device = list_BluetoothDevice.get(position);
		// The name saved in the database wins, and the device's own name is used when no record
		// exists.
		Bluetooth bluetooth = fragment.bluetoothSQLiteClass.SelectBluetooth(device.getAddress());
		tv_name.setText(bluetooth != null ? bluetooth.getName() : device.getName());
		tv_state.setText(list_state.get(position) == 3 ? R.string.connect : R.string.disconnect);
		// The highlight is worked out again on each draw, so setCurrentDevice only needs to
		// redraw.
		view.setBackgroundResource(position == currentDevice ? R.drawable.bg_listview_select
				: R.drawable.bg_listview_unselect);
		// 报警时闪烁
		if (list_am.get(position) == 2 || list_am.get(position) == 3) {
			fragment.setFlickerAnimation(iv);
		}
		fragment.showToux(iv_toux, device.getAddress());
		iv_toux.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.takeToux(device.getAddress());
			}
		});
		return view;
	}
}
