/*
 * Settings screen. Each widget is loaded from the "setting" preferences and writes its value back
 * with commit as soon as it changes, so there is no save button. Checkboxes store "true" or
 * "false" as strings, the sound picker stores an asset file name, and the map choice stores
 * "gaode" or "google". The range choice stores the resource name of the checked button. Power off
 * asks BluetoothClass to read the charge state; that step is described with its own button.
 */
package com.lorretia.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorretia.sdk.BluetoothClass;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置: every value is stored in the preferences "setting" as soon as it changes, as the rest of
 * the app reads it.
 */
public class SettingActivity extends Activity {
	private SharedPreferences sp;
	private TextView tv_wifi_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// MODE_PRIVATE keeps the file readable by this app only.
		sp = getSharedPreferences("setting", MODE_PRIVATE);
		initCheckBox(R.id.set_open, "set_open", "true");
		initCheckBox(R.id.set_vibrate, "set_vibrate", "false");
		initCheckBox(R.id.set_light, "set_light", "false");
		initCheckBox(R.id.set_connected, "set_connected", "true");
		initCheckBox(R.id.sb_jinyin, "sb_jinyin", "false");
		tv_wifi_name = (TextView) findViewById(R.id.tv_wifi_name);
		tv_wifi_name.setText(sp.getString("wifi_name", ""));

		// 报警铃声: the sounds in assets/
		final List<String> sounds = new ArrayList<String>();
		try {
			for (String file : getAssets().list("")) {
				if (file.endsWith(".mp3")) {
					sounds.add(file);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Spinner sp_name = (Spinner) findViewById(R.id.sp_name);
		sp_name.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sounds));
		// The stored file name is looked up in the current list of .mp3 assets to find the row to
		// select.
		sp_name.setSelection(sounds.indexOf(sp.getString("name", "alarm_fire.mp3")));
		sp_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				sp.edit().putString("name", sounds.get(position)).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		RadioGroup rg_map = (RadioGroup) findViewById(R.id.rg_map);
		// Any stored value other than "gaode", including none, checks Google.
		rg_map.check(sp.getString("map", "google").equals("gaode") ? R.id.rb_gaode : R.id.rb_google);
		rg_map.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				sp.edit().putString("map", checkedId == R.id.rb_gaode ? "gaode" : "google").commit();
			}
		});

		// 距离报警: the id name of the checked button
		RadioGroup rg_range = (RadioGroup) findViewById(R.id.rg_range);
		// The stored value is the button's id name, such as the default "rb_range_far", and
		// getIdentifier turns it back into an id. Renaming these button ids in the layout would
		// break values saved earlier.
		rg_range.check(getResources().getIdentifier(sp.getString("range_dis", "rb_range_far"), "id", getPackageName()));
		rg_range.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// getResourceEntryName gives the short id name, which is the form getIdentifier
				// above expects.
				sp.edit().putString("range_dis", getResources().getResourceEntryName(checkedId)).commit();
			}
		});

		((Button) findViewById(R.id.bt_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 关机: the tag answers its state, and MainActivity2.getCanshu powers it off
		((Button) findViewById(R.id.bt_guanji)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BluetoothClass.Initialize(SettingActivity.this).readChongDian();
			}
		});
	}

	private void initCheckBox(int id, final String key, String defValue) {
		CheckBox checkBox = (CheckBox) findViewById(id);
		// Only the exact string "true" checks the box; a missing key falls back to defValue.
		checkBox.setChecked(sp.getString(key, defValue).equals("true"));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// String.valueOf gives "true" or "false", the same form the check above reads.
				sp.edit().putString(key, String.valueOf(isChecked)).commit();
				// 在家静音: remember the Wi-Fi the phone is on now
				if (key.equals("sb_jinyin") && isChecked) {
					// Turning on in-home silence records the Wi-Fi the phone is on at that moment.
					// Turning it off keeps the stored name.
					sp.edit().putString("wifi_name", MainActivity2.currentWifi(SettingActivity.this)).commit();
					tv_wifi_name.setText(sp.getString("wifi_name", ""));
				}
			}
		});
	}
}
