/*
 * Downloads suggested pickup points as JSON in the background and puts a blue marker on the given
 * map for each one. doInBackground returns the raw reply text, or the empty string on an
 * IOException. onPostExecute runs on the main thread, where the map may be changed; it parses the
 * text and adds the markers. Every point is collected before any marker is drawn.
 */
package com.dorsaza.cash;

import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorsaza.cash.utls.CommonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickupPointsTask extends AsyncTask {
	Marker marker;
	MarkerOptions markerOptions;
	GoogleMap map;

	public PickupPointsTask(GoogleMap map) {
		this.map = map;

	}

	@Override
	protected Object doInBackground(Object[] params) {
		String api = "http://maps-host.example/pickuppoints.php?format=json";
		BufferedReader reader = null;
		InputStream in = null;
		String result = "";
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(CommonUtils.serverUrl(api));
		try {
			HttpResponse response = client.execute(post);
			if (response != null) {
				in = response.getEntity().getContent();
				reader = new BufferedReader(new InputStreamReader(in));
				String nextLine = "";
				StringBuilder builder = new StringBuilder();
				try {
					while ((nextLine = reader.readLine()) != null) {
						builder.append(nextLine + "\n");
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// close the stream
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				result = builder.toString();
			}
		} catch (IOException e) {

		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		List<LatLng> points = new ArrayList<LatLng>();
		String lat = "0";
		String lng = "0";
		Double latitude = 0.0;
		Double longitude = 0.0;
		if (result != null) {
			try {

				// Json string to json array
				JSONObject jsonObject = new JSONObject(result.toString());
				// Expects a top-level object whose Success array holds objects, each wrapping
				// another Success object that carries a Location string.
				JSONArray jsonArray = jsonObject.getJSONArray("Success");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					JSONObject point = object.getJSONObject("Success");
					String location = point.getString("Location");
					// location holds "latitude|longitude"
					if (location.split("\\w+").length > 1) {
						lat = location;
						lng = location;
						// Everything after the last pipe is the longitude and everything before it
						// is the latitude, so 12.5|-3.25 yields latitude 12.5 and longitude -3.25.
						lng = lng.substring(lng.lastIndexOf("|") + 1);
						longitude = Double.parseDouble(lng);
						lat = lat.substring(0, lat.lastIndexOf("|"));
						latitude = Double.parseDouble(lat);
					}
					points.add(new LatLng(latitude, longitude));
				}
				// Drawing starts only after every entry is parsed, so a JSONException in any entry
				// leaves the map without new markers. The marker field keeps only the last marker
				// added.
				for (int i = 0; i < points.size(); i++) {
					markerOptions = new MarkerOptions()
							.position(points.get(i))
							.snippet("SUGGESTED PICKUP POINT")
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_marker_blue)).alpha(0.99f);
					marker = map.addMarker(markerOptions);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
