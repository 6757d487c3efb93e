/* Stand-in for Google Play services' LocationSettingsRequest: only its Builder, which collects location requests. */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {
	private LocationSettingsRequest() {
	}

	public static final class Builder {
		private final List<LocationRequest> requests = new ArrayList<>();

		public Builder addLocationRequest(LocationRequest request) {
			requests.add(request);
			return this;
		}
	}
}
