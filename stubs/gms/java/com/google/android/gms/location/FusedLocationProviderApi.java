/* Stand-in for Google Play services' FusedLocationProviderApi: passes on fixes from Android's GPS provider. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
	private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

	FusedLocationProviderApi() {
	}

	/** The GPS provider's last known fix, or null if there is none or the location permission is missing. */
	public Location getLastLocation(GoogleApiClient client) {
		try {
			return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	/** Passes GPS fixes on to the listener on the main thread; does nothing without the location permission. */
	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		removeLocationUpdates(client, listener);
		android.location.LocationListener relay = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		try {
			manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval,
					request.smallestDisplacement, relay, Looper.getMainLooper());
		} catch (SecurityException e) {
			return;
		}
		registered.put(listener, relay);
	}

	/** Stops the updates for this listener; does nothing if it has none. */
	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener relay = registered.remove(listener);
		if (relay != null) {
			manager(client).removeUpdates(relay);
		}
	}

	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
