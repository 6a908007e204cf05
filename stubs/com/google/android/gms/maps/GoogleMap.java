/*
 * Stand-in for Google Maps' GoogleMap, which needs the Play services app: a plain map that keeps its
 * camera and markers, and turns a point of its view into the place under it (Web Mercator).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMapClickListener onMapClickListener;

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	/** The markers on the map, oldest first. */
	public List<Marker> getMarkers() {
		return markers;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/** A tap at (x, y) of a view of width by height whose centre shows the camera target. */
	void click(float x, float y, int width, int height) {
		if (onMapClickListener == null) {
			return;
		}
		double worldSize = 256 * Math.pow(2, zoom);
		double centreX = (target.longitude + 180) / 360 * worldSize;
		double sin = Math.sin(Math.toRadians(target.latitude));
		double centreY = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
		double px = centreX + x - width / 2.0;
		double py = centreY + y - height / 2.0;
		double longitude = px / worldSize * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / worldSize))));
		onMapClickListener.onMapClick(new LatLng(latitude, longitude));
	}
}
