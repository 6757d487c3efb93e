/*
 * Holds three display strings for a booked ride, set only through the constructor; no setters
 * exist, and the ride list shows them as given.
 */
package com.dorsaza.cash;

/**
 * A booked ride, kept by PreferenceStore as JSON through Gson.
 */
public class SavedRide {

	private String startLocation;
	private String destination;
	private String time;

	public SavedRide(String startLocation, String destination, String time) {
		this.startLocation = startLocation;
		this.destination = destination;
		this.time = time;
	}

	public String getStartLocation() {
		return startLocation;
	}

	public String getDestination() {
		return destination;
	}

	public String getTime() {
		return time;
	}
}
