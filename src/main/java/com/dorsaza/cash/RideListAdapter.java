/*
 * Loads the saved rides once, when built, and binds each one to a row of the given layout.
 */
package com.dorsaza.cash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The saved rides, each row showing its start, destination and time.
 */
public class RideListAdapter extends ArrayAdapter<SavedRide> {

	private int layout;

	public RideListAdapter(Context context, int layout) {
		// The adapter starts on its own empty list and the stored rides are appended, so a null
		// store leaves it empty with count 0.
		super(context, layout, new ArrayList<SavedRide>());
		this.layout = layout;
		// loadFavorites gives null when no ride has been saved.
		ArrayList<SavedRide> rides = new PreferenceStore().loadFavorites(context);
		if (rides != null)
			addAll(rides);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a new one is inflated, without attaching it to
		// parent.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		// The layout must hold tv_start, tv_destination and tv_ride_time, or findViewById returns
		// null and setText fails.
		SavedRide ride = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_start)).setText(ride.getStartLocation());
		((TextView) convertView.findViewById(R.id.tv_destination)).setText(ride.getDestination());
		((TextView) convertView.findViewById(R.id.tv_ride_time)).setText(ride.getTime());
		return convertView;
	}
}
