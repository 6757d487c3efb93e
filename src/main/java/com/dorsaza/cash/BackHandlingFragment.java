package com.dorsaza.cash;

import android.app.Fragment;

/**
 * A screen shown over the map that MapActivity.onBackPressed closes first.
 */
public abstract class BackHandlingFragment extends Fragment {

	/**
	 * true while the screen is shown, so back should close it.
	 */
	public abstract boolean isReady();

	/**
	 * Closes the screen and shows the map's views again.
	 */
	public abstract void resetToMainView();
}
