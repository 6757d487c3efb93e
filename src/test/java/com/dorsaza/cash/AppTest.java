/*
 * Base for the app's Robolectric tests: startHost runs before each test and stopHost after, and
 * the helpers drive the app through what the host can change. Most helpers end in idle so posted
 * work has run before the next assertion. startMap keeps its controller in mapController, the
 * latest map started. State a test may change, such as HostGeocoder.offline and the server
 * property, is undone in stopHost.
 */
package com.dorsaza.cash;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.gms.maps.model.Marker;

import com.mixpanel.android.mpmetrics.MPConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Plays the host around the app: the stub server with the setting pointed at it, background tasks
 * run in place, analytics kept offline, and the location permission, GPS, fixes and network that
 * Robolectric gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public abstract class AppTest {

	Application app;
	StubServer server;
	ActivityController<MapActivity> mapController;

	@Before
	public void startHost() throws Exception {
		app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
		// The server starts first so its URL can be handed to the app through the system property.
		server = StubServer.start();
		System.setProperty("dorsaza.server", server.url());
		// Background tasks then run inline on the calling thread instead of on a pool.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		MPConfig.getInstance(app).setOfflineMode(() -> true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void stopHost() {
		System.clearProperty("dorsaza.server");
		// HostGeocoder.offline is static, so a test that leaves it on would break the next one.
		HostGeocoder.offline = false;
		server.stop();
	}

	/** A passenger who has signed up. */
	void signUp() {
		// The id is the plus-prefixed form and the mobile number the bare digits, as the sign-up
		// stores them; the cleared first-time flag is what MainActivity needs to open the map.
		PassengerProfile profile = new PassengerProfile();
		profile.setId("+12125550123");
		profile.setFirstName("Ann");
		profile.setLastName("Lee");
		profile.setEmail("ann@mail.example");
		profile.setMobileNumber("2125550123");
		PreferenceStore.saveProfile(app, profile);
		PreferenceStore.setFirstTime(app, false);
	}

	/** Starts the map screen as the app opens it, with the network's broadcast delivered. */
	MapActivity startMap(Intent intent) {
		// setup takes the activity through create, start and resume before the online broadcast is
		// sent.
		mapController = Robolectric.buildActivity(MapActivity.class, intent).setup();
		setOnline(true);
		return mapController.get();
	}

	MapActivity startMap() {
		return startMap(new Intent(app, MapActivity.class));
	}

	void setOnline(boolean online) {
		// A null active network is how offline is shown; the broadcast then tells the app, and
		// idle lets its receivers run.
		NetworkInfo info = online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The snippets of the markers on the map. */
	static List<String> snippets(MapActivity map) {
		List<String> snippets = new ArrayList<String>();
		// Reads the map object's private markers list and each marker's options.snippet by
		// reflection, so renaming those fields breaks every test that counts markers.
		for (Marker marker : ReflectionHelpers.<List<Marker>>getField(map.map, "markers")) {
			snippets.add(ReflectionHelpers.getField(ReflectionHelpers.getField(marker, "options"), "snippet"));
		}
		return snippets;
	}

	/** The message of the alert dialog shown last. */
	static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The activity the app started last. */
	Intent nextStarted() {
		// Each call takes the next started intent off the queue and gives null when none is left.
		return shadowOf(app).getNextStartedActivity();
	}
}
