/*
 * Turns a directions reply into drawable paths. parse walks routes, then legs, then steps, and
 * appends each step's decoded points to one path per route, so the step order is the drawing
 * order. decodePolyline keeps its running sums only within one call.
 */
package com.dorsaza.cash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteParser {

	/**
	 * Returns one list of {"lat", "lng"} points a route: the decoded polylines of its legs' steps,
	 * in order. A reply without routes throws JSONException.
	 */
	public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {

		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		JSONArray jRoutes = jObject.getJSONArray("routes");

		for (int i = 0; i < jRoutes.length(); i++) {
			List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
			JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
			for (int j = 0; j < jLegs.length(); j++) {
				JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
				for (int k = 0; k < jSteps.length(); k++) {
					String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
					path.addAll(decodePolyline(polyline));
				}
			}
			routes.add(path);
		}
		return routes;
	}

	/**
	 * Decodes Google's encoded polyline format: each value is the difference from the previous one
	 * in 1e-5 degrees, zig-zag signed, sent in 5-bit chunks offset by 63, the last chunk without
	 * the 0x20 bit.
	 */
	private List<HashMap<String, String>> decodePolyline(String encoded) {

		List<HashMap<String, String>> points = new ArrayList<HashMap<String, String>>();
		int index = 0;
		int lat = 0, lng = 0;

		// A string that ends inside a value makes charAt throw StringIndexOutOfBoundsException.
		while (index < encoded.length()) {
			// A point is two values in order, lat then lng, each read up to its final chunk.
			int[] delta = new int[2];
			for (int n = 0; n < 2; n++) {
				int b, shift = 0, result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					// Example: chunk values 0x25 then 0x03 give 5 | 3<<5 = 101; the loop stops at
					// 0x03 because it is below 0x20.
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Zig-zag sign: an odd result r gives ~(r>>1), an even one r>>1; 101 gives -51 and
				// 4 gives 2.
				delta[n] = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			}
			lat += delta[0];
			lng += delta[1];

			HashMap<String, String> point = new HashMap<String, String>();
			// The sums are in 1e-5 degrees: a running lat of 3850000 becomes "38.5".
			point.put("lat", Double.toString(lat / 1E5));
			point.put("lng", Double.toString(lng / 1E5));
			points.add(point);
		}
		return points;
	}
}
