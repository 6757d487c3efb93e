/*
 * Routes each launch: only a stored, non-empty profile id together with a cleared first-time flag
 * opens the map, anything else the sign-up. It finishes itself, so it is left off the back stack.
 */
package com.dorsaza.cash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The launcher: a stored profile with an id opens the map, anything else the sign-up.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PassengerProfile profile = PreferenceStore.loadProfile(this);
		if (!TextUtils.isEmpty(profile.getId()) && !PreferenceStore.isFirstTime(this)) {
			startActivity(new Intent(this, MapActivity.class));
		} else {
			startActivity(new Intent(this, CashSignupActivity.class));
		}
		finish();
	}
}
