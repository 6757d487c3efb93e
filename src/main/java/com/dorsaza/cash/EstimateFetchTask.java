/*
 * Sends a location, distance and time to an estimate endpoint, parses the reply as JSON and passes
 * it to the creating Context, which must implement ConnectionStateListener. A null result, from a
 * failed request, is forwarded as null. A reply that cannot be parsed, or that lacks "status", is
 * only logged, and the listener is not called for it.
 */
package com.dorsaza.cash;

import android.content.Context;
import android.os.AsyncTask;

import com.dorsaza.cash.utls.CommonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class EstimateFetchTask extends AsyncTask {

	ConnectionStateListener callback;

	public EstimateFetchTask(Context context, String latitude,
			String longitude, String distance, String time) {

		this.distance = distance;
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;

		// The cast fails with ClassCastException at construction if the context does not implement
		// ConnectionStateListener.
		callback = (ConnectionStateListener) context;
	}

	String latitude;
	String longitude;
	String distance;
	String time;

	@Override
	protected Object doInBackground(Object... params) {

		// Stays null when the request throws IOException.
		String result = null;
		HttpClient client = new DefaultHttpClient();

		String url = null;

		try {

			// Each value is URL-encoded separately, so spaces or "&" in a value cannot break the
			// query string.
			url = "https://booking-api.example/m/api/test.php?" + "latitude="
					+ URLEncoder.encode(latitude, "UTF-8") + "&longitude="
					+ URLEncoder.encode(longitude, "UTF-8") + "&distance="
					+ URLEncoder.encode(distance, "UTF-8") + "&time="
					+ URLEncoder.encode(time, "UTF-8");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		HttpPost httpPost = new HttpPost(CommonUtils.serverUrl(url));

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

		// A null result means the request threw IOException; the listener gets null so it can
		// react to the failure.
		if (result == null) {
			try {
				callback.onEstimateResult(null);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			try {
				JSONObject jsonObject = new JSONObject(result.toString());
				// The returned value is discarded. The call only checks that "status" exists: if
				// it is missing, JSONException skips the listener call.
				jsonObject.getString("status");
				callback.onEstimateResult(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
