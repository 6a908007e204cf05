/*
 * Camera screen. The camera is held only between onResume and onPause, where the isCarmea flag is
 * raised and this activity registers with BluetoothClass to receive tag data. The preview
 * surface's callback binds the open camera to the view. The shutter button and each sendData from
 * the tag both go through takePhoto, which saves the JPEG bytes under DCIM.
 */
package com.lorretia.activity;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.lorretia.sdk.BluetoothClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照: a camera preview and a shutter. While it is shown, a press of the tag's button takes a photo
 * too (BluetoothClass hands it here while MyApplication.isCarmea is true).
 */
public class MCamera extends Activity implements BluetoothClass.BluetoothConnectible1, SurfaceHolder.Callback {
	Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		((SurfaceView) findViewById(R.id.sv_camera)).getHolder().addCallback(this);
		((Button) findViewById(R.id.bt_shutter)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened on each resume and released on each pause, so no other app holds the camera while
		// this screen is hidden.
		camera = Camera.open();
		MyApplication.getInstance().isCarmea = true;
		BluetoothClass.Initialize(this).setConnectible1(this);
	}

	@Override
	protected void onPause() {
		// The flag is cleared before release so that tag presses stop being treated as shutter
		// presses.
		MyApplication.getInstance().isCarmea = false;
		camera.stopPreview();
		camera.release();
		camera = null;
		super.onPause();
	}

	/** Saves the photo as DCIM/IMG_time.jpg. */
	public void takePhoto() {
		// Only the JPEG callback is given; the shutter sound and raw data callbacks are null.
		camera.takePicture(null, null, new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				File folder = new File(Environment.getExternalStorageDirectory(), "DCIM");
				folder.mkdirs();
				try {
					// The name carries the current time in milliseconds, so photos taken one after
					// another get different names.
					FileOutputStream out = new FileOutputStream(new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg"));
					out.write(data);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Preview stops once a picture is taken, so it is restarted here for the next
				// shot.
				camera.startPreview();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Uses the camera opened in onResume, so this relies on onResume having run before the
			// surface exists.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void ConnectState(int state, BluetoothGatt gatt) {
	}

	/** 防丢器按键: take a photo */
	@Override
	public void sendData(byte[] data) {
		takePhoto();
	}
}
