/*
 * Gives the stored passenger profile, reading it through PreferenceStore on each call.
 */
package com.dorsaza.cash;

import android.app.Application;

/**
 * The application object, named in the manifest.
 */
public class UserData extends Application {

	public PassengerProfile getPassengerProfile() {
		return PreferenceStore.loadProfile(this);
	}
}
