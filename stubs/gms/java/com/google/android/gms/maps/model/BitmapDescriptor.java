/* Stand-in for Google Play services' BitmapDescriptor: holds the drawable resource id of a marker icon. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
