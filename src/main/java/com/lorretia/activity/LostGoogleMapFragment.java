/*
 * Shows a Google map centred on the device's network location, with markers for lost-item records
 * stored in GpsDB. onCreateView forwards lifecycle calls to the MapView. Only when Play services
 * report SUCCESS and getMap returns a map does it enable the my-location layer, apply the last
 * known network fix, subscribe to network updates and initialise BluetoothClass. Each onResume
 * clears the map and the markerOptions list, builds one MarkerOptions per cursor row, then hands
 * the list to showMarkerOptions, which draws at most the last five. Location fixes only move the
 * camera and update the public longitude and latitude fields.
 */
package com.lorretia.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorretia.entity.Gps;
import com.lorretia.helper.GpsDB;
import com.lorretia.sdk.BluetoothClass;

import java.util.ArrayList;
import java.util.List;

public class LostGoogleMapFragment extends Fragment implements LocationListener{
	/** * map模块 */
	public GoogleMap googleMap;
	private MapView mMap;
	private LocationManager locationManager;
	private SharedPreferences sp;
	BluetoothClass bluetoothClass;
	
	public interface LostAddress{
		public void getLostAddress(double longitude,double latitude,String address);
		}
	
	
	public double longitude=0.0;
	public double latitude=0.0;
	public String mAddress="";
	
	/**
	 * Filled by onResume from that resume's rows, one entry per row read.
	 */
	private List<MarkerOptions> markerOptions=new ArrayList<MarkerOptions>();
	
	public LostGoogleMapFragment() {
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.googlemap, container, false);
		mMap = (MapView) view.findViewById(R.id.mapview);
		mMap.onCreate(savedInstanceState);
		// MapView needs its host to forward lifecycle calls; onCreate must come before getMap, and
		// this onResume makes the map live right after inflation.
		mMap.onResume();
		
		try {
			MapsInitializer.initialize(getActivity());
		} catch (GooglePlayServicesNotAvailableException e) {
			Log.e("GooglePlayServicesNotAvailableException", "GooglePlayServicesNotAvailableException"); 
			e.printStackTrace();
		}
		
		//检查谷歌play services 是否可用.
		int servicesStatue = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (servicesStatue == ConnectionResult.SUCCESS) {
			googleMap = mMap.getMap();
			
			if (googleMap != null) {
				// 显示当前位置  
				googleMap.setMyLocationEnabled(true);

				locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
			 locationManager.getBestProvider(criteria, true); 
			 
			 // The cached fix and the update subscription share one try, so an exception from
			 // getLastKnownLocation also skips the subscription; the click handler is still
			 // installed afterwards.
			 try{
				 Location lastKnownLocation =locationManager.getLastKnownLocation("network");

				if (lastKnownLocation!=null) {
					onLocationChanged(lastKnownLocation);
				}
				
				// Network-provider updates at most every 15000 ms and only after a move of at
				// least 1 metre.
				locationManager.requestLocationUpdates("network", 15000, 1,
						LostGoogleMapFragment.this);
				}catch(Exception ex){					
				}		
				
				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    
					@Override
					public void onMapClick(LatLng point) {
						Log.e("onMapClick", point.latitude + "--"
								+ point.longitude);
						
						
					}
				});
			sp = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);

				// Runs only in the usable-map branch, so bluetoothClass stays null when Play
				// services are unavailable or getMap returns null.
				bluetoothClass = BluetoothClass.Initialize(getActivity());

			}
		}
		return view;
	}
	@Override
	public void onPause() {
		Log.e("GoogleMapFragment", "onPause");

		super.onPause();
		mMap.onPause();
	}
	
	@Override
	public void onDestroy() {
		Log.e("GoogleMapFragment", "onDestroy()");

		super.onDestroy();
		mMap.onDestroy();
		// Null when Play services were unavailable, because the manager is only fetched inside
		// that branch.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onResume() {
		
		 sp = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE); 
		
		Log.e("GoogleMapFragment", "onResume()");

		super.onResume();
		mMap.setVisibility(MapView.VISIBLE);	
		mMap.onResume();
		
		// This runs on every resume. Column 1 is the name, 2 the lost address, 3 the time and 5
		// the position. If googleMap is null, options are still collected but nothing is drawn.
		this.markerOptions.clear();
		if (googleMap != null) {
			// Clearing first stops markers from piling up across resumes, since every row is added
			// again below.
			googleMap.clear();
		}
		Cursor c= GpsDB.queryStudentAll(getActivity());
		    while(c.moveToNext()){
		    	Gps gps=new Gps();
		    MarkerOptions markerOptions = new MarkerOptions();
		    gps.setDeviceAddress(c.getString(1));
		    gps.setLostAddress(c.getString(2));
		    gps.setTime(c.getString(3));
		    gps.setJindu(c.getString(5));
		    // 第5列为"经度,纬度"
		    String[] split = c.getString(5).split(",");
		   // The title is the name and the time joined by two spaces; the lost address appears as
		   // the snippet.
		   markerOptions.position(new LatLng(Double.valueOf(split[1]), Double.valueOf(split[0])))
			.title(c.getString(1)+"  "+c.getString(3))
            .snippet(c.getString(2));
		  this.markerOptions.add(markerOptions);   
		 }
		 c.close();
		 // Drawn once, after all rows are read, so only the newest five appear.
		 showMarkerOptions(this.markerOptions);
		 
		
	}
	
	// 最多显示最近的5个标记
	private void showMarkerOptions(List<MarkerOptions> markerOptions){
		// With 8 options, i runs from 3 to 7 and draws the last five in cursor order. With five or
		// fewer, every option is drawn, and an empty list draws nothing.
		if(markerOptions.size()>5){
			for(int i=markerOptions.size()-5;i<markerOptions.size();i++){
				if (googleMap != null) {
				    // Adds a marker on the map at the specified position.  
				    googleMap.addMarker(markerOptions.get(i)).showInfoWindow(); 
				    }
			}
		}else{
			
			for(int i=0;i<markerOptions.size();i++){
				if (googleMap != null) {
				    // Adds a marker on the map at the specified position.  
				    googleMap.addMarker(markerOptions.get(i)).showInfoWindow(); 
				    }
		}
	}
	}
	/**
	 * 定位改变时会调用该方法接口
	 * 
	 */
	@Override
	public void onLocationChanged(Location location) {
		
		// The camera is animated to zoom 10, then moved to the same point and animated to zoom 15,
		// so 15 is the last zoom requested.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
				new LatLng(location.getLatitude(), location.getLongitude()), 10);
		googleMap.animateCamera(cameraUpdate);

			
			   // Only stored here; no callback is told about the fix.
			   longitude=location.getLongitude();
			   latitude=location.getLatitude();
			LatLng latLng = new LatLng(latitude, longitude);

			 googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			 googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
			
			   
			 Log.e("onLocationChanged", location.getLatitude() + "--"
						+ location.getLongitude() + "--"
						+ location.getProvider());

	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	
}
