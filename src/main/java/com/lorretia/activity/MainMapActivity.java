/*
 * Shows a map screen whose back button simply closes the activity. On every resume it reads the
 * "map" key from the private "setting" preferences, defaulting to "google". For "google" it places
 * a GoogleMapFragment into the map container and passes it MainActivity2's instance through
 * setLostAddree. The "gaode" value matches a branch with no statements.
 */
package com.lorretia.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class MainMapActivity  extends FragmentActivity{

	private SharedPreferences sp;
	private GoogleMapFragment googleMapFragment;
	private Button bt_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_map);
		bt_back=(Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		sp=getSharedPreferences("setting", MODE_PRIVATE);
		String map=sp.getString("map", "google");
		Log.e("map", map);
		if(map.equals("google")){
			// The fragment field stays set after the first resume, so coming back to this screen
			// does not add a second fragment.
			if(googleMapFragment==null){
				googleMapFragment=new GoogleMapFragment();
				FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.map, googleMapFragment,"googleMapFragment").commit();
				googleMapFragment.setLostAddree(MainActivity2.getInstance());
			}
		}else if(map.equals("gaode")){
			
		}
		super.onResume();
	}
}
