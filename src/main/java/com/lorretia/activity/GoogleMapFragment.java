/*
 * Shows a Google map inside a support Fragment, centres it on the device's network location and
 * passes each fix to a registered LostAddress callback. onCreateView inflates the layout and
 * forwards lifecycle calls to the MapView. Only when Play services report SUCCESS and getMap
 * returns a map does it enable the my-location layer, apply the last known network fix, subscribe
 * to network updates and install a click handler that opens LostActivity. onLocationChanged stores
 * the fix in the public longitude and latitude fields before handing them, with mAddress, to the
 * callback. setLostAddree has to be called before onCreateView, because the first fix can be
 * delivered from inside onCreateView and onLocationChanged calls the callback directly.
 */
package com.lorretia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class GoogleMapFragment extends Fragment implements LocationListener{
	/** * map模块 */
	public GoogleMap googleMap;
	private MapView mMap;
	private LocationManager locationManager;
	private SharedPreferences sp;
	
	
	/**
	 * Receives each location fix as longitude, latitude and the current mAddress text, in that
	 * order.
	 */
	public interface LostAddress{
		public void getLostAddress(double longitude,double latitude,String address);
		}
	
	private LostAddress lostAddress;
	
	/**
	 * Last fix received; both stay 0.0 until onLocationChanged runs. mAddress is sent unchanged
	 * with every fix, since nothing in this class assigns it.
	 */
	public double longitude=0.0;
	public double latitude=0.0;
	public String mAddress="";
	
	public GoogleMapFragment() {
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
		// MapView needs its host to forward lifecycle calls; onCreate must come before getMap.
		// This onResume makes the map live right after inflation, before the fragment's own
		// onResume forwards the call again.
		mMap.onCreate(savedInstanceState);
		mMap.onResume();
		
		// A failure here is only logged, and the availability check below decides whether the map
		// is used.
		try {
			MapsInitializer.initialize(getActivity());
		} catch (GooglePlayServicesNotAvailableException e) {
			Log.e("GooglePlayServicesNotAvailableException", "GooglePlayServicesNotAvailableException"); 
			e.printStackTrace();
		}
		
		//检查谷歌play services 是否可用.
		int servicesStatue = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		// When services are unavailable or getMap returns null, no listener is registered and
		// googleMap stays null.
		if (servicesStatue == ConnectionResult.SUCCESS) {
			googleMap = mMap.getMap();
			
			if (googleMap != null) {
				// 显示当前位置  
				googleMap.setMyLocationEnabled(true);

				locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
			 locationManager.getBestProvider(criteria, true); 
				
				// The cached network fix, if there is one, is applied at once, so the camera moves
				// before the first live update.
				Location lastKnownLocation =locationManager.getLastKnownLocation("network");
				if (lastKnownLocation!=null) {
					onLocationChanged(lastKnownLocation);
				}

				

				try {
					// Asks for network-provider updates at most every 15000 ms and only after a
					// move of at least 1 metre; any exception is swallowed so the view is still
					// returned.
					locationManager.requestLocationUpdates("network", 15000, 1,
							GoogleMapFragment.this);
				} catch (Exception ex) {
				}
			
				//点击地图时打开丢失界面
				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    
					@Override
					public void onMapClick(LatLng point) {
						Log.e("onMapClick", point.latitude + "--"
								+ point.longitude);
						

						// A tap anywhere on the map starts LostActivity; the tapped point itself
						// is only logged.
						getActivity().startActivity(new Intent(getActivity(), LostActivity.class));
						
						
					}
				});
			
			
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
		// Forwarded after super, so the MapView pauses together with the fragment.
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
		
		// The camera is first animated to zoom 10, then moved to the same point and animated to
		// zoom 15, so 15 is the last zoom requested.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
				new LatLng(location.getLatitude(), location.getLongitude()), 10);
		googleMap.animateCamera(cameraUpdate);

			
			   // Kept in public fields so the host can read the last fix. LatLng takes latitude
			   // first, the reverse of the callback's argument order.
			   longitude=location.getLongitude();
			   latitude=location.getLatitude();
			LatLng latLng = new LatLng(latitude, longitude);

			 googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			 googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
			 // MainMapActivity hands MainActivity2 in as lostAddress.
			 lostAddress.getLostAddress(longitude, latitude, mAddress);
			
			   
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
