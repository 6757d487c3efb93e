/* Stand-in for Google Play services' Marker: a marker on a GoogleMap that can take itself off again. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final MarkerOptions options;
	private final List<Marker> owner;

	/** Made by GoogleMap.addMarker; owner is the map's marker list. */
	public Marker(MarkerOptions options, List<Marker> owner) {
		this.options = options;
		this.owner = owner;
	}

	public void remove() {
		owner.remove(this);
	}

	/** Nothing is rendered, so there is no info window to show. */
	public void showInfoWindow() {
	}
}
