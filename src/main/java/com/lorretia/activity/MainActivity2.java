package com.lorretia.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapsInitializer;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lorretia.dialog.BluetoothDialog;
import com.lorretia.entity.Bluetooth;
import com.lorretia.entity.TipHelp;
import com.lorretia.helper.GpsDB;
import com.lorretia.method.BluetoothSQLiteClass;
import com.lorretia.sdk.BluetoothClass;
import com.lorretia.sdk.Feedback;
import com.lorretia.util.FlashlightHelper;
import com.lorretia.util.NetWorkUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to the sliding menu's open and close events, Bluetooth connection and feedback
 * callbacks, clicks on its own buttons, the fragment's close callback and address reports from the
 * map fragment; all of these land on this one instance.
 */
public class MainActivity2 extends SlidingFragmentActivity implements
		SlidingMenu.OnOpenListener, SlidingMenu.OnCloseListener, Feedback.Feedbackible, View.OnClickListener,
		BluetoothClass.BluetoothConnectible, BluetoothFragment.onCloseBluetoothFragment, GoogleMapFragment.LostAddress {

	/**
	 * Returns the instance stored by onCreate, so it is null until the first onCreate has run and
	 * otherwise points at the most recently created screen.
	 */
	public static MainActivity2 getInstance() {
		return mainActivity;
	}

	/**
	 * Preferences file "setting", opened in initData; every flag in it is a string compared with
	 * "true" or "false", so a missing key falls back to the default given at each read.
	 */
	private SharedPreferences sp;

	public Button bt_camera;
	public TextView tv_state;
	public TextView tv_rssi;
	NotificationManager barmanager;
	public TextView tv_dis;
	public ImageView iv_electricity;
	public LinearLayout ll_connecting_device;
	public LinearLayout ll_add_device;
	public LinearLayout ll_main;
	public Button bt_back;
	public Button bt_continue;
	public Button bt_back1;
	public Button bt_map;
	public Button bt_setting;
	public Button bt_menu;
	Display display;
	BluetoothDialog bluetoothDialog;
	public Animation animation;
	BluetoothFragment2 bluetoothFragment2;
	public Button bt_tubiao;
	public BluetoothClass bluetoothClass;
	BluetoothSQLiteClass bluetoothSQLiteClass;
	public MyApplication application;
	public FlashlightHelper flash;
	/**
	 * Set in onCreate and used as the Context for vibration, Wi-Fi lookups and toasts from
	 * callbacks that do not carry their own.
	 */
	private static MainActivity2 mainActivity;
	/**
	 * Folder holding one picture per device, named by the device's MAC address plus ".jpg";
	 * onResume and the connect handler load the current device's picture from here into iv_toux.
	 */
	static File fileFolder = new File(Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/DCIM/toux/");
	Feedback feedback;
	private BluetoothDevice connectDevice;
	Dialog dialog;
	private Dialog progressDialog;
	private String lost_address;
	private BluetoothDevice lost_device;

	/**
	 * Shows the one shared loading dialog with text from a string resource; the Dialog is created
	 * once and reused, but its content view is set again on each call so the message view is
	 * always found.
	 */
	public void buildProgressDialog(int id) {
		if (progressDialog == null) {
			progressDialog = new Dialog(this, R.style.progress_dialog);
		}
		progressDialog.setContentView(R.layout.dialog_my);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText(getString(id));
		progressDialog.show();

	}

	/**
	 * Same as the resource-id version but takes the text directly and also stops a tap outside the
	 * dialog from dismissing it, while the back key still cancels it.
	 */
	public void buildProgressDialog(String content) {
		if (progressDialog == null) {
			progressDialog = new Dialog(this, R.style.progress_dialog);
		}
		progressDialog.setContentView(R.layout.dialog_my);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText(content);
		progressDialog.show();
	}

	/**
	 * Does nothing when no loading dialog was ever built; otherwise dismisses it, which is also
	 * done on connection, on battery replies and on hander messages -1 and -2.
	 */
	public void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Turns the torch on or off through the camera2 service on API 21 and up; on older versions
	 * nothing happens. Every camera that reports a flash and faces back gets the same setting, and
	 * a CameraAccessException is only printed.
	 */
	@SuppressLint("NewApi")
	public void changeFlashLight(boolean openOrClose) {
		try {
			if (Build.VERSION.SDK_INT >= 21) {
				// 获取CameraManager
				CameraManager mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
				// 获取当前手机所有摄像头设备ID
				String[] ids = mCameraManager.getCameraIdList();
				for (String id : ids) {
					CameraCharacteristics c = mCameraManager.getCameraCharacteristics(id);
					// 查询该摄像头组件是否包含闪光灯
					Boolean flashAvailable = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
					Integer lensFacing = c.get(CameraCharacteristics.LENS_FACING);
					// Both characteristics may be null on some devices, so each is checked before
					// unboxing to avoid a NullPointerException.
					if (flashAvailable != null && flashAvailable && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
						// 打开或关闭手电筒
						mCameraManager.setTorchMode(id, openOrClose);
					}
				}
			}
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runtime permissions asked for in onResume until a denial clears isNeedCheck; only those not
	 * yet granted are requested.
	 */
	protected String[] needPermissions = { "android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.READ_PHONE_STATE",
			"android.permission.CAMERA", "android.permission.RECORD_AUDIO" };

	/**
	 * Cleared when the answer to request code 1 holds any denial, so later resumes stop asking
	 * again for the rest of this activity's life.
	 */
	private boolean isNeedCheck = true;
	/**
	 * Handles delayed alarm messages by code: -1 only dismisses the loading dialog, 10 to 14 raise
	 * the loss alarm for rows 0 to 4, 0 to 4 clear it for the same rows, and -2 also dismisses the
	 * dialog. Created in a field initializer, it runs on the main thread's looper.
	 */
	public Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TAG_TIMEOUT:
				cancelProgressDialog();
				break;
			// Arrives 5 s after row 0 loses its connection unless a reconnect removed it first.
			// Nothing happens unless set_connected is "true". Vibration and torch start only when
			// no other row is already alarming, and when sb_jinyin is "true" only if the phone is
			// not on the saved Wi-Fi; the sound follows set_open separately.
			case 10:
				Log.e("aaa", sp.getString("set_open", "true"));
				if (sp.getString("set_connected", "true").equals("true")) {

					String save_wifi_name = sp.getString("wifi_name", "");
					// Returns "" when the phone is not on Wi-Fi, and isSame treats an empty name
					// as a mismatch, so leaving Wi-Fi counts as being away from the saved network.
					String current_wifi_name = MainActivity2.currentWifi(mainActivity);
					if (sp.getString("sb_jinyin", "false").equals("true")) {
						if (!isSame(save_wifi_name, current_wifi_name)) {
							if (!bluetoothFragment2.isAlarm()) {
								if (sp.getString("set_vibrate", "false").equals("true")) {
									// Four durations of 500 ms each, handed to TipHelp.Vibrate
									// with 0 as its third argument.
									long[] pattern = { 500, 500, 500, 500 };
									TipHelp.Vibrate(mainActivity, pattern, 0);
								}

								if (sp.getString("set_light", "false").equals("true")) {
									// On API 23 and up the torch is used only when
									// NetWorkUtil.flashisOpen allows it; older versions skip that
									// check.
									if (Build.VERSION.SDK_INT >= 23) {
										if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
											// Removing both runnables before posting them keeps a
											// repeated trigger from starting a second pair of
											// blink loops beside the first.
											handler.removeCallbacks(startThread);
											handler.removeCallbacks(closeThread);
											handler.post(startThread);
											handler.post(closeThread);
										}
									} else {
										handler.removeCallbacks(startThread);
										handler.removeCallbacks(closeThread);
										handler.post(startThread);
										handler.post(closeThread);
									}
								}
							}
						}
					} else {
						if (!bluetoothFragment2.isAlarm()) {
							if (sp.getString("set_vibrate", "false").equals("true")) {
								long[] pattern = { 500, 500, 500, 500 };
								TipHelp.Vibrate(mainActivity, pattern, 0);
							}
							if (sp.getString("set_light", "false").equals(
									"true")) {
								if (Build.VERSION.SDK_INT >= 23) {
									if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
										handler.removeCallbacks(startThread);
										handler.removeCallbacks(closeThread);
										handler.post(startThread);
										handler.post(closeThread);
									}
								} else {
									handler.removeCallbacks(startThread);
									handler.removeCallbacks(closeThread);
									handler.post(startThread);
									handler.post(closeThread);
								}
							}
						}
					}

					// The sound is the asset named by the "name" preference (alarm_fire.mp3 by
					// default), looped on row 0's own player; with sb_jinyin "true" it plays only
					// off the saved Wi-Fi.
					if (sp.getString("set_open", "true").equals("true")) {
						if (sp.getString("sb_jinyin", "false").equals("false")) {
							playMusic(bluetoothFragment2.preserveAdapter
									.getList_MediaPlayers().get(0), sp
									.getString("name", "alarm_fire.mp3"), true);
							// Marks row 0 with alarm status 3, which makes the camera button
							// refuse to open until the alarm is cleared.
							bluetoothFragment2.preserveAdapter.setAm(3, 0);
						} else {
							if (!isSame(save_wifi_name, current_wifi_name)) {
								playMusic(bluetoothFragment2.preserveAdapter
										.getList_MediaPlayers().get(0), sp
										.getString("name", "alarm_fire.mp3"),
										true);
								bluetoothFragment2.preserveAdapter.setAm(3, 0);
							}
						}
					}

				}
				break;
			// Same steps as code 10 but for row 1, using its MediaPlayer and alarm status.
			case 11:
				if (sp.getString("set_connected", "true").equals("true")) {

					String save_wifi_name = sp.getString("wifi_name", "");
					String current_wifi_name = MainActivity2.currentWifi(mainActivity);
					if (sp.getString("sb_jinyin", "false").equals("true")) {
						if (!isSame(save_wifi_name, current_wifi_name)) {
							if (!bluetoothFragment2.isAlarm()) {
								if (sp.getString("set_vibrate", "false").equals("true")) {
									long[] pattern = { 500, 500, 500, 500 };
									TipHelp.Vibrate(mainActivity, pattern, 0);
								}

								if (sp.getString("set_light", "false").equals("true")) {
									if (Build.VERSION.SDK_INT >= 23) {
										if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
											handler.removeCallbacks(startThread);
											handler.removeCallbacks(closeThread);
											handler.post(startThread);
											handler.post(closeThread);
										}
									} else {
										handler.removeCallbacks(startThread);
										handler.removeCallbacks(closeThread);
										handler.post(startThread);
										handler.post(closeThread);
									}
								}
							}
						}
					} else {
						if (!bluetoothFragment2.isAlarm()) {
							if (sp.getString("set_vibrate", "false").equals("true")) {
								long[] pattern = { 500, 500, 500, 500 };
								TipHelp.Vibrate(mainActivity, pattern, 0);
							}
							if (sp.getString("set_light", "false").equals("true")) {
								if (Build.VERSION.SDK_INT >= 23) {
									if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
										handler.removeCallbacks(startThread);
										handler.removeCallbacks(closeThread);
										handler.post(startThread);
										handler.post(closeThread);
									}
								} else {
									handler.removeCallbacks(startThread);
									handler.removeCallbacks(closeThread);
									handler.post(startThread);
									handler.post(closeThread);
								}
							}
						}
					}
					if (sp.getString("set_open", "true").equals("true")) {
						if (sp.getString("sb_jinyin", "false").equals("false")) {
							playMusic(bluetoothFragment2.preserveAdapter
									.getList_MediaPlayers().get(1), sp
									.getString("name", "alarm_fire.mp3"), true);
							bluetoothFragment2.preserveAdapter.setAm(3, 1);
						} else {
							if (!isSame(save_wifi_name, current_wifi_name)) {
								playMusic(bluetoothFragment2.preserveAdapter
										.getList_MediaPlayers().get(1), sp
										.getString("name", "alarm_fire.mp3"),
										true);
								bluetoothFragment2.preserveAdapter.setAm(3, 1);
							}
						}
					}

				}
				break;
			// Same steps as code 10 for row 2.
			case 12:
				if (sp.getString("set_connected", "true").equals("true")) {

					String save_wifi_name = sp.getString("wifi_name", "");
					String current_wifi_name = MainActivity2.currentWifi(mainActivity);
					if (sp.getString("sb_jinyin", "false").equals("true")) {
						if (!isSame(save_wifi_name, current_wifi_name)) {
							if (!bluetoothFragment2.isAlarm()) {
								if (sp.getString("set_vibrate", "false").equals("true")) {
									long[] pattern = { 500, 500, 500, 500 };
									TipHelp.Vibrate(mainActivity, pattern, 0);
								}

								if (sp.getString("set_light", "false").equals("true")) {
									if (Build.VERSION.SDK_INT >= 23) {
										if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
											handler.removeCallbacks(startThread);
											handler.removeCallbacks(closeThread);
											handler.post(startThread);
											handler.post(closeThread);
										}
									} else {
										handler.removeCallbacks(startThread);
										handler.removeCallbacks(closeThread);
										handler.post(startThread);
										handler.post(closeThread);
									}
								}
							}
						}
					} else {
						if (!bluetoothFragment2.isAlarm()) {
							if (sp.getString("set_vibrate", "false").equals("true")) {
								long[] pattern = { 500, 500, 500, 500 };
								TipHelp.Vibrate(mainActivity, pattern, 0);
							}
							if (sp.getString("set_light", "false").equals("true")) {
								if (Build.VERSION.SDK_INT >= 23) {
									if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
										handler.removeCallbacks(startThread);
										handler.removeCallbacks(closeThread);
										handler.post(startThread);
										handler.post(closeThread);
									}
								} else {
									handler.removeCallbacks(startThread);
									handler.removeCallbacks(closeThread);
									handler.post(startThread);
									handler.post(closeThread);
								}
							}
						}
					}
					if (sp.getString("set_open", "true").equals("true")) {
						if (sp.getString("sb_jinyin", "false").equals("false")) {
							playMusic(bluetoothFragment2.preserveAdapter
									.getList_MediaPlayers().get(2), sp
									.getString("name", "alarm_fire.mp3"), true);
							bluetoothFragment2.preserveAdapter.setAm(3, 2);
						} else {
							if (!isSame(save_wifi_name, current_wifi_name)) {
								playMusic(bluetoothFragment2.preserveAdapter
										.getList_MediaPlayers().get(2), sp
										.getString("name", "alarm_fire.mp3"),
										true);
								bluetoothFragment2.preserveAdapter.setAm(3, 2);
							}
						}
					}
				}
				break;
			// Same steps as code 10 for row 3.
			case 13:
				if (sp.getString("set_connected", "true").equals("true")) {

					String save_wifi_name = sp.getString("wifi_name", "");
					String current_wifi_name = MainActivity2.currentWifi(mainActivity);
					if (sp.getString("sb_jinyin", "false").equals("true")) {
						if (!isSame(save_wifi_name, current_wifi_name)) {
							if (!bluetoothFragment2.isAlarm()) {
								if (sp.getString("set_vibrate", "false").equals("true")) {
									long[] pattern = { 500, 500, 500, 500 };
									TipHelp.Vibrate(mainActivity, pattern, 0);
								}
								if (sp.getString("set_light", "false").equals("true")) {
									if (Build.VERSION.SDK_INT >= 23) {
										if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
											handler.removeCallbacks(startThread);
											handler.removeCallbacks(closeThread);
											handler.post(startThread);
											handler.post(closeThread);
										}
									} else {
										handler.removeCallbacks(startThread);
										handler.removeCallbacks(closeThread);
										handler.post(startThread);
										handler.post(closeThread);
									}
								}
							}
						}
					} else {
						if (!bluetoothFragment2.isAlarm()) {
							if (sp.getString("set_vibrate", "false").equals("true")) {
								long[] pattern = { 500, 500, 500, 500 };
								TipHelp.Vibrate(mainActivity, pattern, 0);
							}
							if (sp.getString("set_light", "false").equals("true")) {
								if (Build.VERSION.SDK_INT >= 23) {
									if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
										handler.removeCallbacks(startThread);
										handler.removeCallbacks(closeThread);
										handler.post(startThread);
										handler.post(closeThread);
									}
								} else {
									handler.removeCallbacks(startThread);
									handler.removeCallbacks(closeThread);
									handler.post(startThread);
									handler.post(closeThread);
								}
							}
						}
					}
					if (sp.getString("set_open", "true").equals("true")) {
						if (sp.getString("sb_jinyin", "false").equals("false")) {
							playMusic(bluetoothFragment2.preserveAdapter
									.getList_MediaPlayers().get(3), sp
									.getString("name", "alarm_fire.mp3"), true);
							bluetoothFragment2.preserveAdapter.setAm(3, 3);
						} else {
							if (!isSame(save_wifi_name, current_wifi_name)) {
								playMusic(bluetoothFragment2.preserveAdapter
										.getList_MediaPlayers().get(3), sp
										.getString("name", "alarm_fire.mp3"),
										true);
								bluetoothFragment2.preserveAdapter.setAm(3, 3);
							}
						}
					}

				}
				break;
			// Same steps as code 10 for row 4; rows past 4 never get a raise message.
			case 14:
				if (sp.getString("set_connected", "true").equals("true")) {

					String save_wifi_name = sp.getString("wifi_name", "");
					String current_wifi_name = MainActivity2.currentWifi(mainActivity);
					if (sp.getString("sb_jinyin", "false").equals("true")) {
						if (!isSame(save_wifi_name, current_wifi_name)) {
							if (!bluetoothFragment2.isAlarm()) {
								if (sp.getString("set_vibrate", "false").equals("true")) {
									long[] pattern = { 500, 500, 500, 500 };
									TipHelp.Vibrate(mainActivity, pattern, 0);
								}

								if (sp.getString("set_light", "false").equals("true")) {
									if (Build.VERSION.SDK_INT >= 23) {
										if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
											handler.removeCallbacks(startThread);
											handler.removeCallbacks(closeThread);
											handler.post(startThread);
											handler.post(closeThread);
										}
									} else {
										handler.removeCallbacks(startThread);
										handler.removeCallbacks(closeThread);
										handler.post(startThread);
										handler.post(closeThread);
									}
								}

							}
						}
					} else {
						if (!bluetoothFragment2.isAlarm()) {
							if (sp.getString("set_vibrate", "false").equals("true")) {
								long[] pattern = { 500, 500, 500, 500 };
								TipHelp.Vibrate(mainActivity, pattern, 0);
							}
							if (sp.getString("set_light", "false").equals("true")) {
								if (Build.VERSION.SDK_INT >= 23) {
									if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
										handler.removeCallbacks(startThread);
										handler.removeCallbacks(closeThread);
										handler.post(startThread);
										handler.post(closeThread);
									}
								} else {
									handler.removeCallbacks(startThread);
									handler.removeCallbacks(closeThread);
									handler.post(startThread);
									handler.post(closeThread);
								}
							}
						}
					}

					if (sp.getString("set_open", "true").equals("true")) {
						if (sp.getString("sb_jinyin", "false").equals("false")) {
							playMusic(bluetoothFragment2.preserveAdapter
									.getList_MediaPlayers().get(4), sp
									.getString("name", "alarm_fire.mp3"), true);
							bluetoothFragment2.preserveAdapter.setAm(3, 4);
						} else {
							if (!isSame(save_wifi_name, current_wifi_name)) {
								playMusic(bluetoothFragment2.preserveAdapter
										.getList_MediaPlayers().get(4), sp
										.getString("name", "alarm_fire.mp3"),
										true);
								bluetoothFragment2.preserveAdapter.setAm(3, 4);
							}
						}
					}
				}
				break;

			case -2:
				cancelProgressDialog();
				// falls through: also stops the alarm of device 0
			case 0:
				// Arrives 35 s after row 0 loses its connection: resets its status to 0 and stops
				// its player. Vibration and torch belong to all rows together, so they stop only
				// when isAlarm reports that no row is still alarming.
				bluetoothFragment2.preserveAdapter.setAm(0, 0);
				bluetoothFragment2.preserveAdapter.stopMediaPlayer(0);
				if (!bluetoothFragment2.isAlarm()) {
					TipHelp.stop();

					if (sp.getString("set_light", "false").equals("true")) {
						if (Build.VERSION.SDK_INT >= 23) {
							if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
								handler.removeCallbacks(startThread);
								handler.removeCallbacks(closeThread);
								// flashclose turns the torch off, opening the camera first if
								// needed; the camera is then stopped, released and cleared so the
								// next opensg opens it again.
								flashclose();
								mCamera.stopPreview();
								mCamera.release();
								mCamera = null;
							}
						} else {
							handler.removeCallbacks(startThread);
							handler.removeCallbacks(closeThread);
							flashclose();
							mCamera.stopPreview();
							mCamera.release();
							mCamera = null;

						}
					}
				}
				break;
			// Clears row 1 the same way as code 0 clears row 0; here vibration stops after the
			// torch instead of before.
			case 1:
				bluetoothFragment2.preserveAdapter.setAm(0, 1);
				bluetoothFragment2.preserveAdapter.stopMediaPlayer(1);
				if (!bluetoothFragment2.isAlarm()) {

					if (sp.getString("set_light", "false").equals("true")) {
						if (Build.VERSION.SDK_INT >= 23) {
							if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
								handler.removeCallbacks(startThread);
								handler.removeCallbacks(closeThread);
								flashclose();
								mCamera.stopPreview();
								mCamera.release();
								mCamera = null;
							}
						} else {
							handler.removeCallbacks(startThread);
							handler.removeCallbacks(closeThread);
							flashclose();
							mCamera.stopPreview();
							mCamera.release();
							mCamera = null;

						}

					}
					TipHelp.stop();
				}

				break;
			// Clears row 2 the same way as code 0.
			case 2:
				bluetoothFragment2.preserveAdapter.setAm(0, 2);
				bluetoothFragment2.preserveAdapter.stopMediaPlayer(2);
				if (!bluetoothFragment2.isAlarm()) {
					TipHelp.stop();
					if (sp.getString("set_light", "false").equals("true")) {
						if (Build.VERSION.SDK_INT >= 23) {
							if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
								handler.removeCallbacks(startThread);
								handler.removeCallbacks(closeThread);
								flashclose();
								mCamera.stopPreview();
								mCamera.release();
								mCamera = null;
							}
						} else {
							handler.removeCallbacks(startThread);
							handler.removeCallbacks(closeThread);
							flashclose();
							mCamera.stopPreview();
							mCamera.release();
							mCamera = null;

						}
					}
				}

				break;
			// Clears row 3 the same way as code 0.
			case 3:
				bluetoothFragment2.preserveAdapter.setAm(0, 3);
				bluetoothFragment2.preserveAdapter.stopMediaPlayer(3);
				if (!bluetoothFragment2.isAlarm()) {
					TipHelp.stop();
					if (sp.getString("set_light", "false").equals("true")) {
						if (Build.VERSION.SDK_INT >= 23) {
							if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
								handler.removeCallbacks(startThread);
								handler.removeCallbacks(closeThread);
								flashclose();
								mCamera.stopPreview();
								mCamera.release();
								mCamera = null;
							}
						} else {
							handler.removeCallbacks(startThread);
							handler.removeCallbacks(closeThread);
							flashclose();
							mCamera.stopPreview();
							mCamera.release();
							mCamera = null;
						}
					}
				}

				break;
			// Clears row 4 the same way as code 0.
			case 4:
				bluetoothFragment2.preserveAdapter.setAm(0, 4);
				bluetoothFragment2.preserveAdapter.stopMediaPlayer(4);
				if (!bluetoothFragment2.isAlarm()) {
					TipHelp.stop();
					if (sp.getString("set_light", "false").equals("true")) {
						if (Build.VERSION.SDK_INT >= 23) {
							if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
								handler.removeCallbacks(startThread);
								handler.removeCallbacks(closeThread);
								flashclose();
								mCamera.stopPreview();
								mCamera.release();
								mCamera = null;
							}
						} else {
							handler.removeCallbacks(startThread);
							handler.removeCallbacks(closeThread);
							flashclose();
							mCamera.stopPreview();
							mCamera.release();
							mCamera = null;
						}
					}
				}
				break;
			}
		}
	};
	private Camera camera;
	public List<Integer> rssi_list = new ArrayList<Integer>();
	int i = 0;
	int rssi = 0;
	int abc = 0;
	int bcd = 0;
	/**
	 * num counts consecutive readings that set off the range alarm in getrssi and bb counts
	 * readings that did not; each resets the other.
	 */
	int num = 0;
	int bb = 0;
	boolean otherrun = false;

	/**
	 * Turns the torch on with the old Camera API: opens the camera once and keeps it in mCamera,
	 * then for the flash feature in the system feature list sets torch mode and starts preview. On
	 * API 23 and up nothing happens unless NetWorkUtil.flashisOpen allows it.
	 */
	public void opensg() {
		Log.e("opensg", "opensg");
		if (Build.VERSION.SDK_INT >= 23) {
			if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
				if (mCamera == null) {
					mCamera = Camera.open();
				}
				android.content.pm.PackageManager pm = getPackageManager();
				android.content.pm.FeatureInfo[] features = pm
						.getSystemAvailableFeatures();
				for (FeatureInfo f : features) {
					if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
						Camera.Parameters parameters = mCamera.getParameters();
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						mCamera.setParameters(parameters);
						mCamera.startPreview();
					}
				}
			}

		} else {
			if (mCamera == null) {
				mCamera = Camera.open();
			}
			android.content.pm.PackageManager pm = getPackageManager();
			android.content.pm.FeatureInfo[] features = pm
					.getSystemAvailableFeatures();
			for (FeatureInfo f : features) {
				if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
					Camera.Parameters parameters = mCamera.getParameters();
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					mCamera.setParameters(parameters);
					mCamera.startPreview();

				}
			}

		}

	}

	/**
	 * Sets flash mode off through the shared parameters field without stopping preview or
	 * releasing the camera; the alarm-stop paths do both right after calling it.
	 */
	public void flashclose() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
				if (mCamera == null) {
					mCamera = Camera.open();
				}
				parameters = mCamera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);
			}
		} else {
			if (mCamera == null) {
				mCamera = Camera.open();
			}
			parameters = mCamera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(parameters);
		}

	}

	/**
	 * Same effect as flashclose but with local parameters; the blink runnables call this on every
	 * cycle.
	 */
	public void closesg() {
		Log.e("closesg", "closesg");
		if (Build.VERSION.SDK_INT >= 23) {
			if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
				if (mCamera == null) {
					mCamera = Camera.open();
				}
				Camera.Parameters p = mCamera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(p);
			}
		} else {
			if (mCamera == null) {
				mCamera = Camera.open();
			}
			Camera.Parameters p = mCamera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(p);
		}

	}

	/**
	 * Sends a message as SMS, split by SmsManager into parts that each fit one SMS; every part
	 * goes to the same number with the same sent and delivery intents.
	 */
	public void sendSMS(String phoneNumber, String message,
			PendingIntent sentIntent, PendingIntent deliveryIntent) {
		SmsManager smsManager = SmsManager.getDefault();
		List<String> divideContents = smsManager.divideMessage(message);
		for (String text : divideContents) {
			smsManager.sendTextMessage(phoneNumber, null, text, sentIntent,
					deliveryIntent);
		}
	}

	/**
	 * Opens the user's SMS app with the number and text filled in; numbers that fail
	 * PhoneNumberUtils.isGlobalPhoneNumber are dropped and nothing opens.
	 */
	public void doSendSMSTo(String phoneNumber, String message) {
		if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
					+ phoneNumber));
			intent.putExtra("sms_body", message);
			startActivity(intent);
		}
	}

	PendingIntent sentPI;
	Intent sentIntent;
	PendingIntent deliverPI;

	/**
	 * The receiver registered here is unregistered in onDestroy. display must be set before
	 * initSlidingMenu, which sizes the menu from it, and initData comes last because it attaches
	 * this activity to BluetoothClass and Feedback, whose callbacks need the views and fragment
	 * already built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("MainActivity---onCreate");
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.main);
		registerReceiver(receiver, getFilter());
		mainActivity = this;
		WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
		display = m.getDefaultDisplay();

		// 设置滑动菜单的属性值
		initSlidingMenu();
		initView();
		initData();
	}

	/**
	 * Only connectivity changes are listened for; the receiver then works out Wi-Fi and mobile
	 * state itself.
	 */
	private IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		return filter;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The menu holds BluetoothFragment2 and is 80% of the screen width, so a 1080 px wide display
	 * gives an 864 px menu. toggle opens the menu at start, so the device list is the first thing
	 * shown.
	 */
	private void initSlidingMenu() {
		// 1. 设置侧滑菜单的显示模式
		// SlidingMenu.LEFT : 只有左侧菜单
		// SlidingMenu.RIGHT : 只有右侧菜单
		// SlidingMenu.LEFT_RIGHT : 左右都有菜单
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		// 2. 设置触摸屏幕的模式 TOUCHMODE_FULLSCREEN： 全屏幕触摸的时候稀疏SlindingMenu显示TOUCHMODE_MARGIN：
		// 只有在边界的时候才会触发SlindingMenu显示
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// 3. 设置侧滑菜单的宽度
		getSlidingMenu().setBehindWidth((int) (display.getWidth() * 0.8));
		// 设置之后直接显示侧滑菜单
		getSlidingMenu().toggle();
		// Every later use of bluetoothFragment2 and its preserveAdapter depends on this line
		// running before any callback or message arrives.
		bluetoothFragment2 = new BluetoothFragment2();
		// 4. 给menu绑定xml
		setBehindContentView(R.layout.bluetooth);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.bluetooth1, bluetoothFragment2).commit();
		getSlidingMenu().setOnOpenListener(this);
		getSlidingMenu().setOnCloseListener(this);

	}

	public ImageView iv_toux;

	/**
	 * Binds the three panels ll_main, ll_add_device and ll_connecting_device; only one is visible
	 * at a time, and both back buttons return to the main panel with the menu open and full-screen
	 * swiping on again.
	 */
	private void initView() {
		tv_dis = (TextView) findViewById(R.id.tv_dis);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_rssi = (TextView) findViewById(R.id.tv_rssi);
		iv_electricity = (ImageView) findViewById(R.id.iv_electricity);
		bt_menu = (Button) findViewById(R.id.bt_menu);
		bt_setting = (Button) findViewById(R.id.bt_setting);
		bt_camera = (Button) findViewById(R.id.bt_camera);
		bt_map = (Button) findViewById(R.id.bt_map);
		bt_tubiao = (Button) findViewById(R.id.bt_tubiao);
		iv_toux = (ImageView) findViewById(R.id.iv_toux);
		bt_menu.setOnClickListener(this);
		bt_setting.setOnClickListener(this);
		bt_camera.setOnClickListener(this);
		bt_map.setOnClickListener(this);
		bt_tubiao.setOnClickListener(this);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ll_add_device = (LinearLayout) findViewById(R.id.ll_add_device);
		ll_connecting_device = (LinearLayout) findViewById(R.id.ll_connecting_device);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_add_device.setVisibility(View.GONE);
				ll_main.setVisibility(View.VISIBLE);
				getSlidingMenu().showMenu();
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			}
		});
		bt_continue = (Button) findViewById(R.id.bt_continue);
		bt_continue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the add page for the connecting page and starts connecting to the device
				// picked in the fragment; the connect callback hides this page again when the
				// fragment's isPrees flag is set.
				ll_add_device.setVisibility(View.GONE);
				ll_connecting_device.setVisibility(View.VISIBLE);
				// Slides the connecting page in from one full parent width to the right to its
				// place over 300 ms.
				Animation myAnimation_Translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
				myAnimation_Translate.setDuration(300);
				myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(MainActivity2.this, android.R.anim.accelerate_decelerate_interpolator));

				ll_connecting_device.startAnimation(myAnimation_Translate);
				bluetoothClass.connectBluetooth(bluetoothFragment2.connect_device);
			}
		});
		bt_back1 = (Button) findViewById(R.id.bt_back1);
		bt_back1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_connecting_device.setVisibility(View.GONE);
				ll_main.setVisibility(View.VISIBLE);
				getSlidingMenu().showMenu();
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			}
		});

	}

	/**
	 * Plays an asset file on the given player, looping when isRepte is true. Reset then prepare
	 * run synchronously on the calling thread; any exception, such as a missing asset, is
	 * swallowed, so that sound is then not heard.
	 */
	public void playMusic(MediaPlayer mediaPlayer, String pat,
			boolean isRepte) {
		try {
			// Reset returns a player that is playing or already prepared to its idle state, the
			// only state in which setDataSource is accepted.
			mediaPlayer.reset();// 重置为初始状态
			AssetFileDescriptor afd = getAssets().openFd(pat);
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			// The asset descriptor is closed once setDataSource has taken its offset and length.
			afd.close();
			mediaPlayer.prepare();
			if (isRepte) {
				mediaPlayer.setLooping(true);
			} else {
				mediaPlayer.setLooping(false);
			}
			mediaPlayer.start();

		} catch (Exception e) {

		}

	}

	/**
	 * Opens the preferences before anything reads them, then registers this activity as the
	 * connection listener on BluetoothClass and as the listener on the Feedback singleton; from
	 * here on the device callbacks in this class can fire.
	 */
	private void initData() {
		sp = getSharedPreferences("setting", MODE_PRIVATE);
		bluetoothDialog = new BluetoothDialog(this);
		application = MyApplication.getInstance();
		bluetoothSQLiteClass = new BluetoothSQLiteClass(this);
		// 初始化、蓝牙开启监听
		bluetoothClass = BluetoothClass.Initialize(this);
		// 设置蓝牙连接接口
		bluetoothClass.setBluetoothConnectible(this);

		// 初始化反馈接口
		feedback = Feedback.getInstance();
		// 设置反馈接口
		feedback.setFeedbackible(this);
		if (bluetoothClass.isBluetoothOpen()) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
				}
			}, 100);
		}
	}

	@Override
	protected void onStart() {
		System.out.println("MainActivity---onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		System.out.println("MainActivity---onRestart");
		super.onRestart();
	}

	/**
	 * 判断所有的权限是否都有
	 *
	 * @param grantResults 权限标志
	 * @return 所有的权限是否都有
	 */
	private boolean verifyPermissions(int[] grantResults) {
		// 检查所有权限是否均得到允许
		for (int result : grantResults) {
			// 如果有任何权限没允许，返回
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		// 否则返回true
		return true;
	}

	/**
	 * 请求权限结果回调
	 *
	 * @param requestCode  请求码
	 * @param permissions  请求的权限列表
	 * @param grantResults 权限结果
	 */
	@Override
	@SuppressLint({"Override", "NewApi"})
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the result of request code 1 from checkPermissions counts here; the camera (77) and
		// storage (99) requests from onClick are not handled.
		if (requestCode == 1) {
			if (!verifyPermissions(grantResults)) {
				isNeedCheck = false;
			}
		}
	}

	/**
	 * Offered when a permission is denied and no rationale is due; Settings opens this app's
	 * details page, and Cancel just closes the dialog.
	 */
	private void AskForPermission(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Need Permission!");
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.parse("package:" + getPackageName());
				intent.setData(uri);
				startActivity(intent);
			}
		});
		builder.create().show();
	}

	/**
	 * Requests only the permissions found by findDeniedPermissions, under request code 1; an empty
	 * list sends no request.
	 */
	private void checkPermissions(String... permissions) {
		List<String> needRequestPermissonList = findDeniedPermissions(permissions);
		if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
			ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), 1);
		}
	}

	/**
	 * Lists a permission when it is not granted, or when the system says a rationale should be
	 * shown for it.
	 */
	private List<String> findDeniedPermissions(String[] permissions) {
		List<String> needRequestPermissonList = new ArrayList<String>();
		for (String perm : permissions) {
			if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
				needRequestPermissonList.add(perm);
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
				needRequestPermissonList.add(perm);
			}
		}
		return needRequestPermissonList;
	}

	/**
	 * False both on hardware with no Bluetooth adapter and when the adapter is off.
	 */
	public boolean isOpenBluetooth() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean result;
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	private LocationManager manager;

	/**
	 * On API 26 and up the wake lock taken in onPause is released first. The current device's
	 * picture is reloaded, location updates start unless the map is "gaode", permissions are
	 * checked, and an enable-Bluetooth request is raised on every resume while the adapter is off.
	 */
	@Override
	protected void onResume() {
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			releaseWakeLock();
		}
		// Without a current device the picture is left as it was.
		BluetoothDevice current_device = bluetoothClass.getDevice();
		if (current_device != null) {
			Bluetooth bluetooth = bluetoothSQLiteClass.SelectBluetooth(bluetoothClass.getDevice().getAddress());
			if (bluetooth == null) {
				iv_toux.setImageResource(R.drawable.defult);
			} else {
				// Example: a device with address 00:11:22:33:44:55 uses the file
				// 00:11:22:33:44:55.jpg in fileFolder.
				File jpgFile = new File(fileFolder, bluetooth.getAddress() + ".jpg");
				Log.e("bluetooth", bluetooth.getAddress() + "---" + jpgFile.exists());
				if (jpgFile.exists()) {
					File file = new File(jpgFile.getPath());
					Uri uri = Uri.fromFile(file);
					Bitmap bitmap;
					try {
						// The picture is decoded, its rotation is read from the file and it is
						// turned upright before display; any failure is printed and the previous
						// image stays.
						bitmap = bluetoothFragment2.getBitmapFormUri(this, uri);
						int degree = bluetoothFragment2.readPictureDegree(jpgFile.getPath());

						iv_toux.setImageBitmap(bluetoothFragment2.rotaingImageView(degree, bitmap));
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				} else {
					iv_toux.setImageResource(R.drawable.defult);
				}
			}
		}
		if (!sp.getString("map", "google").equals("gaode")) {
			// Location updates are registered once per activity, from the network provider, at
			// most every 1000 ms or 5 m. A failed request, such as one made before the location
			// permission is granted, clears manager so that a later resume tries again.
			if (manager == null) {
				manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				try {

					manager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 1000, 5,
							new LocationListener() {

								@Override
								public void onStatusChanged(String provider,
										int status, Bundle extras) {

								}

								@Override
								public void onProviderEnabled(String provider) {

								}

								@Override
								public void onProviderDisabled(String provider) {

								}

								// Stores the newest fix in latitude and longitude, which the loss
								// handler saves to preferences and geocodes; getLostAddress from
								// the map fragment writes the same fields.
								@Override
								public void onLocationChanged(Location location) {
									// location為當前取得到的位置資訊
									latitude = location.getLatitude();
									longitude = location.getLongitude();
									Log.e("MainActivity_onLocationChanged", ""
											+ latitude + "--" + longitude);
								}
							});

				} catch (Exception e) {
					manager = null;
				}
			}

		}

		System.out.println("MainActivity---onResume" + android.os.Build.VERSION.SDK_INT);
		if (isNeedCheck) {
			checkPermissions(needPermissions);
		}
		// Uses request code 1 like the permission request, but its answer comes back through a
		// different callback.
		if (!isOpenBluetooth()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1);
		}
		super.onResume();
	}

	/**
	 * True only when the active network is Wi-Fi; any Wi-Fi counts, not just the saved one.
	 */
	private static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * True only when both names are non-empty and equal, so "Home" and "Home" match while two
	 * empty names do not; being off Wi-Fi therefore never counts as the saved network.
	 */
	public static boolean isSame(String save_wifi, String current_wifi) {
		boolean result = false;
		if (TextUtils.isEmpty(save_wifi) || TextUtils.isEmpty(current_wifi)) {
			result = false;
		}
		if (!TextUtils.isEmpty(save_wifi) && !TextUtils.isEmpty(current_wifi)) {
			if (current_wifi.equals(save_wifi)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns the connected SSID without its surrounding quotes, so "\"Home\"" becomes Home. An
	 * empty string comes back when Wi-Fi is off or not connected, when there is no connection
	 * info, or when the SSID holds "unknown ssid" or has two characters or fewer, such as a bare
	 * pair of quotes.
	 */
	public static String currentWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// 检查wifi是否开启
		if (!wifiManager.isWifiEnabled() || !isWifiConnected(context)) {
			// 不是WIFI连接
			return "";
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			String ssid = wifiInfo.getSSID();
			if (ssid.contains("unknown ssid") || ssid.length() <= 2) {
				return "";
			}
			// 去除双引号
			if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
				ssid = ssid.subSequence(1, ssid.length() - 1).toString();
			}
			return ssid;
		} else {
			return "";
		}
	}

	/**
	 * Checks the Wi-Fi network on its own, whether or not it is the active network.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Devices connected now; the disconnect handler resets the status labels when it empties, and
	 * onOpen compares its size with the saved device count.
	 */
	public List<BluetoothDevice> listConnectedDevice = new ArrayList<BluetoothDevice>();
	/**
	 * Flashes the torch for about 30 ms and posts itself again, so it loops until removed from
	 * handler. The sleep runs on the thread of handler's looper and holds it for each flash.
	 */
	Runnable startThread = new Runnable() {

		@Override
		public void run() {
			System.out.println("updateThread");
			opensg();
			try {
				Thread.sleep(30);
				closesg();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.post(startThread);
		}
	};
	/**
	 * Switches the torch off every 30 ms or so and posts itself again; it interleaves with
	 * startThread, and stopping the blink needs both removed.
	 */
	Runnable closeThread = new Runnable() {

		@Override
		public void run() {
			System.out.println("updateThread");
			closesg();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.post(closeThread);
		}
	};
	/**
	 * Every device that has lost its connection, each added once.
	 */
	private List<BluetoothDevice> lost_list = new ArrayList<BluetoothDevice>();

	/**
	 * Central handler for connection changes reported by BluetoothClass: it updates the device
	 * row, labels and picture, starts or stops timers and alarms, and on a loss schedules the
	 * delayed alarm messages and records where the loss happened.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public void ConnectState(int state, BluetoothDevice device) {
		Log.e("iscon", state + "--" + isStart);
		switch (state) {

		// A deliberate disconnect: the device leaves the connected list, the labels go back to
		// placeholders when none is left or when it was the current device, and its row is set to
		// state 1.
		case BluetoothClass.STATE_DISCONNECT: {
			listConnectedDevice.remove(device);
			System.out.println(listConnectedDevice.size());
			if (listConnectedDevice.size() == 0) {
				iv_toux.setImageResource(R.drawable.defult);
				tv_state.setText(R.string.disconnect);
				iv_electricity.setVisibility(View.INVISIBLE);
				tv_rssi.setText("--");
				tv_dis.setText("--");
			}

			if (device.getName() != null
					&& bluetoothClass.getDevice() != null
					&& bluetoothClass.getDevice().getAddress() != null) {
				if (device.getAddress().equals(
						bluetoothClass.getDevice().getAddress())) {
					tv_state.setText(R.string.disconnect);
					iv_electricity.setVisibility(View.INVISIBLE);
					tv_rssi.setText("--");
					tv_dis.setText("--");
				}
			}
			int id = bluetoothFragment2.preserveAdapter
					.getList_BluetoothDevice().indexOf(device);
			if (id != -1) {
				bluetoothFragment2.preserveAdapter
						.setConnectState(1, id, 0);
			}
			System.out.println(device.getName() + "断开连接");
			break;
		}

		// isStart is set true again so runnableReconnect may start its next attempt.
		case BluetoothClass.STATE_CONNECTED: {
			bluetoothFragment2.preserveAdapter
					.getList_BluetoothDevice().indexOf(device);
			isStart = true;
			cancelProgressDialog();
			connectDevice = device;
			bt_tubiao.clearAnimation();
			// When the connection was not picked by hand from the list, scanning restarts after 1
			// s so other saved devices can be found.
			if (!bluetoothFragment2.isPrees) {
				bluetoothClass.stopSearchBluetooth();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						bluetoothClass.searchBluetooth();
					}
				}, 1000);
			} else {
				// The tag picked from the list is paired: the connecting page gives way to the
				// main screen.
				bluetoothFragment2.isPrees = false;
				ll_connecting_device.setVisibility(View.GONE);
				ll_main.setVisibility(View.VISIBLE);
			}

			tv_state.setText(R.string.connect);
			if (!listConnectedDevice.contains(device)) {
				listConnectedDevice.add(device);
			}
			if (bluetoothFragment2.preserveAdapter != null) {

				// Reconnecting within 35 s removes that row's pending clear message, and the later
				// removal of row and row + 10 also drops the raise message; row 2 back within 5 s
				// therefore never triggers message 12.
				int currentDevice = bluetoothFragment2.preserveAdapter
						.getList_BluetoothDevice().indexOf(device);
				if (currentDevice != -1) {
					bluetoothFragment2.preserveAdapter.setAm(0,
							currentDevice);
					bluetoothFragment2.preserveAdapter
							.setCurrentDevice(currentDevice);
					hander.removeMessages(currentDevice);
				}
				bluetoothClass.setDevice(device);
			}

			// A device with no stored record gets a new row in state 3 with its own MediaPlayer
			// and a record whose picture name is its address plus ".jpg"; a known device only has
			// its row set to state 3.
			this.bluetooth = bluetoothSQLiteClass.SelectBluetooth(device.getAddress());
			if (this.bluetooth == null) {
				bluetoothFragment2.preserveAdapter.add(device, 3, 0, new MediaPlayer());
				bluetoothFragment2.lv_bluetooth_preserve.setVisibility(View.VISIBLE);
				this.bluetooth = new Bluetooth();
				this.bluetooth.setName(device.getName());
				this.bluetooth.setAddress(device.getAddress());
				this.bluetooth.setToux(device.getAddress() + ".jpg");
				bluetoothSQLiteClass.InsertBluetooth(this.bluetooth);
			} else {
				int id = bluetoothFragment2.preserveAdapter.getList_BluetoothDevice().indexOf(device);
				bluetoothFragment2.preserveAdapter.setConnectState(3, id, 0);
			}
			if (this.bluetooth == null) {
				iv_toux.setImageResource(R.drawable.defult);
			} else {
				File jpgFile = new File(fileFolder, this.bluetooth.getAddress() + ".jpg");
				Log.e("bluetooth", this.bluetooth.getAddress() + "---" + jpgFile.exists());
				if (jpgFile.exists()) {
					File file = new File(jpgFile.getPath());
					Uri uri = Uri.fromFile(file);
					Bitmap bitmap;
					try {
						bitmap = bluetoothFragment2.getBitmapFormUri(
								this, uri);
						int degree = bluetoothFragment2
								.readPictureDegree(jpgFile
										.getPath());
						iv_toux.setImageBitmap(bluetoothFragment2
								.rotaingImageView(degree, bitmap));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					iv_toux.setImageResource(R.drawable.defult);
				}
			}

			int postion1 = bluetoothFragment2.preserveAdapter
					.getList_BluetoothDevice().indexOf(device);
			bluetoothFragment2.preserveAdapter
					.setCurrentDevice(postion1);

			Bluetooth bluetooth = bluetoothSQLiteClass
					.SelectBluetooth(device.getAddress());
			Log.e("postion", postion1 + "---" + bluetooth);

			Log.e("STATE_CONNECTED",
					postion1 + "---" + sp.getString("set_open", "true"));

			// Stops the torch loops once no row is alarming, but leaves the camera open; the
			// alarm-stop paths release it.
			if (sp.getString("set_light", "false").equals("true")) {

				if (Build.VERSION.SDK_INT >= 23) {
					if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
						if (!bluetoothFragment2.isAlarm()) {
							handler.removeCallbacks(startThread);
							handler.removeCallbacks(closeThread);
						}
					}

				} else {
					if (!bluetoothFragment2.isAlarm()) {
						handler.removeCallbacks(startThread);
						handler.removeCallbacks(closeThread);
					}

				}
			}
			if (sp.getString("set_vibrate", "false").equals("true")) {
				if (!bluetoothFragment2.isAlarm()) {
					TipHelp.stop();
				}
			}
			// A cancelled java.util.Timer cannot take new tasks, so a fresh one is made each time.
			// RSSI is then read 200 ms after connecting and every 800 ms after that.
			if (timer != null) {
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						bluetoothClass.getRssi1();

					}
				}, 200, 800);

			} else {
				timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						bluetoothClass.getRssi1();

					}
				}, 200, 800);
			}

			// Sends one byte through setIsAlam: 0 when set_connected is not "true"; with sb_jinyin
			// "true", 0 on the saved Wi-Fi and 1 elsewhere; otherwise 1. The network receiver
			// sends the same byte again when connectivity changes.
			if (sp.getString("set_connected", "true").equals("true")) {
				if (sp.getString("sb_jinyin", "false").equals("true")) {

					String save_wifi_name = sp.getString("wifi_name", "");
					String current_wifi_name = MainActivity2.currentWifi(mainActivity);
					byte[] buffer = new byte[1];
					if (isSame(save_wifi_name, current_wifi_name)) {
						buffer[0] = 0;
					} else {
						buffer[0] = 1;
					}
					bluetoothClass.setIsAlam(buffer);
				} else {
					byte[] buffer = new byte[1];
					buffer[0] = 1;
					bluetoothClass.setIsAlam(buffer);
				}
			} else {
				byte[] buffer = new byte[1];
				buffer[0] = 0;
				bluetoothClass.setIsAlam(buffer);
			}

			// Battery is read 1 s after connecting and then every 3,000,000 ms, which is 50
			// minutes.
			if (timer_ele != null) {
				timer_ele.cancel();
				timer_ele = new Timer();
				timer_ele.schedule(new TimerTask() {

					@Override
					public void run() {
						bluetoothClass.readEle();

					}
				}, 1000, 3000000);

			} else {
				timer_ele = new Timer();
				timer_ele.schedule(new TimerTask() {

					@Override
					public void run() {
						bluetoothClass.readEle();

					}
				}, 1000, 3000000);
			}

			isRangeTime = false;
			hander.removeMessages(postion1);
			hander.removeMessages(postion1 + 10);
			// link.mp3 plays once on connection; with sb_jinyin "true" it plays only when the
			// phone is not on any Wi-Fi, checked with isWifi rather than the saved name.
			if (sp.getString("set_open", "true").equals("true")) {
				if (sp.getString("sb_jinyin", "false").equals("false")) {
					playMusic(bluetoothFragment2.preserveAdapter
							.getList_MediaPlayers().get(postion1),
							"link.mp3", false);
				} else {
					if (!isWifi(mainActivity)) {
						playMusic(bluetoothFragment2.preserveAdapter
								.getList_MediaPlayers().get(postion1),
								"link.mp3", false);
					}
				}
			}
			isrepeat = false;
			System.out.println(listConnectedDevice.size());
			System.out.println(device.getName() + "连接成功");
			// Closes the menu to show the main content once a device is connected.
			getSlidingMenu().showContent();
			getSlidingMenu().setTouchModeAbove(
					SlidingMenu.TOUCHMODE_FULLSCREEN);
			break;
		}

		// A failed connect marks a known row as state 1, or shows a toast for a device not in the
		// list; isStart is set again so the next retry may run.
		case BluetoothClass.STATE_CONNECTION_FAILED: {
			int id = bluetoothFragment2.preserveAdapter
					.getList_BluetoothDevice().indexOf(device);
			Log.e("STATE_CONNECTION_FAILED", id + "");
			if (id != -1) {
				bluetoothFragment2.preserveAdapter
						.setConnectState(1, id, 0);

			} else {
				Toast.makeText(this, R.string.disconnect, Toast.LENGTH_SHORT).show();
			}

			isStart = true;
			break;
		}
		// An unexpected loss. For a known row, runnableReconnect is restarted to run after 2 s; a
		// device not in the list only gets a toast.
		case BluetoothClass.STATE_LOSE_CONNECTION: {
			isStart = true;
			Log.e("STATE_LOSE_CONNECTION",
					device.getName() + "--" + device.getAddress());
			int postion2 = bluetoothFragment2.preserveAdapter
					.getList_BluetoothDevice().indexOf(device);
			if (postion2 != -1) {
				bluetoothFragment2.isIncrease = false;
				handler.removeCallbacks(runnableReconnect);
				handler.postDelayed(runnableReconnect, 2000);
				isrepeat = true;
			} else {
				Toast.makeText(this, R.string.disconnect, Toast.LENGTH_SHORT).show();
			}
			if (!lost_list.contains(device)) {
				lost_list.add(device);
			}

			if (sp.getString("set_connected", "true").equals("true")) {
				isRangeTime = true;
			} else {
				isrepeat = false;
			}

			listConnectedDevice.remove(device);
			System.err.println("list:" + listConnectedDevice.size()
					+ device.getName());

			postion2 = bluetoothFragment2.preserveAdapter
					.getList_BluetoothDevice().indexOf(device);
			Log.e("STATE_CONNECTION_FAILED", postion2 + "");
			// With one device still connected, the connected-all flag in BluetoothClass is
			// cleared.
			if (listConnectedDevice.size() == 1
					&& bluetoothClass.isConnectedAll()) {
				bluetoothClass.setConnectedAll(false);
			}

			// Only the current device resets the labels. The status icon starts blinking when
			// set_connected is "true" and either sb_jinyin is off or the phone is on no Wi-Fi at
			// all.
			if (device.getName() != null
					&& bluetoothClass.getDevice() != null
					&& bluetoothClass.getDevice().getAddress() != null) {
				if (device.getAddress().equals(
						bluetoothClass.getDevice().getAddress())) {
					tv_state.setText(R.string.disconnect);
					iv_electricity.setVisibility(View.INVISIBLE);
					tv_rssi.setText("--");
					tv_dis.setText("--");
					if (sp.getString("set_connected", "true")
							.equals("true")) {

						if (sp.getString("sb_jinyin", "false").equals(
								"true")) {
							if (!isWifi(mainActivity)) {
								setFlickerAnimation(bt_tubiao);
							} else {
								String save_wifi_name = sp.getString(
										"wifi_name", "");
								String current_wifi_name = MainActivity2
										.currentWifi(mainActivity);
								if (!save_wifi_name
										.equals(current_wifi_name)) {
								}
							}
						} else {
							setFlickerAnimation(bt_tubiao);
						}
					}
				}
			}

			int currentDevic = bluetoothFragment2.preserveAdapter
					.getList_BluetoothDevice().indexOf(device);

			// Schedules this row's clear at 35 s and, for rows 0 to 4, its raise message 10 + row
			// at 5 s. Row 3 gives message 13 at 5 s and message 3 at 35 s, so the alarm sounds for
			// about 30 s unless the device returns. Earlier copies are removed first so repeated
			// losses do not stack.
			if (currentDevic != -1) {
				hander.removeMessages(currentDevic);
				hander.sendEmptyMessageDelayed(currentDevic, 35000);
				bluetoothFragment2.preserveAdapter
						.notifyDataSetChanged();

				Log.e("currentDevic",
						currentDevic + "");
				if (currentDevic == 0) {
					hander.removeMessages(10);
					hander.sendEmptyMessageDelayed(10, 5000);
				} else if (currentDevic == 1) {
					hander.removeMessages(11);
					hander.sendEmptyMessageDelayed(11, 5000);
				} else if (currentDevic == 2) {
					hander.removeMessages(12);
					hander.sendEmptyMessageDelayed(12, 5000);
				} else if (currentDevic == 3) {
					hander.removeMessages(13);
					hander.sendEmptyMessageDelayed(13, 5000);
				} else if (currentDevic == 4) {
					hander.removeMessages(14);
					hander.sendEmptyMessageDelayed(14, 5000);
				}
			}

			postion2 = bluetoothFragment2.preserveAdapter
					.getList_BluetoothDevice().indexOf(device);

			// The row is set to state 1, which keeps runnableReconnect repeating.
			if (postion2 != -1) {
				bluetoothFragment2.preserveAdapter
						.setConnectState(1, postion2, 0);
			}

			System.out.println(device.getName() + "失去连接");
			// Saves the last known coordinates, 0.0 when no fix has come yet.
			sp.edit().putString("longitude", longitude + "").commit();
			sp.edit().putString("latitude", latitude + "").commit();
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Unless the map is "gaode", Google Maps is initialised and the position is turned
			// into one address line kept in lost_address; a geocoder failure is printed and the
			// previous address stays.
			if (!sp.getString("map", "google").equals("gaode")) {
				try {
					MapsInitializer.initialize(this);
				} catch (GooglePlayServicesNotAvailableException e) {
					Log.e("GooglePlayServicesNotAvailableException",
							"GooglePlayServicesNotAvailableException");
					e.printStackTrace();
				}
				int resultCode = GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(getInstance());
				Geocoder geocoder = new Geocoder(getInstance());
				try {
					List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);

					if (list != null && list.size() > 0) {
						lost_address = list.get(0).getAddressLine(
								0);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (sp.getString("map", "google").equals("google")) {
					try {
						// 没有定位信息时不记录，也不更新 lost_device
						if (longitude == 0 && latitude == 0) {
							break;
						}
						// The loss is written to GpsDB with the device name, address line, local
						// time in yyyy-MM-dd HH:mm:ss, MAC address and "longitude,latitude"; any
						// exception here, such as a device with no stored record, is printed and
						// skipped.
						if (lost_address != null) {
							Bluetooth bluetooth1 = bluetoothFragment2.bluetoothSQLiteClass
									.SelectBluetooth(device
											.getAddress());
							GpsDB.addstu(MainActivity2.this,
									bluetooth1.getName(), lost_address,
									format.format(date),
									bluetooth1.getAddress(), longitude
											+ "," + latitude);
							sp.edit().putString("longitude",
									longitude + "").commit();
							sp.edit().putString("latitude",
									latitude + "").commit();
							sp.edit().putString("lost_address",
									lost_address).commit();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			// Also reached when the map setting is "gaode", which skips the location block
			// entirely.
			lost_device=device;

			break;
		}
		default:
			break;
		}
	}

	/**
	 * True when the language code of the current locale ends in "zh".
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	/**
	 * Message code that only dismisses the loading dialog; getEle removes any copy still pending.
	 */
	private static final int TAG_TIMEOUT = -1;

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_menu:
			getSlidingMenu().showMenu();
			break;
		// Opens the camera screen only while no row has alarm status 1, 2 or 3. On API 23 and up
		// the CAMERA permission comes first: with a rationale due it is requested under code 77,
		// otherwise the settings dialog is shown, and in both cases the click ends there.
		case R.id.bt_camera:
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
				if (ActivityCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED)   {
					if (shouldShowRequestPermissionRationale("android.permission.CAMERA"))   {
						ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 77);
						return;
					}else {
						AskForPermission();
						return;
					}
				}
				List<Integer> list = bluetoothFragment2.preserveAdapter.getList_am();
				for (int i = 0; i < list.size(); i++) {
					Log.e("list", String.valueOf(list.get(i)));
				}
				if (list.contains(1) || list.contains(2) || list.contains(3)) {
					Toast.makeText(this, R.string.turn_off_the_alarm, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, MCamera2.class);
					startActivity(intent);
				}
			}else {
				List<Integer> list = bluetoothFragment2.preserveAdapter.getList_am();
				for (int i = 0; i < list.size(); i++) {
					Log.e("list", String.valueOf(list.get(i)));
				}
				if (list.contains(1) || list.contains(2) || list.contains(3)) {
					Toast.makeText(this, R.string.turn_off_the_alarm, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, MCamera.class);
					startActivity(intent);
				}
			}
			break;
		// Opens the screen of recorded losses.
		case R.id.bt_map:
			Intent intent = new Intent(this, LostActivity.class);
			startActivity(intent);
			break;
		// Opens settings when NetWorkUtil.StrongeisOpen allows it; otherwise storage permissions
		// are requested under code 99 while a rationale is due, or the settings dialog is shown.
		case R.id.bt_setting:
			if(NetWorkUtil.StrongeisOpen(MainActivity2.this)) {
				intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
			}else {
				if ((!shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) && (!shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE"))) {
					AskForPermission();
				} else {
					ActivityCompat.requestPermissions(MainActivity2.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 99);
				}
			}
			break;
		// Toggles the alarm of the current device. On a connected row (state 3): status 1 sends
		// byte 0 and resets to 0; status 2 stops the phone alarm; status 0 sets 1, sends byte 2
		// and blinks the icon. On a row that is not connected, only the local alarm is stopped.
		case R.id.bt_tubiao:
			final BluetoothDevice current_device = bluetoothClass.getDevice();
			if (current_device != null) {
				int postion = bluetoothFragment2.preserveAdapter
						.getList_BluetoothDevice().indexOf(current_device);
				if (postion != -1) {
					int state = bluetoothFragment2.preserveAdapter.getList_state().get(postion);
					Log.e("state",state+"");
					if (state == 3) {
						// Final so the posted runnable can capture it.
						final byte[] bs = new byte[1];
						int device_status = bluetoothFragment2.preserveAdapter
								.getList_am().get(postion);
						Log.e("device_status", device_status + "");

						if (device_status == 1) {

							bs[0] = 0;
							bt_tubiao.clearAnimation();

							handler.post(new Runnable() {

								@Override
								public void run() {
									bluetoothClass.sendData(bs);

								}
							});

							bluetoothFragment2.preserveAdapter.setAm(0,
									postion);
						}
						else if (device_status == 2) {

							bt_tubiao.clearAnimation();
							bluetoothFragment2.preserveAdapter.setAm(0,
									postion);
							bluetoothFragment2.preserveAdapter
									.stopMediaPlayer(postion);
							int postion1 = bluetoothFragment2.preserveAdapter
									.getList_BluetoothDevice().indexOf(
											bluetoothClass.getDevice());
							if (postion1 != -1) {
								/* 取得指定項目的 View : */
								View v_item = bluetoothFragment2.lv_bluetooth_preserve
										.getChildAt(postion1 - bluetoothFragment2.lv_bluetooth_preserve.getFirstVisiblePosition());

								/* 取得 View 的子 View (null while the row is off screen) : */
								ImageView iv = v_item == null ? null : (ImageView) v_item
										.findViewById(R.id.iv);
								if (iv != null) {
									iv.clearAnimation();
									bluetoothFragment2.preserveAdapter
											.setAm(0, postion1);
								}
							}
							List<Integer> list_am = bluetoothFragment2.preserveAdapter
									.getList_am();
							for (int i = 0; i < list_am.size(); i++) {
								Log.e("ddddd", String.valueOf(list_am.get(i)));
							}
							// Statuses of connected rows only; the torch and vibration stop only
							// when none of them is still 2.
							List<Integer> am = new ArrayList<Integer>();
							List<BluetoothDevice> list = bluetoothFragment2.preserveAdapter
									.getList_BluetoothDevice();
							int isam;
							for (int i = 0; i < list.size(); i++) {

								if (bluetoothFragment2.preserveAdapter
										.getList_state().get(i) == 3) {
									isam = bluetoothFragment2.preserveAdapter
											.getList_am().get(i);
									am.add(isam);
								}
							}

							if (!am.contains(2)) {
								if (Build.VERSION.SDK_INT >= 23) {
									if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
										handler.removeCallbacks(startThread);
										handler.removeCallbacks(closeThread);
										flashclose();
										mCamera.stopPreview();
										mCamera.release();
										mCamera = null;
									}
								} else {
									handler.removeCallbacks(startThread);
									handler.removeCallbacks(closeThread);
									flashclose();
									mCamera.stopPreview();
									mCamera.release();
									mCamera = null;
								}
								TipHelp.stop();
							}
						}
						else if (device_status == 0) {
							bluetoothFragment2.preserveAdapter
									.setAm(1, postion);
							bs[0] = 2;
							handler.post(new Runnable() {

								@Override
								public void run() {
									bluetoothClass.sendData(bs);
									setFlickerAnimation(bt_tubiao);

								}
							});
						}
					} else {
						// 设备未连接时，按下只停止本地报警
						bt_tubiao.clearAnimation();
						bluetoothFragment2.preserveAdapter.setAm(0, postion);
						bluetoothFragment2.preserveAdapter.stopMediaPlayer(postion);
						// Drops only the pending raise message for this row; its 35 s clear
						// message is left to arrive.
						hander.removeMessages(postion + 10);
						if (sp.getString("set_light", "false").equals("true")) {
							if (Build.VERSION.SDK_INT >= 23) {
								if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
									if (!bluetoothFragment2.isAlarm()) {
										handler.removeCallbacks(startThread);
										handler.removeCallbacks(closeThread);
										flashclose();
										mCamera.stopPreview();
										mCamera.release();
										mCamera = null;
									}
								}
							} else {
								if (!bluetoothFragment2.isAlarm()) {
									handler.removeCallbacks(startThread);
									handler.removeCallbacks(closeThread);
									flashclose();
									mCamera.stopPreview();
									mCamera.release();
									mCamera = null;
								}
							}
						}
						if (sp.getString("set_vibrate", "false").equals("true")) {
							if (!bluetoothFragment2.isAlarm()) {
								TipHelp.stop();
							}
						}
					}
				}
			}
			break;

		}

	}

	/**
	 * Blinks a button by fading it out over 500 ms and back in, for a 1 s cycle with no end; the
	 * new animation replaces any already on the button and stays until clearAnimation.
	 */
	public void setFlickerAnimation(Button iv_chat_head) {
		animation = new AlphaAnimation(1, 0); // Change alpha from fully visible
		// to invisible
		animation.setDuration(500); // duration - half a second
		animation.setInterpolator(new LinearInterpolator()); // do not alter
		// animation rate
		animation.setRepeatCount(Animation.INFINITE); // Repeat animation
		// infinitely
		animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the
		// end so the button
		// will fade back in
		iv_chat_head.startAnimation(animation);

	}
	/**
	 * True while the menu is open; the back key only counts toward quitting while it is false.
	 */
	boolean isLeftOpen = false;
	boolean isActivity = false;

	/**
	 * Refreshes the list when the menu opens. With Bluetooth on, saved devices switch the fragment
	 * out of its adding mode, and when the saved count differs from the connected count a scan
	 * starts after 500 ms; three saved and two connected starts a scan, three and three does not.
	 */
	@Override
	public void onOpen() {
		if (bluetoothFragment2.preserveAdapter != null) {
			bluetoothFragment2.preserveAdapter.notifyDataSetChanged();
		}
		isLeftOpen = true;
		if (bluetoothClass.isBluetoothOpen()) {
			if (bluetoothSQLiteClass.SelectBluetooth().size() > 0) {
				bluetoothFragment2.isIncrease = false;
			}
			if ((bluetoothSQLiteClass.SelectBluetooth().size() != listConnectedDevice
					.size())
					&& (bluetoothSQLiteClass.SelectBluetooth().size() != 0)) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						bluetoothFragment2.isIncrease = false;
						bluetoothClass.searchBluetooth();

					}
				}, 500);
			}

		}

	}

	/**
	 * Runs only after onOpen set isLeftOpen. Both list adapters are rebuilt on the UI thread,
	 * scanning stops, and while connected the matching stored record is reloaded into bluetooth,
	 * using a fixed key when all devices are connected.
	 */
	@Override
	public void onClose() {

		if (isLeftOpen) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (bluetoothFragment2.preserveAdapter != null) {
						bluetoothFragment2.preserveAdapter.initData();
					}
					if (bluetoothFragment2.increaseAdapter.getCount() > 0) {

						bluetoothFragment2.increaseAdapter.initData();
					}
				}
			});
			if (bluetoothClass.isBluetoothOpen()) {
				bluetoothClass.stopSearchBluetooth();
			}
			if (bluetoothClass.getBluetoothConnectedState() == BluetoothClass.STATE_CONNECTED) {

				if (bluetoothClass.isConnectedAll()) {

					bluetooth = bluetoothSQLiteClass.SelectBluetooth("QQQQQQQQ");
				} else {
					bluetooth = bluetoothSQLiteClass.SelectBluetooth(bluetoothClass.getDevice().getAddress());
				}

			}
			isLeftOpen = false;
		}
	}

	/**
	 * Stored record of the device last connected or reloaded when the menu closed.
	 */
	Bluetooth bluetooth;

	public void initBluetooth(Bluetooth bluetooth) {
		if (bluetoothClass.isConnectedAll()) {
		} else {

		}
	}

	@Override
	public void onCloseBluetooth(Bluetooth bluetooth) {
		initBluetooth(bluetooth);

	}

	/**
	 * A dialog that cannot be dismissed by tapping outside or back: the positive button asks the
	 * system to turn Bluetooth on, and cancel closes this activity.
	 */
	public void displayOpenBluetooth() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.main_bluetooth_open);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.main_open,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent enableBtIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, 1);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.show();
	}

	/**
	 * Like the other version but opens the Bluetooth settings screen; the cancel button, which
	 * closes this activity, appears only when a label is given.
	 */
	public void displayOpenBluetooth(String title, String set, String cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title);
		builder.setCancelable(false);
		builder.setPositiveButton(set,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(
								Settings.ACTION_BLUETOOTH_SETTINGS));
					}
				});
		if (cancel != null) {
			builder.setNegativeButton(cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}
		builder.show();
	}

	/**
	 * On API 26 and up a partial wake lock keeps the CPU running while the screen is in the
	 * background. The camera is released so the torch does not hold it; opensg reopens it on
	 * demand.
	 */
	@Override
	protected void onPause() {
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			acquireWakeLock();
		}
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}

		System.out.println("MainActivity---onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		System.out.println("MainActivity---onStop");
		super.onStop();
	}

	private PowerManager.WakeLock mWakeLock;// 唤醒锁
	private PowerManager powerManager;

	/**
	 * 获取和保持一个电源锁
	 */
	private void acquireWakeLock() {
		if (null == mWakeLock) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass().getCanonicalName());
			mWakeLock.acquire();
		}
	}

	/**
	 * 释放设备电源锁
	 */
	private void releaseWakeLock() {
		// Clears the field after release so the next onPause can take a new lock.
		if (null != mWakeLock && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * Cancels both timers, disconnects Bluetooth and removes the reconnect loop; System.exit then
	 * ends the whole process, including any alarm still sounding.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		System.out.println("MainActivity---onDestroy");
		isActivity = true;
		if (timer != null) {
			timer.cancel();
		}
		if (timer_ele != null) {
			timer_ele.cancel();
		}
		bluetoothClass.disconnectBluetooth();
		handler.removeCallbacks(runnableReconnect);

		System.exit(0);
		super.onDestroy();
	}

	private boolean isRangeTime = false;
	private boolean isrepeat = false;
	private boolean isStop = false;
	public Handler handler = new Handler();
	public boolean isStart = true;// 判断是否重连成功
	public boolean isSend = true;// 判断是否可以发送命令获取电量

	/**
	 * Repeats every 13 s while any row is in state 1 or 0 and stops once none is; the next run is
	 * posted before the work starts. On API 26 and up it connects straight to rows not in state 3,
	 * and below that it only restarts scanning after 500 ms.
	 */
	public Runnable runnableReconnect = new Runnable() {

		@Override
		public void run() {

			if (bluetoothFragment2.preserveAdapter.getList_state().contains(1)
					|| bluetoothFragment2.preserveAdapter.getList_state()
					.contains(0)) {
				handler.postDelayed(this, 13000);
			} else {
				return;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				List<BluetoothDevice> devices = bluetoothFragment2.preserveAdapter.getList_BluetoothDevice();

				for (int i = 0; i < devices.size(); i++) {
					if (bluetoothFragment2.preserveAdapter.getList_state().get(i) != 3) {
						// isStart is cleared after the first attempt, so each cycle starts at most
						// one connection; a connection, failure, loss or battery reply sets it
						// true again.
						if (isStart) {
							bluetoothClass.connectBluetooth(devices.get(i));
							MainActivity2.getInstance().isStart = false;
						}
					}
				}
			} else {
				hander.postDelayed(new Runnable() {

					@Override
					public void run() {
						bluetoothClass.searchBluetooth();

					}
				}, 500);
			}
		}
	};

	// 网络变化时，根据设置通知设备是否报警
	public NetWorkStateReceiver receiver = new NetWorkStateReceiver() {

		@Override
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {
			// The single byte handed to setIsAlam, with the same meaning as the byte sent on
			// connection.
			byte[] buffer = new byte[1];
			System.out.println("网络状态发生变化");
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetworkInfo = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo dataNetworkInfo = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// A device without a mobile radio, such as a Wi-Fi-only tablet, has no mobile info.
			boolean dataConnected = dataNetworkInfo != null && dataNetworkInfo.isConnected();
			// With Wi-Fi connected, the byte depends on the saved-network match. With only mobile
			// data or no network, 1 is sent only when both flags are "true". Otherwise nothing is
			// sent.
			if (wifiNetworkInfo.isConnected() && dataConnected) {
				if (sp.getString("set_connected", "true").equals("true")) {
					if (sp.getString("sb_jinyin", "false").equals("true")) {
						String save_wifi_name = sp.getString("wifi_name", "");
						String current_wifi_name = MainActivity2.currentWifi(context);
						if (isSame(save_wifi_name, current_wifi_name)) {
							buffer[0] = 0;
						} else {
							buffer[0] = 1;
						}
						bluetoothClass.setIsAlam(buffer);
					} else {
						buffer[0] = 1;
						bluetoothClass.setIsAlam(buffer);
					}
				}
			} else if (wifiNetworkInfo.isConnected() && !dataConnected) {
				if (sp.getString("set_connected", "true").equals("true")) {
					if (sp.getString("sb_jinyin", "false").equals("true")) {
						String save_wifi_name = sp.getString("wifi_name", "");
						String current_wifi_name = MainActivity2.currentWifi(context);
						if (isSame(save_wifi_name, current_wifi_name)) {
							buffer[0] = 0;
						} else {
							buffer[0] = 1;
						}
						bluetoothClass.setIsAlam(buffer);
					} else {
						buffer[0] = 1;
						bluetoothClass.setIsAlam(buffer);
					}
				}
			} else if (!wifiNetworkInfo.isConnected() && dataConnected) {
				if (sp.getString("set_connected", "true").equals("true")
						&& sp.getString("sb_jinyin", "false").equals("true")) {
					buffer[0] = 1;
					bluetoothClass.setIsAlam(buffer);
				}
			} else if (sp.getString("set_connected", "true").equals("true")
					&& sp.getString("sb_jinyin", "false").equals("true")) {
				buffer[0] = 1;
				bluetoothClass.setIsAlam(buffer);
			}
		}
	};
	/**
	 * Records the name of the last looping asset started by a device's data, connect3.mp3.
	 */
	private String playMusic = "search.mp3";
	/**
	 * Created with the activity; the connect handler cancels each and puts a fresh Timer in its
	 * place.
	 */
	public Timer timer = new Timer();
	public Timer timer_ele = new Timer();

	/**
	 * Sets both labels from one reading: above -85 is near and strong, above -95 up to -85 is
	 * middle, below -95 is far and weak. A reading of exactly -95 fits no band and leaves the
	 * labels unchanged, while -90 gives middle.
	 */
	@Override
	public void getRssi(BluetoothDevice device, int rssi) {
		Log.e("getRssi", device.getAddress() + "***" + rssi);
		if (rssi > -85) {
			tv_dis.setText(R.string.near);
			tv_rssi.setText(R.string.strong);

		} else if (rssi > -95 && rssi <= -85) {
			tv_dis.setText(R.string.middle);
			tv_rssi.setText(R.string.middle);

		} else if (rssi < -95) {
			// 弱
			tv_dis.setText(R.string.far);
			tv_rssi.setText(R.string.weak);

		}

	}

	/**
	 * Posts a notification that auto-cancels on tap and relaunches this activity by building its
	 * component name from the package and local class name; the fixed id 1 makes each call replace
	 * the last.
	 */
	public void shownotification(String msg) {
		barmanager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE); // 获得一个Service服务
		Notification notice = new Notification(
				android.R.drawable.stat_notify_chat, "服务器发来信息了",
				System.currentTimeMillis());// 参数：图标资源 滚动文字的内容 系统时间
		notice.flags = Notification.FLAG_AUTO_CANCEL;// FLAG_AUTO_CANCEL 在通知栏上点击此通知后自动清除此通知
		Intent appIntent = new Intent(Intent.ACTION_MAIN);// 設定動作action 為
		// action_main
		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);// 設定category 為category_launcher
		appIntent.setComponent(new ComponentName(getPackageName(), getPackageName()
				+ "." + getLocalClassName()));// 並且給目标Activity 的名字為目前的Activity
		// 的名字
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);// 并且設定task 設定為預設值
		PendingIntent appPending = PendingIntent.getActivity(this, 0, appIntent,
				0);// 目前沒
		// request
		// code
		// 所以叫0
		notice.contentIntent = appPending;
		barmanager.notify(1, notice);
	}

	/**
	 * Handles data from a device, acted on only when it comes from the characteristic with UUID
	 * 0000ffe1-0000-1000-8000-00805f9b34fb; the first byte is logged, so data must not be empty.
	 * Any message from a known device sets its row to state 3. Status 0 starts the phone alarm and
	 * sets status 2, status 2 stops it, status 1 goes back to 0.
	 */
	@Override
	public void sendData(byte[] data, BluetoothDevice bluetoothDevice,
			String uuid) {
		Log.e("sendData", data[0]+"--"+bluetoothDevice.getName()+uuid);
		int postion = bluetoothFragment2.preserveAdapter
				.getList_BluetoothDevice().indexOf(bluetoothDevice);
		if (postion != -1) {
			int device_status = bluetoothFragment2.preserveAdapter
					.getList_am().get(postion);
			bluetoothFragment2.preserveAdapter.setConnectState(
					3, postion, 0);
			Log.e("postion", postion + "---" + device_status);
			if (bluetoothClass.getDevice() != null
					&& bluetoothDevice.getAddress().equals(
					bluetoothClass.getDevice().getAddress())) {
				tv_state.setText(R.string.connect);

				/* 取得指定項目的 View : */
				View v_item = bluetoothFragment2.lv_bluetooth_preserve
						.getChildAt(postion - bluetoothFragment2.lv_bluetooth_preserve.getFirstVisiblePosition());
				/* 取得 View 的子 View (null while the row is off screen) : */
				ImageView iv = v_item == null ? null : (ImageView) v_item.findViewById(R.id.iv);
				// The current device also updates bt_tubiao, which other devices leave alone.
				if (uuid.equals("0000ffe1-0000-1000-8000-00805f9b34fb")) {
					if (device_status == 0) {
						setFlickerAnimation(bt_tubiao);
						if (sp.getString("set_vibrate", "false")
								.equals("true")) {
							if (!bluetoothFragment2.isAlarm()) {
								long[] pattern = { 500, 500, 500, 500 };
								TipHelp.Vibrate(mainActivity, pattern, 0);
							}
						}

						// The torch is skipped while application.isToux is true, as well as when
						// the setting is off.
						if (sp.getString("set_light", "false").equals(
								"true")
								&& !application.isToux) {
							if (Build.VERSION.SDK_INT >= 23) {
								if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
									if (!bluetoothFragment2.isAlarm()) {
										handler.post(startThread);
										handler.post(closeThread);
									}
								}
							} else {
								if (!bluetoothFragment2.isAlarm()) {
									handler.post(startThread);
									handler.post(closeThread);
								}
							}
						}

						// Status 2 marks this row as ringing, which keeps the camera button closed
						// and the torch running until every connected row leaves 2.
						bluetoothFragment2.preserveAdapter.setAm(2, postion);
						if (sp.getString("set_open", "true").equals("true")) {
							playMusic(bluetoothFragment2.preserveAdapter
									.getList_MediaPlayers().get(postion),
									"connect3.mp3", true);
						}
						playMusic = "connect3.mp3";

						if (iv != null) {
							bluetoothFragment2.setFlickerAnimation(iv);
						}
					}else if (device_status == 2) {
						bt_tubiao.clearAnimation();
						bluetoothFragment2.preserveAdapter.setAm(0,
								postion);
						bluetoothFragment2.preserveAdapter
								.stopMediaPlayer(postion);
						List<Integer> am = new ArrayList<Integer>();
						List<BluetoothDevice> list = bluetoothFragment2.preserveAdapter
								.getList_BluetoothDevice();
						int isam;
						for (int i = 0; i < list.size(); i++) {

							if (bluetoothFragment2.preserveAdapter
									.getList_state().get(i) == 3) {
								isam = bluetoothFragment2.preserveAdapter
										.getList_am().get(i);
								am.add(isam);
							}
						}

						// Torch and vibration are shared, so they stop only once isAlarm reports
						// no row still alarming.
						if (!bluetoothFragment2.isAlarm()) {
							isrepeat = false;
							if (!application.isToux) {
								if (sp.getString("set_light", "false")
										.equals("true")) {
									if (Build.VERSION.SDK_INT >= 23) {
										if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
											handler.removeCallbacks(startThread);
											handler.removeCallbacks(closeThread);
											flashclose();
											mCamera.stopPreview();
											mCamera.release();
											mCamera = null;
										}
									} else {
										handler.removeCallbacks(startThread);
										handler.removeCallbacks(closeThread);
										flashclose();
										mCamera.stopPreview();
										mCamera.release();
										mCamera = null;
									}
								}
							}
							TipHelp.stop();
						}
					} else if (device_status == 1) {
						bt_tubiao.clearAnimation();
						bluetoothFragment2.preserveAdapter.setAm(0,
								postion);
					}
				}
			} else {

				/* 取得指定項目的 View : */
				View v_item = bluetoothFragment2.lv_bluetooth_preserve
						.getChildAt(postion - bluetoothFragment2.lv_bluetooth_preserve.getFirstVisiblePosition());

				/* 取得 View 的子 View (null while the row is off screen) : */
				ImageView iv = v_item == null ? null : (ImageView) v_item.findViewById(R.id.iv);

				// Same steps for a device that is not the current one; vibration and torch are
				// started twice in this branch.
				if (uuid.equals("0000ffe1-0000-1000-8000-00805f9b34fb")) {

					if (uuid.equals("0000ffe1-0000-1000-8000-00805f9b34fb")) {
						if (device_status == 0) {

							if (sp.getString("set_vibrate", "false")
									.equals("true")) {
								if (!bluetoothFragment2.isAlarm()) {
									long[] pattern = { 500, 500, 500, 500 };
									TipHelp.Vibrate(mainActivity, pattern, 0);
								}
							}

							if (sp.getString("set_light", "false").equals(
									"true")
									&& !application.isToux) {
								if (Build.VERSION.SDK_INT >= 23) {
									if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
										if (!bluetoothFragment2.isAlarm()) {
											handler.post(startThread);
											handler.post(closeThread);
										}
									}
								} else {
									if (!bluetoothFragment2.isAlarm()) {
										handler.post(startThread);
										handler.post(closeThread);
									}
								}
							}

							bluetoothFragment2.preserveAdapter.setAm(2,
									postion);
							if (sp.getString("set_open", "true").equals(
									"true")) {
								playMusic(bluetoothFragment2.preserveAdapter
										.getList_MediaPlayers().get(postion),
										"connect3.mp3", true);
							}

							if (sp.getString("set_vibrate", "false")
									.equals("true")) {
								if (!bluetoothFragment2.isAlarm()) {
									long[] pattern = { 500, 500, 500, 500 };
									TipHelp.Vibrate(mainActivity, pattern,
											0);
								}
							}

							if (sp.getString("set_light", "false").equals(
									"true")
									&& !application.isToux) {
								if (Build.VERSION.SDK_INT >= 23) {
									if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
										if (!bluetoothFragment2.isAlarm()) {
											handler.post(startThread);
											handler.post(closeThread);
										}
									}
								} else {
									if (!bluetoothFragment2.isAlarm()) {
										handler.post(startThread);
										handler.post(closeThread);
									}
								}
							}
							if (iv != null) {
								bluetoothFragment2.setFlickerAnimation(iv);
							}
						} else if (device_status == 2) {
							bluetoothFragment2.preserveAdapter.setAm(0,
									postion);
							List<Integer> am = new ArrayList<Integer>();
							List<BluetoothDevice> list = bluetoothFragment2.preserveAdapter
									.getList_BluetoothDevice();
							bluetoothFragment2.preserveAdapter
									.stopMediaPlayer(postion);
							int isam;
							for (int i = 0; i < list.size(); i++) {

								if (bluetoothFragment2.preserveAdapter
										.getList_state().get(i) == 3) {
									isam = bluetoothFragment2.preserveAdapter
											.getList_am().get(i);
									am.add(isam);
								}
							}

							if (!bluetoothFragment2.isAlarm()) {
								isrepeat = false;
								if (!application.isToux) {
									if (sp.getString("set_light", "false")
											.equals("true")) {
										if (Build.VERSION.SDK_INT >= 23) {
											if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
												handler.removeCallbacks(startThread);
												handler.removeCallbacks(closeThread);
												flashclose();
												mCamera.stopPreview();
												mCamera.release();
												mCamera = null;
											}
										} else {
											handler.removeCallbacks(startThread);
											handler.removeCallbacks(closeThread);
											flashclose();
											mCamera.stopPreview();
											mCamera.release();
											mCamera = null;
										}
									}
								}

								TipHelp.stop();
							}
						} else if (device_status == 1) {
							bluetoothFragment2.preserveAdapter.setAm(0,
									postion);
						}
					}
				}
			}
		}
	}
	/**
	 * Counts consecutive readings in each band; a reading in one band resets the other two.
	 */
	int nearCount = 0;
	int middleCount = 0;
	int farCount = 0;
	/**
	 * Smooths RSSI: a label changes only after 3 readings in a row in its band, at or above -75
	 * near, -85 up to -75 middle, below -85 to above -100 far. -70, -72, -74 shows near on the
	 * third; a reading of -100 or lower changes no counter. The range_dis setting then picks when
	 * the range alarm fires.
	 */
	@Override
	public void getrssi(int rssi) {
		Log.e("ceshi",nearCount+"---"+middleCount+"---"+farCount+"###"+ rssi);
		if (rssi >= -75) {
			nearCount++;
			middleCount = 0;
			farCount = 0;
		}
		if (rssi < -75 && rssi >= -85) {
			middleCount++;
			nearCount = 0;
			farCount = 0;
		}
		if (rssi < -85 && rssi > -100) {
			farCount++;
			nearCount = 0;
			middleCount = 0;
		}

		Log.e("getrssi", "" + rssi + "---"+sp.getString("range_dis", "rb_range_far"));
			if (rssi>=-75&&nearCount>=3) {
				tv_dis.setText(R.string.near);
				tv_rssi.setText(R.string.strong);

			} else if (rssi<-75&&rssi>=-85&&middleCount>=3) {
				tv_dis.setText(R.string.middle);
				tv_rssi.setText(R.string.middle);

			} else if (rssi < -85 && farCount >= 3) {
				// 弱
				tv_dis.setText(R.string.far);
				tv_rssi.setText(R.string.weak);

			}

		// rb_range_near fires while the label is middle or far and rb_range_middle only on far.
		// "rb_range_fa" counts readings below -150. The default "rb_range_far" matches no branch,
		// so with it no range alarm fires.
		if (sp.getString("range_dis", "rb_range_far").equals("rb_range_near")) {
			// rb_range_near

			if (tv_dis.getText().equals(getResources().getString(R.string.middle)) || tv_dis.getText().equals(getResources().getString(R.string.far))) {
				// num grows with each reading that sets off the alarm and is reset by the first
				// that does not.
				num++;
				bb = 0;
				Log.e("num", num + "");
				setFlickerAnimation(bt_tubiao);
				if (sp.getString("set_vibrate", "false").equals("true")) {
					if (!bluetoothFragment2.isAlarm()) {
						long[] pattern = { 500, 500, 500, 500 };
						TipHelp.Vibrate(mainActivity, pattern, 0);
					}
				}

				if (sp.getString("set_light", "false").equals("true")) {
					if (Build.VERSION.SDK_INT >= 23) {
						if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
							if (!bluetoothFragment2.isAlarm()) {
								handler.removeCallbacks(startThread);
								handler.removeCallbacks(closeThread);
								handler.post(startThread);
								handler.post(closeThread);
							}
						}
					} else {
						if (!bluetoothFragment2.isAlarm()) {
							handler.removeCallbacks(startThread);
							handler.removeCallbacks(closeThread);
							handler.post(startThread);
							handler.post(closeThread);
						}
					}

				}

				// With set_connected "true" the current device's alarm sound starts, the device is
				// disconnected and marked status 3, then after a 1000 ms pause of the calling
				// thread scanning restarts and runnableReconnect runs again in 13 s.
				if (sp.getString("set_connected", "true").equals("true")) {
					if (sp.getString("set_open", "true").equals("true")) {
						int postion = bluetoothFragment2.preserveAdapter.getList_BluetoothDevice().indexOf(bluetoothClass.getDevice());
						playMusic(bluetoothFragment2.preserveAdapter.getList_MediaPlayers().get(postion), sp.getString("name", "alarm_fire.mp3"), true);
						byte[] buffer = new byte[1];
						buffer[0] = 1;
						handler.post(new Runnable() {

							@Override
							public void run() {

							}
						});
					}
					if (bluetoothClass.getDevice() != null) {

						bluetoothClass.disconnectBluetooth(bluetoothClass.getDevice());
						int postion = bluetoothFragment2.preserveAdapter.getList_BluetoothDevice().indexOf(bluetoothClass.getDevice());
						bluetoothFragment2.preserveAdapter.setAm(3, postion);

					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					bluetoothClass.searchBluetooth();
					handler.removeCallbacks(runnableReconnect);
					handler.postDelayed(runnableReconnect, 13000);
				}

			} else {
				num = 0;
			}
		} else if (sp.getString("range_dis", "rb_range_far").equals(
				"rb_range_middle")) {
			// rb_range_middle

			if (tv_dis.getText().equals(getResources().getString(R.string.far))) {
				num++;
				bb = 0;
				setFlickerAnimation(bt_tubiao);
				if (sp.getString("set_vibrate", "false").equals("true")) {
					if (!bluetoothFragment2.isAlarm()) {
						long[] pattern = { 500, 500, 500, 500 };
						TipHelp.Vibrate(mainActivity, pattern, 0);
					}
				}

				if (sp.getString("set_light", "false").equals("true")) {
					if (Build.VERSION.SDK_INT >= 23) {
						if (NetWorkUtil.flashisOpen(MainActivity2.this)) {
							if (!bluetoothFragment2.isAlarm()) {
								handler.removeCallbacks(startThread);
								handler.removeCallbacks(closeThread);
								handler.post(startThread);
								handler.post(closeThread);
							}
						}
					} else {
						if (!bluetoothFragment2.isAlarm()) {
							handler.removeCallbacks(startThread);
							handler.removeCallbacks(closeThread);
							handler.post(startThread);
							handler.post(closeThread);
						}
					}

				}

				// Same steps as the near range, with a 500 ms pause before scanning.
				if (sp.getString("set_connected", "true").equals("true")) {
					if (sp.getString("set_open", "true").equals("true")) {
						int postion = bluetoothFragment2.preserveAdapter.getList_BluetoothDevice().indexOf(bluetoothClass.getDevice());
						playMusic(bluetoothFragment2.preserveAdapter.getList_MediaPlayers().get(postion), sp.getString("name", "alarm_fire.mp3"), true);
					}
					if (bluetoothClass.getDevice() != null) {
						bluetoothClass.disconnectBluetooth(bluetoothClass.getDevice());
						int postion = bluetoothFragment2.preserveAdapter.getList_BluetoothDevice().indexOf(bluetoothClass.getDevice());
						bluetoothFragment2.preserveAdapter.setAm(3, postion);

					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					bluetoothClass.searchBluetooth();
					handler.removeCallbacks(runnableReconnect);
					handler.postDelayed(runnableReconnect, 13000);
				}

			} else {
				num = 0;
				bb++;
			}

		} else if (sp.getString("range_dis", "rb_range_far")
				.equals("rb_range_fa")) {
			if (rssi < -150) {
				num++;
				bb = 0;
				if (sp.getString("set_connected", "true").equals(
						"true")) {
				}
			} else {
				num = 0;
				bb++;
			}
		}
	}

	/**
	 * A battery reply also ends a pending connect step: isStart and isSend are set, and the
	 * loading dialog and its timeout go. The value is parsed as a whole number, so text that is
	 * not one throws NumberFormatException. 40 and up shows the first icon, 30 to 39 the second,
	 * 20 to 29 the third, anything lower the fourth.
	 */
	@Override
	public void getEle(String ele) {
		Log.e("getEle",ele);
		isStart = true;
		cancelProgressDialog();
		hander.removeMessages(TAG_TIMEOUT);
		isSend = true;
		int electricity=Integer.valueOf(ele);
		if (electricity >= 40) {
			iv_electricity.setBackgroundResource(R.drawable.one);
			iv_electricity.setVisibility(View.VISIBLE);
		} else {
			if (electricity < 40 && electricity >= 30) {
				iv_electricity.setBackgroundResource(R.drawable.two);
				iv_electricity.setVisibility(View.VISIBLE);
			} else {
				if (electricity < 30 && electricity >= 20) {
					iv_electricity.setBackgroundResource(R.drawable.three);
					iv_electricity.setVisibility(View.VISIBLE);
				} else {
					iv_electricity.setBackgroundResource(R.drawable.four);
					iv_electricity.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Stores the position and address sent by the map fragment in the same fields the location
	 * listener writes, for use by the next loss record.
	 */
	@Override
	public void getLostAddress(double longitude, double latitude, String address) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
		Log.e("google_getLostAddress",longitude+"--"+latitude);
	}
	public String address;
	public double longitude = 0;
	public double latitude = 0;
	/**
	 * Camera shared by the torch methods; it stays null until a torch method opens it and is
	 * released in onPause and when an alarm stops.
	 */
	public Camera mCamera = null;
	private Camera.Parameters parameters = null;

	/**
	 * Quits on two back presses within 2000 ms, and only while the menu is closed and the main
	 * panel shows. A press at 0 ms shows a toast, a second at 1500 ms closes the activity, but one
	 * at 2500 ms only shows the toast again. Other keys and states go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (this.isLeftOpen == false)
				&& ll_main.getVisibility() == View.VISIBLE) {
			// 与上次点击返回键时刻作差
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				// 大于2000ms则认为是误操作，使用Toast进行提示
				Toast.makeText(this, R.string.main_quit,
						Toast.LENGTH_SHORT).show();
				// 并记录下本次点击“返回键”的时刻，以便下次进行判断
				mExitTime = System.currentTimeMillis();
			} else {
				this.finish();
			}
			// 拦截事件 return true
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	long mExitTime = 0;
	/**
	 * Reports the device's version string; it is only logged.
	 */
	@Override
	public void getVersion(String version) {
		Log.e("getVersion", version);

	}
	/**
	 * Reports a setting read from the device; it is only logged.
	 */
	@Override
	public void getIsBaojingWhenBreak(String isBaojing) {
		Log.e("getIsBaojingWhenBreak", isBaojing);

	}
	/**
	 * Reads comma-separated values and looks at the fourth field: "00" sends byte 0x11 through
	 * guaji and "01" shows a charging toast. "a,b,c,00" sends 0x11; a non-empty string with fewer
	 * than four fields throws ArrayIndexOutOfBoundsException, and an empty one is only logged.
	 */
	@Override
	public void getCanshu(String canshu) {
		byte[] buffer = new byte[1];
		if(!TextUtils.isEmpty(canshu)) {
			String[] data = canshu.split(",");
			if (data[3].equals("00")) {
				buffer[0] = 0x11;
				bluetoothClass.guaji(buffer);
			} else if (data[3].equals("01")) {
				Toast.makeText(mainActivity, "正在充电中...", Toast.LENGTH_SHORT).show();
			}
		}
		Log.e("canshu", canshu);
	}
}
