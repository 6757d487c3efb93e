/*
 * Shows a ride list over the host activity. On creation it hides the action bar, the pick and drop
 * layouts and the places input, and shows the fragment holder. resetToMainView reverses this and
 * clears ready, which the back handling reads through isReady. Every view except rootView is
 * looked up in the activity's layout, so the host activity must contain those ids.
 */
package com.dorsaza.cash;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class RideFragment extends BackHandlingFragment implements View.OnClickListener {

	ImageView backButton;
	ListView listView;
	RideListAdapter adapter;

	View rootView;
	ActionBar actionBar;
	AppCompatActivity activity;
	LinearLayout dropLayout, pickLayout;
	AutoCompleteTextView placesInput;
	FrameLayout fragmentHolder;
	boolean ready;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_ride, container, false);

		// The host must be an AppCompatActivity; the cast is needed for getSupportActionBar.
		activity = (AppCompatActivity) getActivity();

		placesInput = (AutoCompleteTextView) activity
				.findViewById(R.id.atv_places);

		pickLayout = (LinearLayout) activity.findViewById(R.id.linear_pick);
		dropLayout = (LinearLayout) activity.findViewById(R.id.linear_drop);
		fragmentHolder = (FrameLayout) activity
				.findViewById(R.id.fragment_holder);

		actionBar = activity.getSupportActionBar();

		// Hidden while the list is showing; resetToMainView shows it again.
		actionBar.hide();

		// Set once the view exists, so isReady reports true only between creation and
		// resetToMainView.
		ready = true;

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Looked up in the activity rather than in rootView, so these ids must exist in the
		// activity's view tree when this runs.
		listView = (ListView) getActivity().findViewById(R.id.fraglist);
		backButton = (ImageView) getActivity().findViewById(R.id.btn_back);

		fragmentHolder.setVisibility(View.VISIBLE);
		pickLayout.setVisibility(View.GONE);
		dropLayout.setVisibility(View.GONE);
		placesInput.setVisibility(View.GONE);

		backButton.setOnClickListener(this);

		// Each row uses R.layout.item.
		adapter = new RideListAdapter(getActivity(), R.layout.item);

		listView.setAdapter(adapter);

	}

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public void resetToMainView() {
		// Hides the fragment's view rather than removing the fragment, and placesInput stays GONE
		// in both states.
		rootView.setVisibility(View.GONE);
		actionBar.show();

		pickLayout.setVisibility(View.VISIBLE);
		dropLayout.setVisibility(View.VISIBLE);
		placesInput.setVisibility(View.GONE);
		fragmentHolder.setVisibility(View.GONE);

		ready = false;
	}

	@Override
	public void onClick(View v) {

		// Hands the back button to the activity's normal back handling.
		if (v == backButton)
			getActivity().onBackPressed();
	}
}
