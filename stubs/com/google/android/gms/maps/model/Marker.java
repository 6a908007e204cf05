/* Stand-in for Google Maps' Marker: a marker on the plain map, made from its options. */
package com.google.android.gms.maps.model;

public class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public void showInfoWindow() {
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}
}
