/*
 * Posts to a fleet-tracker endpoint on a background thread, then on the UI thread turns the JSON
 * reply into coordinates and adds one car marker per entry to the map given to the constructor.
 * doInBackground returns the raw response body as text, and onPostExecute parses it. markerOptions
 * and marker are overwritten on every loop pass, so after the task finishes they hold only the
 * last marker added.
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

public class CarTrackerTask extends AsyncTask {

	GoogleMap map;
	MarkerOptions markerOptions;
	Marker marker;

	public CarTrackerTask(GoogleMap map) {
		super();
		this.map = map;
	}

	@Override
	protected Object doInBackground(Object... params) {

		HttpClient client;

		// Starts as "" rather than null, so a failed request still reaches the parsing branch,
		// where new JSONObject("") throws JSONException and no markers are added.
		String result = "";
		client = new DefaultHttpClient();

		HttpPost httpPost = new HttpPost(
				CommonUtils.serverUrl("https://fleet.example/tracker.php?format=json"));

		HttpResponse response;
		try {
			response = client.execute(httpPost);

			if (response != null) {

				InputStream is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String line = "";

				try {
					try {
						while ((line = reader.readLine()) != null) {

							// Every line gets a trailing "\n"; the JSON parser ignores this
							// whitespace.
							sb.append(line + "\n");
						}
					} catch (IOException e) {

						e.printStackTrace();
					}
				} finally {

					try {

						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				result = sb.toString();
			}
		} catch (IOException e) {
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		List<LatLng> locations = new ArrayList<LatLng>();
		// Declared outside the loop, so an entry whose Location has no "|" reuses the previous
		// entry's coordinates, or 0.0/0.0 for the first entry.
		Double latitude = 0.0;
		Double longitude = 0.0;
		// Create JSONObject from JSON string
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result.toString());

				// Expects a reply shaped like {"Success":[{"Success":{"Location":"lat|lng"}},
				// ...]}; a missing key jumps to the catch and no markers are added.
				JSONArray jArray = jsonObject.getJSONArray("Success");

				for (int i = 0; i < jArray.length(); i++) {

					JSONObject temp = jArray.getJSONObject(i);
					JSONObject jObject = temp.getJSONObject("Success");

					String location = jObject.getString("Location");

					// split takes a regex, so the pipe must be escaped. The value is cut at the
					// last "|": "51.5|-0.12" gives latitude 51.5 and longitude -0.12.
					if (location.split("\\|").length > 1) {
						longitude = Double.parseDouble(location.substring(location
								.lastIndexOf("|") + 1));
						latitude = Double.parseDouble(location.substring(0,
								location.lastIndexOf("|")));
					}

					locations.add(
							new LatLng(latitude, longitude));

				}

				for (int i = 0; i < locations.size(); i++) {

					// Every marker gets the car_icon drawable and an empty snippet.
					markerOptions = new MarkerOptions()
							.position(
									locations.get(i))
							.snippet("")
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_icon));

					marker = map.addMarker(markerOptions);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
