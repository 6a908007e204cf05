/*
 * Shows a Google map centred on the device's network location and drops one marker for a lost item
 * whose details the host LostMainMapActivity holds. onCreateView forwards lifecycle calls to the
 * MapView. Only when Play services report SUCCESS and getMap returns a map does it enable the
 * my-location layer, apply the last known network fix, subscribe to network updates and add the
 * marker. The marker is built from the host's gps, name, time and address fields. The fragment has
 * to be attached to a LostMainMapActivity whose gps field is already set when the view is created,
 * because the host is cast and gps is parsed here. Location fixes only move the camera and update
 * the public longitude and latitude fields.
 */
package com.lorretia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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

public class GoogleMapFragment1 extends Fragment implements LocationListener{
	/** * map模块 */
	public GoogleMap googleMap;
	private MapView mMap;
	private LocationManager locationManager;
	private SharedPreferences sp;
	
	
	public interface LostAddress{
		public void getLostAddress(double longitude,double latitude,String address);
		}
	
	private LostAddress lostAddress;
	
	public double longitude=0.0;
	public double latitude=0.0;
	public String mAddress="";
	
	public GoogleMapFragment1() {
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);		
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
			 // getLastKnownLocation also skips the subscription; in either case the marker setup
			 // below still runs.
			 try{
			 Location lastKnownLocation =locationManager.getLastKnownLocation("network");
			 
				if (lastKnownLocation!=null) {
					onLocationChanged(lastKnownLocation);
				}


				// Network-provider updates at most every 15000 ms and only after a move of at
				// least 1 metre.
				locationManager.requestLocationUpdates("network", 15000, 1,
						GoogleMapFragment1.this);
			 }catch(Exception e){}
				// Taps are only logged; unlike GoogleMapFragment, nothing is opened.
				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {         
					@Override
					public void onMapClick(LatLng point) {
						Log.e("onMapClick", point.latitude + "--"
								+ point.longitude);
						
						
					}
				});

				// 标出丢失位置，gps格式为"经度,纬度"
				MarkerOptions markerOptions = new MarkerOptions();
				// This cast ties the fragment to LostMainMapActivity; under any other host it
				// throws ClassCastException.
				LostMainMapActivity activity=(LostMainMapActivity)getActivity();
			    
					
					// split[1] becomes the latitude and split[0] the longitude, so "113.9,22.5"
					// puts the marker at LatLng(22.5, 113.9). A value without a comma throws
					// ArrayIndexOutOfBoundsException and a non-numeric part throws
					// NumberFormatException; neither is caught here.
					String[] split = activity.gps.split(",");
					   markerOptions.position(new LatLng(Double.valueOf(split[1]), Double.valueOf(split[0])))
						.title(activity.name+"  "+activity.time)
	                    .snippet(activity.address);

					    // showInfoWindow opens the title and snippet bubble at once instead of
					    // waiting for a tap on the marker.
					    if (googleMap != null) {
					    // Adds a marker on the map at the specified position.  
					    googleMap.addMarker(markerOptions).showInfoWindow(); 
					    }

	          	  
			
			}
		}
		return view;
	}
	
	
	public void setLostAddree(LostAddress lostAddress){
		
		   this.lostAddress=lostAddress;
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

			
			   // Only stored here; unlike GoogleMapFragment, no callback is told about the fix.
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
