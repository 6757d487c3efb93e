/*
 * Drives MapActivity through the host in AppTest: taps, fixes, network changes and button presses
 * go in, and the tests read the map's fields, its markers, the alert shown last and what the stub
 * server received. Values such as the 0.66 mi, 2.0 min and $4.00 estimate are the stub server's
 * replies for the two points below. Dialogs are read through latestMessage, so a test that needs a
 * fresh one calls ShadowAlertDialog.reset first.
 */
package com.dorsaza.cash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

public class MapScreenTest extends AppTest {

	/**
	 * Pickup and destination for most rides; through HostGeocoder they read as "40.7580,-73.9855"
	 * and "40.7484,-73.9857".
	 */
	static final LatLng TIMES_SQUARE = new LatLng(40.7580, -73.9855);
	static final LatLng EMPIRE_STATE = new LatLng(40.7484, -73.9857);

	/** Signs up, starts the map and sets both points, so the route and the estimate come. */
	MapActivity startRide() {
		// The first tap sets the pickup and the second the destination; idle lets the route and
		// estimate results run.
		signUp();
		MapActivity map = startMap();
		map.onMapClick(TIMES_SQUARE);
		map.onMapClick(EMPIRE_STATE);
		idle();
		return map;
	}

	@Test
	public void withoutCustomerIdTheMapSendsToMain() {
		// No signUp here, so no id is stored and the map sends the launch back to MainActivity.
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(map.isFinishing());
	}

	@Test
	public void locationPermissionRationaleThenDeniedDialog() {
		signUp();
		// Denied with a rationale due, the map shows the rationale on start; a denied permission
		// result then brings the denied message.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.ACCESS_FINE_LOCATION, true);
		MapActivity map = startMap();
		assertEquals(app.getString(R.string.permission_rationale_location), latestMessage());

		map.onRequestPermissionsResult(1, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_DENIED });
		idle();
		assertEquals(app.getString(R.string.location_permission_denied), latestMessage());
	}

	@Test
	public void gpsOffShowsTheGpsDialog() {
		// Disabled before the map starts, since startHost enables GPS for every test.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		signUp();
		startMap();
		assertEquals(app.getString(R.string.message_gps_needed), latestMessage());
	}

	@Test
	public void aFixRecentresTheMapAndIsSent() {
		signUp();
		MapActivity map = startMap();
		// One fix recentres at zoom 15, labels the pickup with the geocoder's two lines joined by
		// a space, and sends the profile id with the coordinates.
		fix(40.7484, -73.9857);
		assertEquals(40.7484, map.map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(15, map.map.getCameraPosition().zoom, 0);
		assertEquals("40.7484,-73.9857 New York", map.pickLabel.getText().toString());
		Map<String, String> sent = server.locations.get(server.locations.size() - 1);
		assertEquals("+12125550123", sent.get("passenger_id"));
		assertEquals("40.7484", sent.get("latitude"));
		assertEquals("-73.9857", sent.get("longitude"));
	}

	@Test
	public void aFailedLocationSendShowsTheLocationError() {
		signUp();
		startMap();
		// Stopping the server makes the send of the next fix fail.
		server.stop();
		fix(40.7484, -73.9857);
		assertEquals(app.getString(R.string.message_invalid_location), latestMessage());
	}

	@Test
	public void offlineBannerThenCarsAndPickupPointsOnceAndTheLastFixResent() {
		signUp();
		MapActivity map = startMap();
		fix(40.7484, -73.9857);
		setOnline(false);
		View banner = map.findViewById(R.id.ll_connection);
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Counted after going offline, so the two online broadcasts below account for the two
		// extra sends: the last fix goes out again on each.
		int sent = server.locations.size();
		setOnline(true);
		setOnline(true);
		assertEquals(View.GONE, banner.getVisibility());
		// The second broadcast adds no markers: four with an empty snippet and three suggested
		// pickup points, as after one.
		assertEquals(4, Collections.frequency(snippets(map), ""));
		assertEquals(3, Collections.frequency(snippets(map), "SUGGESTED PICKUP POINT"));
		assertEquals(sent + 2, server.locations.size());
	}

	@Test
	public void mapTapsSetPickupThenDestination() {
		signUp();
		MapActivity map = startMap();
		map.onMapClick(TIMES_SQUARE);
		assertEquals("40.7580,-73.9855 New York", map.pickLabel.getText().toString());
		assertTrue(snippets(map).contains("pickup"));
		// After the pickup, the map waits for the destination.
		assertEquals(map.modeDrop, map.mode);

		map.onMapClick(EMPIRE_STATE);
		assertEquals("40.7484,-73.9857 New York", map.dropLabel.getText().toString());
		assertTrue(snippets(map).contains("Destination"));
	}

	@Test
	public void aGeocoderFailureSetsNoPointAndShowsNoAddress() {
		signUp();
		MapActivity map = startMap();
		HostGeocoder.offline = true;
		// With the geocoder failing, the fix leaves the waiting text, and a tap neither sets a
		// pickup nor leaves pickup mode.
		fix(40.7484, -73.9857);
		assertEquals("Waiting for Location...", map.pickLabel.getText().toString());
		map.onMapClick(TIMES_SQUARE);
		assertNull(map.pickupMarker);
		assertEquals(map.modePick, map.mode);

		HostGeocoder.offline = false;
		map.onMapClick(TIMES_SQUARE);
		HostGeocoder.offline = true;
		// A pickup set online, then a destination tap offline: the pickup stays, and no
		// destination or route appears.
		map.onMapClick(EMPIRE_STATE);
		idle();
		assertNotNull(map.pickupMarker);
		assertNull(map.dropMarker);
		assertNull(map.routePolyline);
	}

	@Test
	public void theCentrePinSelectsTheCameraPoint() {
		signUp();
		MapActivity map = startMap();
		map.map.moveCamera(CameraUpdateFactory.newLatLng(EMPIRE_STATE));
		// The centre pin takes the camera target as the pickup, equal to the last digit.
		map.findViewById(R.id.img_marker).performClick();
		assertEquals(EMPIRE_STATE.latitude, map.pickLatLng.latitude, 0);
		assertEquals(EMPIRE_STATE.longitude, map.pickLatLng.longitude, 0);
	}

	@Test
	public void aChosenPlaceMovesTheCameraAndBecomesThePickup() {
		signUp();
		MapActivity map = startMap();
		map.findViewById(R.id.img_searchpick).performClick();
		assertEquals(View.VISIBLE, map.placesSearch.getVisibility());
		map.placesSearch.setText("times");
		idle();
		// The stub server offers one suggestion for "times".
		assertEquals(1, map.placesSearch.getAdapter().getCount());

		// A ListView holding the field's adapter is passed as the parent of the click at position
		// 0.
		ListView list = new ListView(map);
		list.setAdapter(map.placesSearch.getAdapter());
		map.placesSearch.getOnItemClickListener().onItemClick(list, null, 0, 0);
		idle();
		// Choosing hides the search field, moves the camera to the place at zoom 15 and makes it
		// the pickup.
		assertEquals(View.GONE, map.placesSearch.getVisibility());
		assertEquals(40.7580, map.map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(15, map.map.getCameraPosition().zoom, 0);
		assertEquals(40.7580, map.pickLatLng.latitude, 1e-9);
		assertEquals(-73.9855, map.pickLatLng.longitude, 1e-9);
	}

	@Test
	public void bothPointsDrawTheRouteAndShowTheEstimate() {
		MapActivity map = startRide();
		assertNotNull(map.routePolyline);
		assertEquals("0.66", map.distance);
		assertEquals("2.0", map.duration);
		assertEquals(View.VISIBLE, map.priceLayout.getVisibility());
		assertEquals("$4.00", map.priceView.getText().toString());
		assertEquals(4, map.fare);
	}

	@Test
	public void routesUnderAKilometreAndOverAnHourCountMetresAndHours() {
		signUp();
		MapActivity map = startMap();
		map.onMapClick(TIMES_SQUARE);
		// A destination close by for the short case; the second map below takes one far north for
		// the long case.
		map.onMapClick(new LatLng(40.7508, -73.9855));
		idle();
		assertEquals("0.5", map.distance);
		assertEquals("2.0", map.duration);

		// A second map is started for the second ride; mapController now points at it.
		map = startMap();
		map.onMapClick(TIMES_SQUARE);
		map.onMapClick(new LatLng(41.1, -73.9855));
		idle();
		assertEquals("23.62", map.distance);
		assertEquals("76.0", map.duration);
	}

	@Test
	public void noRouteNoCarOrNoEstimateShowsNoRide() {
		signUp();
		MapActivity map = startMap();
		map.onMapClick(TIMES_SQUARE);
		// The same point twice gets no route: no line, the loader hidden and the no-ride message.
		map.onMapClick(TIMES_SQUARE);
		idle();
		assertNull(map.routePolyline);
		assertEquals(View.GONE, map.loadingDialog.getVisibility());
		assertEquals(app.getString(R.string.message_no_ride_available), latestMessage());

		// Reset so latestMessage reads only the dialog of the next case.
		ShadowAlertDialog.reset();
		map = startMap();
		// Points in London get a route but no ride from the stub.
		map.onMapClick(new LatLng(51.5007, -0.1246));
		map.onMapClick(new LatLng(51.5033, -0.1196));
		idle();
		assertNotNull(map.routePolyline);
		assertEquals(app.getString(R.string.message_no_ride_available), latestMessage());

		ShadowAlertDialog.reset();
		server.stop();
		// With the server down, the estimate task run directly on the map still ends in the
		// no-ride message.
		new EstimateFetchTask(map, "51.5007", "-0.1246", "0.28 mi", "1.0 mins").execute();
		idle();
		assertEquals(app.getString(R.string.message_no_ride_available), latestMessage());
	}

	@Test
	public void aCarWithoutBothCoordinatesTakesThePreviousOnes() {
		signUp();
		MapActivity map = startMap();
		int cars = Collections.frequency(snippets(map), "");
		// onPostExecute is called directly: the first car sends "lat|lng", the second only a
		// latitude, and both still add a marker.
		new CarTrackerTask(map.map).onPostExecute("{\"Success\":[{\"Success\":{\"Location\":\"40.7484|-73.9857\"}},"
				+ "{\"Success\":{\"Location\":\"40.7580\"}}]}");
		assertEquals(cars + 2, Collections.frequency(snippets(map), ""));
	}

	@Test
	public void fareStepsRepeatsAndNeverGoesBelowZero() {
		MapActivity map = startRide();
		// One add steps the fare from 4 to 5; seven subtractions would reach -2 but stop at 0.
		map.addButton.performClick();
		assertEquals("$5.00", map.priceView.getText().toString());
		for (int i = 0; i < 7; i++) {
			map.subButton.performClick();
		}
		assertEquals(0, map.fare);
		assertEquals("$0.00", map.priceView.getText().toString());
		// Confirming a zero fare gives the payment gateway error instead of the picker.
		map.confirmButton.performClick();
		assertEquals(app.getString(R.string.message_payment_gateway_error), latestMessage());

		// Held 950 ms before release, the long press repeats the add up to 4; a further second of
		// idling adds no more, so the repeat stops with ACTION_UP.
		map.addButton.performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(950));
		map.addButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(4, map.fare);
		assertEquals("$4.00", map.priceView.getText().toString());
	}

	/** Confirms the fare and submits the date and time as the picker offers them. */
	static void book(MapActivity map) {
		// The picker's submit uses its preset date and time.
		map.confirmButton.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.btn_time_submit).performClick();
		idle();
	}

	@Test
	public void aBookingIsSentConfirmedSavedAndTheMapResets() {
		MapActivity map = startRide();
		String pickup = map.pickLabel.getText().toString();
		book(map);

		// The mobile number goes as typed, not as the id; the price goes as "4.0" and the distance
		// with its unit.
		Map<String, String> booking = server.bookings.get(0);
		assertEquals("Ann", booking.get("booking_first_name"));
		assertEquals("ann@mail.example", booking.get("booking_email_address"));
		assertEquals("2125550123", booking.get("booking_mobile_number"));
		assertEquals(pickup, booking.get("start_location"));
		assertEquals("4.0", booking.get("est_price"));
		assertEquals("0.66 mi", booking.get("est_distance"));
		assertEquals(app.getString(R.string.title_ride_requested),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The booking is saved as the first favourite with the pickup label as its start, and the
		// map then clears both points and the route and returns to pickup mode.
		SavedRide ride = new PreferenceStore().loadFavorites(app).get(0);
		assertEquals(pickup, ride.getStartLocation());
		assertNull(map.pickupMarker);
		assertNull(map.dropMarker);
		assertNull(map.routePolyline);
		assertEquals(map.modePick, map.mode);
	}

	@Test
	public void aRefusedOrFailedBookingIsNeitherConfirmedNorSaved() {
		MapActivity map = startRide();
		// The /down path makes the server refuse; neither a confirmation nor a saved ride follows,
		// and the loader is hidden.
		System.setProperty("dorsaza.server", server.url() + "/down");
		book(map);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(new PreferenceStore().loadFavorites(app));
		assertEquals(View.GONE, map.loadingDialog.getVisibility());

		System.setProperty("dorsaza.server", server.url());
		map = startRide();
		// Stopped after the estimate, so only the booking send fails.
		server.stop();
		book(map);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(new PreferenceStore().loadFavorites(app));
	}

	@Test
	public void backClearsTheRouteThenThePickupThenLeavesToSignup() {
		MapActivity map = startRide();
		map.onBackPressed();
		// The idle gives posted work from the first back time to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, map.priceLayout.getVisibility());
		assertNull(map.routePolyline);
		assertNull(map.dropMarker);
		assertNotNull(map.pickupMarker);

		map.onBackPressed();
		assertNull(map.pickupMarker);
		// The second back only clears the pickup and opens nothing.
		assertNull(nextStarted());

		map.onBackPressed();
		Intent signup = nextStarted();
		assertEquals(CashSignupActivity.class.getName(), signup.getComponent().getClassName());
		// The third back opens the sign-up in mode 100, which refills the form from the profile.
		assertEquals(100, signup.getIntExtra("mode", 0));
	}
}
