package com.dorsaza.cash;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.mixpanel.android.mpmetrics.MPConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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

	@Before
	public void startHost() throws Exception {
		app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
		server = StubServer.start();
		System.setProperty("dorsaza.server", server.url());
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		MPConfig.getInstance(app).setOfflineMode(() -> true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void stopHost() {
		System.clearProperty("dorsaza.server");
		server.stop();
	}

	/** A passenger who has signed up. */
	void signUp() {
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
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		return controller.get();
	}

	MapActivity startMap() {
		return startMap(new Intent(app, MapActivity.class));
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

	/** The activity the app started last. */
	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}
}
