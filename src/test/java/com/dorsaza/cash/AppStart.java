/*
 * One scripted launch, run for its printed result and asserting nothing.
 */
package com.dorsaza.cash;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app under Robolectric, its host here (README: mvn -q test -Dtest=AppStart): the stub
 * server with the setting pointed at it, the location permission granted, GPS on, a location fix
 * and the geocoder's answer; then MainActivity is launched as the launcher does and the screen in
 * front is printed.
 */
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		// The fix is given before launch so a location is already there when a map screen starts.
		fix(40.7580, -73.9855);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(MainActivity.class, launch).setup();
		// MainActivity only names the next screen and finishes; that intent is built and set up
		// here to see which screen ends in front. With no profile stored, it names the sign-up.
		Intent next = nextStarted();
		Activity front = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("In front: " + front.getClass().getSimpleName());
	}
}
