/*
 * Robolectric tests of the lost-place records in GpsDB and the three map screens. A lost link
 * writes a row with the geocoded street; LostActivity shows the records as markers and as an
 * editable list; LostMainMapActivity shows one record; MainMapActivity follows the phone's
 * position. Positions are fed in as fix() locations through the shadow LocationManager, and the
 * gps string is stored with longitude first. stopsFollowingOnceDestroyed is shared by the map
 * tests to check that a destroyed screen ignores later positions.
 */
package com.lorretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.lorretia.helper.GpsDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LostTest {

	/** The geocoder that the app makes for itself answers one street. */
	@Implements(Geocoder.class)
	public static class StreetGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "1 Harbour Street");
			return Collections.singletonList(address);
		}
	}

	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Both the wall time and the elapsed-realtime time are set, so the location counts as
		// complete.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	private static LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static void records(int count) {
		// Record i gets the name tagi, the street "street i", a day string ending in i, and the
		// gps 13.i,52.5. A count above 9 would give the day three digits.
		for (int i = 1; i <= count; i++) {
			GpsDB.addstu(RuntimeEnvironment.getApplication(), "tag" + i, "street " + i, "2026-12-0" + i, Host.ADDRESS,
					"13." + i + ",52.5");
		}
	}

	private static int recordCount() {
		Cursor c = GpsDB.queryStudentAll(RuntimeEnvironment.getApplication());
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	@Config(shadows = StreetGeocoder.class)
	public void aLostLinkSavesWhereTheTagWasLost() {
		MainActivity2 activity = Host.start();
		// The position 52.52, 13.40 is already known when the link drops, so the record takes
		// these coordinates and the street from the shadow geocoder.
		shadowOf(locations()).simulateLocation(fix(52.52, 13.40));
		Host.idle();
		shadowOf(Host.pair(activity, Host.ADDRESS)).notifyDisconnection(Host.ADDRESS);
		Host.idle();
		Cursor c = GpsDB.queryStudentAll(activity);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// Column 1 holds the name, 2 the street, 4 the tag address and 5 the gps string, with
		// longitude first: 13.4,52.52.
		assertEquals("Tag", c.getString(1));
		assertEquals("1 Harbour Street", c.getString(2));
		assertEquals(Host.ADDRESS, c.getString(4));
		assertEquals("13.4,52.52", c.getString(5));
		c.close();
	}

	@Test
	public void theMapTabShowsTheNewestFiveRecordsAndThePhonesPlace() {
		Host.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Host.PERMISSIONS);
		shadowOf(locations()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(48.1, 11.5));
		// Of six records, five are shown as markers. The first is tag2 and the last is street 6 at
		// 52.5, 13.6, so the oldest is left out and the markers keep insertion order.
		records(6);
		ActivityController<LostActivity> controller = Robolectric.buildActivity(LostActivity.class).setup();
		LostActivity activity = controller.get();
		Host.idle();
		GoogleMap map = ((LostGoogleMapFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("lostGoogleMapFragment")).googleMap;
		List<Marker> markers = map.getMarkers();
		assertEquals(5, markers.size());
		assertEquals("tag2  2026-12-02", markers.get(0).getTitle());
		assertEquals("street 6", markers.get(4).getSnippet());
		assertEquals(52.5, markers.get(4).getPosition().latitude, 1e-9);
		assertEquals(13.6, markers.get(4).getPosition().longitude, 1e-9);
		// The camera centres on the last known phone position, 48.1, at zoom 15.
		assertEquals(48.1, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(15, map.getCameraPosition().zoom, 0);

		// Pausing and resuming the screen must not add the markers a second time.
		controller.pause().resume();
		assertEquals(5, map.getMarkers().size());
		stopsFollowingOnceDestroyed(controller, map);
	}

	/** A closed map no longer moves with the phone. */
	private static void stopsFollowingOnceDestroyed(ActivityController<?> controller, GoogleMap map) {
		// Stores the camera target, destroys the screen and lets 16 s pass. A far-away position is
		// then fed in, and the target must not have moved.
		double latitude = map.getCameraPosition().target.latitude;
		controller.pause().stop().destroy();
		Host.later(16000);
		shadowOf(locations()).simulateLocation(fix(1, 1));
		Host.idle();
		assertEquals(latitude, map.getCameraPosition().target.latitude, 1e-9);
	}

	@Test
	public void theListTabDeletesTheSelectedRecordsAndOpensOne() {
		Host.reset();
		records(3);
		LostActivity activity = Robolectric.buildActivity(LostActivity.class).setup().get();
		Host.click(activity.findViewById(R.id.rb_list));
		ListView list = (ListView) activity.findViewById(R.id.lv_lost);
		assertEquals(3, list.getAdapter().getCount());

		// Row 2 is tag3, and tapping it opens LostMainMapActivity with that record's gps of
		// 13.3,52.5.
		Host.clickRow(list, 2);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(LostMainMapActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("13.3,52.5", open.getStringExtra("gps"));

		// tv_edit turns on selection. Rows 0 and 2 are then selected, and tv_delete confirmed with
		// button1 removes both from GpsDB and from the list, leaving tag2.
		Host.click(activity.findViewById(R.id.tv_edit));
		Host.clickRow(list, 0);
		Host.clickRow(list, 2);
		Host.click(activity.tv_delete);
		Host.click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
		assertEquals(1, recordCount());
		assertEquals(1, list.getAdapter().getCount());
		Cursor c = GpsDB.queryStudentAll(activity);
		c.moveToFirst();
		assertEquals("tag2", c.getString(1));
		c.close();
	}

	@Test
	public void aRecordOpensItsMarker() {
		Host.reset();
		// The extras carry one record's fields, with gps again written longitude first.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LostMainMapActivity.class)
				.putExtra("name", "tag1").putExtra("address", "street 1").putExtra("time", "2026-12-01")
				.putExtra("gps", "13.4,52.52");
		shadowOf(locations()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(48.1, 11.5));
		ActivityController<LostMainMapActivity> controller = Robolectric.buildActivity(LostMainMapActivity.class, intent).setup();
		Host.idle();
		GoogleMap map = ((GoogleMapFragment1) controller.get().getSupportFragmentManager()
				.findFragmentByTag("googleMapFragment1")).googleMap;
		Marker marker = map.getMarkers().get(0);
		// The camera follows the phone at 48.1, while the marker sits at the record's position,
		// 52.52, 13.4.
		assertEquals(48.1, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(52.52, marker.getPosition().latitude, 1e-9);
		assertEquals(13.4, marker.getPosition().longitude, 1e-9);
		assertEquals("tag1  2026-12-01", marker.getTitle());
		assertEquals("street 1", marker.getSnippet());
		stopsFollowingOnceDestroyed(controller, map);
	}

	@Test
	public void theCurrentPlaceMapFollowsTheFixAndATapOpensTheLostPlaces() {
		MainActivity2 main = Host.start();
		ActivityController<MainMapActivity> controller = Robolectric.buildActivity(MainMapActivity.class).setup();
		MainMapActivity activity = controller.get();
		Host.idle();
		// The position 40.7, -74.0 moves this map's camera and is also copied into the latitude
		// and longitude fields of the MainActivity2 instance.
		shadowOf(locations()).simulateLocation(fix(40.7, -74.0));
		Host.idle();
		GoogleMapFragment fragment = (GoogleMapFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("googleMapFragment");
		assertEquals(40.7, fragment.googleMap.getCameraPosition().target.latitude, 1e-9);
		assertEquals(-74.0, main.longitude, 1e-9);
		assertEquals(40.7, main.latitude, 1e-9);

		View mapView = activity.findViewById(R.id.mapview);
		// A down and up touch on mapview count as a tap, which opens LostActivity.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(LostActivity.class.getName(), open.getComponent().getClassName());
		stopsFollowingOnceDestroyed(controller, fragment.googleMap);
	}
}
