/* Stand-in for Google Play services' Polyline: a line on a GoogleMap that can take itself off again. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
	private final PolylineOptions options;
	private final List<Polyline> owner;

	/** Made by GoogleMap.addPolyline; owner is the map's polyline list. */
	public Polyline(PolylineOptions options, List<Polyline> owner) {
		this.options = options;
		this.owner = owner;
	}

	public void remove() {
		owner.remove(this);
	}
}
