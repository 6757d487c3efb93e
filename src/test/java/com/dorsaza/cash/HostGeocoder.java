/*
 * Robolectric shadow replacing Geocoder.getFromLocation for every test under AppTest's config.
 */
package com.dorsaza.cash;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's geocoder: every point has one address, whose first line is its coordinates. While
 * offline, every lookup fails as a network failure does.
 */
@Implements(Geocoder.class)
public class HostGeocoder {

	static boolean offline;

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		// offline is static, shared by all geocoders and reset by AppTest after each test.
		if (offline)
			throw new IOException("geocoder offline");
		Address address = new Address(Locale.US);
		// Locale.US keeps a dot as the decimal mark: 40.7484, -73.9857 gives "40.7484,-73.9857",
		// which the tests read with the second line as "40.7484,-73.9857 New York". maxResults is
		// ignored.
		address.setAddressLine(0, String.format(Locale.US, "%.4f,%.4f", latitude, longitude));
		address.setAddressLine(1, "New York");
		address.setAdminArea("NY");
		return Collections.singletonList(address);
	}
}
