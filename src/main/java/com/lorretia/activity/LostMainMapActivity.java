/*
 * Shows a single lost item on a map. onResume copies the name, address, time and gps extras from
 * the launching Intent into public fields. When the "map" preference is "google" (the default), it
 * then adds GoogleMapFragment1 once, and that fragment reads these fields when it builds its view.
 * The back button finishes with RESULT_OK, which LostActivity treats as a request to show its list
 * when the request code is 1.
 */
package com.lorretia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class LostMainMapActivity extends FragmentActivity{

	private SharedPreferences sp;
	public String gps;
	private GoogleMapFragment1 googleMapFragment1;	
	private Button bt_back;
	public String name;
	public String address;
	public String time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_map);
		bt_back=(Button)findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				Intent data=new Intent();
				setResult(RESULT_OK, data);
				finish();
			}
		});

	}
	
	@Override
	protected void onResume() {

		 sp = getSharedPreferences("setting", Context.MODE_PRIVATE);  
		 String str = sp.getString("map", "google");
		 // Set before the fragment transaction, so the values are in place when GoogleMapFragment1
		 // reads them.
		 name = getIntent().getStringExtra("name");
		 address=getIntent().getStringExtra("address");
		 time= getIntent().getStringExtra("time");
		 gps=getIntent().getStringExtra("gps");
			Log.e("map", str); 
		 if(str.equals("google")){
			// The null check stops later resumes from replacing the fragment again.
			if(googleMapFragment1==null){
				googleMapFragment1=new GoogleMapFragment1();
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				 fragmentTransaction.replace(R.id.map, googleMapFragment1, "googleMapFragment1").commit();
		}
			
		 }else if(str.equals("gaode")){
			 
		 }
		super.onResume();
	}
	

}
