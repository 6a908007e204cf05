/*
 * Runs MainActivity2's side menu. It lists the saved tags and the tags a search finds, and it
 * listens to BluetoothClass for search results and MenuDialog for rename and delete. onCreate
 * loads every saved address from BluetoothSQLiteClass into PreserveAdapter as not connected and
 * with no alarm. Scan results then arrive in BluetoothDevices, which reconnects saved tags and,
 * while a user search runs, collects unknown ones in IncreaseAdapter. A tap on a saved row makes
 * it the current device, a long press opens the rename dialog, and a tap on a new row hands the
 * device to MainActivity2's add page. The adapter calls back here for avatar photos and the alarm
 * blink.
 */
package com.lorretia.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorretia.adapter.IncreaseAdapter;
import com.lorretia.adapter.PreserveAdapter;
import com.lorretia.dialog.MenuDialog;
import com.lorretia.entity.Bluetooth;
import com.lorretia.method.BluetoothSQLiteClass;
import com.lorretia.sdk.BluetoothClass;
import com.lorretia.sdk.Feedback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 侧滑菜单: the saved tags (preserveAdapter) and the new tags a search finds (increaseAdapter).
 */
public class BluetoothFragment2 extends Fragment implements BluetoothClass.BluetoothSearchible,
		MenuDialog.onBluetoothMenuDialog {

	public PreserveAdapter preserveAdapter;
	public IncreaseAdapter increaseAdapter;
	public ListView lv_bluetooth_preserve;
	ListView lv_bluetooth_increase;
	Button bt_search;
	/** 正在添加的新设备 */
	public BluetoothDevice connect_device;
	/** true from a tap on a new tag until it is connected */
	public boolean isPrees = false;
	/** true while a search looks for new tags */
	public boolean isIncrease = false;
	public BluetoothSQLiteClass bluetoothSQLiteClass;
	BluetoothClass bluetoothClass;
	MainActivity2 mainActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast ties this fragment to MainActivity2; under any other host it throws
		// ClassCastException here.
		mainActivity = (MainActivity2) getActivity();
		bluetoothSQLiteClass = new BluetoothSQLiteClass(mainActivity);
		bluetoothClass = BluetoothClass.Initialize(mainActivity);
		// Scan results and changes of search state come back through BluetoothDevices and
		// SearchState below.
		bluetoothClass.setBluetoothSearchible(this);
		preserveAdapter = new PreserveAdapter(this);
		increaseAdapter = new IncreaseAdapter();
		// 已保存的设备, not connected until a scan or a tap finds them
		for (Bluetooth bluetooth : bluetoothSQLiteClass.SelectBluetooth()) {
			// Each saved tag starts at state 1 (not connected) and am 0 (no alarm) with its own
			// new MediaPlayer, so PreserveAdapter's four parallel lists grow together.
			preserveAdapter.add(bluetoothClass.bluetoothAdapter.getRemoteDevice(bluetooth.getAddress()), 1, 0,
					new MediaPlayer());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bluetooth, container, false);
		lv_bluetooth_preserve = (ListView) view.findViewById(R.id.lv_bluetooth_preserve);
		lv_bluetooth_increase = (ListView) view.findViewById(R.id.lv_bluetooth_increase);
		bt_search = (Button) view.findViewById(R.id.bt_search);
		lv_bluetooth_preserve.setAdapter(preserveAdapter);
		lv_bluetooth_increase.setAdapter(increaseAdapter);

		bt_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the scan starts, so devices reported by this scan that are not saved
				// get collected in the new list.
				isIncrease = true;
				bluetoothClass.searchBluetooth1();
			}
		});

		// 新设备: the add page of the main screen
		lv_bluetooth_increase.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The device is kept here and marked pending. MainActivity2's add page then
				// replaces its main view, and the menu slides shut to show it.
				connect_device = (BluetoothDevice) increaseAdapter.getItem(position);
				isPrees = true;
				mainActivity.ll_main.setVisibility(View.GONE);
				mainActivity.ll_add_device.setVisibility(View.VISIBLE);
				mainActivity.getSlidingMenu().showContent();
			}
		});

		// 已保存设备: becomes the current device
		lv_bluetooth_preserve.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				BluetoothDevice device = preserveAdapter.getList_BluetoothDevice().get(position);
				// The device is made current in BluetoothClass and highlighted before any connect.
				// A row already at state 3 is connected, so no second connect is started.
				bluetoothClass.setDevice(device);
				preserveAdapter.setCurrentDevice(position);
				if (preserveAdapter.getList_state().get(position) != 3) {
					bluetoothClass.connectBluetooth(device);
				}
				mainActivity.getSlidingMenu().showContent();
			}
		});

		lv_bluetooth_preserve.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				Rect rect = new Rect();
				// The top of the visible frame is the height taken by the status bar; it is passed
				// to the dialog.
				mainActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				MenuDialog menuDialog = new MenuDialog(mainActivity, rect.top);
				menuDialog.setOnBluetoothMenuDialog(BluetoothFragment2.this);
				// The stored record supplies the name put up for editing, rather than the device's
				// own broadcast name.
				Bluetooth bluetooth = bluetoothSQLiteClass.SelectBluetooth(
						preserveAdapter.getList_BluetoothDevice().get(position).getAddress());
				menuDialog.dialogMenu(getString(R.string.rename), bluetooth.getName(), true, position);
				return true;
			}
		});
		return view;
	}

	@Override
	public void BluetoothDevices(BluetoothDevice device, int rssi) {
		// Every scan result, saved or not, is forwarded with its signal strength before any
		// filtering.
		Feedback.getInstance().sendRssi(device, rssi);
		// indexOf uses BluetoothDevice equality, which compares addresses. A saved tag at state 1
		// gets connectBluetooth and one at state 3 is left alone. An unknown tag is listed only
		// once isIncrease is true.
		int index = preserveAdapter.getList_BluetoothDevice().indexOf(device);
		if (index != -1) {
			if (preserveAdapter.getList_state().get(index) != 3) {
				bluetoothClass.connectBluetooth(device);
			}
		} else if (isIncrease) {
			increaseAdapter.add(device);
		}
	}

	@Override
	public void SearchState(int state) {
		// Any state other than STATE_SEARCH_IN puts the plain search label back.
		bt_search.setText(state == BluetoothClass.STATE_SEARCH_IN ? R.string.searching : R.string.search);
	}

	@Override
	public void onedit(int index, String name) {
		// Only the database row changes. The row redraw shows the new name because
		// PreserveAdapter.getView reads the name from the database.
		bluetoothSQLiteClass.UpdateBluetooth(preserveAdapter.getList_BluetoothDevice().get(index).getAddress(), name);
		preserveAdapter.notifyDataSetChanged();
	}

	@Override
	public void ondelete(int index) {
		BluetoothDevice device = preserveAdapter.getList_BluetoothDevice().get(index);
		// Only a connected tag (state 3) is disconnected before it is forgotten.
		if (preserveAdapter.getList_state().get(index) == 3) {
			bluetoothClass.disconnectBluetooth(device);
		}
		bluetoothSQLiteClass.DeleteBluetooth(device.getAddress());
		// initData drops each row whose address is no longer in the database, so the database
		// delete has to happen first.
		preserveAdapter.initData();
	}

	/** true while any tag's button alarm (am 2) or lost alarm (am 3) is on */
	public boolean isAlarm() {
		// Integer boxing makes contains match by value: am values 0, 2, 1 give true, and 0, 1 give
		// false.
		return preserveAdapter.getList_am().contains(2) || preserveAdapter.getList_am().contains(3);
	}

	/** 头像: DCIM/toux/ADDRESS.jpg turned upright, else the default picture */
	public void showToux(ImageView iv_toux, String address) {
		// The file name is the tag's address, the same path takeToux writes to.
		File jpgFile = new File(MainActivity2.fileFolder, address + ".jpg");
		if (jpgFile.exists()) {
			try {
				// If decoding or rotating throws, the method falls through to the default picture.
				Bitmap bitmap = getBitmapFormUri(getActivity(), Uri.fromFile(jpgFile));
				iv_toux.setImageBitmap(rotaingImageView(readPictureDegree(jpgFile.getPath()), bitmap));
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		iv_toux.setImageResource(R.drawable.defult);
	}

	/** 拍头像 with the phone's camera app */
	public void takeToux(String address) {
		// The folder is created first so that the camera app has somewhere to write.
		MainActivity2.fileFolder.mkdirs();
		File file = new File(MainActivity2.fileFolder, address + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				FileProvider.getUriForFile(getActivity(), "com.lorretia.activity.fileprovider", file));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// Stays true while the camera app is in front; onActivityResult clears it.
		MyApplication.getInstance().isToux = true;
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs whatever the result, cancelled or not. It clears the flag and redraws so that a new
		// picture shows in its row.
		MyApplication.getInstance().isToux = false;
		preserveAdapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Reads the picture scaled down to about 200 px on its longer side. */
	public Bitmap getBitmapFormUri(Activity ac, Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the picture's size, without allocating pixels.
		options.inJustDecodeBounds = true;
		InputStream input = ac.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(input, null, options);
		input.close();
		// A 4000x3000 photo gives 4000/200 = 20, which the decoder may round down to a power of
		// two. A 150x100 picture gives 0, which max raises to 1, so it is not scaled.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 200);
		options.inJustDecodeBounds = false;
		// The stream is opened again because the bounds pass has already read the first one.
		input = ac.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		input.close();
		return bitmap;
	}

	/** 读取图片的旋转角度 from its EXIF orientation */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Mirrored orientations, a missing tag and an unreadable file all leave the angle at
			// 0.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/** 旋转图片 */
	public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// With filter set to true the rotated pixels are smoothed; the result has width and height
		// swapped for 90 and 270.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Blinks like MainActivity2's button, until clearAnimation. */
	public void setFlickerAnimation(ImageView iv) {
		// Fades from opaque to clear over 500 ms and back again without end, which is one full
		// blink per second.
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		iv.startAnimation(animation);
	}
}
