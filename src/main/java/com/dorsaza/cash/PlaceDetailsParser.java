/*
 * Pulls the coordinates out of a place-details reply, ignoring every other field.
 */
package com.dorsaza.cash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDetailsParser {

	/**
	 * Returns the place's position, result.geometry.location, as a one-item list of {"lat", "lng"}.
	 * A reply without it throws JSONException.
	 */
	public List<HashMap<String, String>> parseDetails(JSONObject jObject) throws JSONException {

		JSONObject location = jObject.getJSONObject("result").getJSONObject("geometry")
				.getJSONObject("location");

		HashMap<String, String> place = new HashMap<String, String>();
		// Both values go through Double.toString, so a lat of 40.758 becomes "40.758".
		place.put("lat", Double.toString(location.getDouble("lat")));
		place.put("lng", Double.toString(location.getDouble("lng")));

		// Always a single-item list; callers read index 0.
		List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
		places.add(place);
		return places;
	}
}
