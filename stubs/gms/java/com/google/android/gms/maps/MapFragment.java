/* Stand-in for Google Play services' MapFragment: a plain grey view that hands out its one GoogleMap. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();
	private final List<OnMapReadyCallback> pending = new ArrayList<>();
	private boolean activityCreated;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.LTGRAY);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activityCreated = true;
		List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
		pending.clear();
		for (OnMapReadyCallback callback : callbacks) {
			callback.onMapReady(map);
		}
	}

	/** Calls back once the activity is created: at once if it already is, else from onActivityCreated. */
	public void getMapAsync(OnMapReadyCallback callback) {
		if (activityCreated) {
			callback.onMapReady(map);
		} else {
			pending.add(callback);
		}
	}
}
