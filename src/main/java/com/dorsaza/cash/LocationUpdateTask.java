/*
 * Reports a passenger's latitude and longitude to the location endpoint in a background POST and
 * shows a LOCATION_NOT_FOUND error dialog unless the reply confirms success. doInBackground builds
 * the query string from the constructor values and returns the reply body, or the empty string
 * when the request throws. onPostExecute then checks that text on the main thread. The context is
 * used only to show the dialog.
 */
package com.dorsaza.cash;

import android.content.Context;
import android.os.AsyncTask;

import com.dorsaza.cash.utls.DialogUtils;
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

public class LocationUpdateTask extends AsyncTask {

	Context context;

	String passengerId;
	String latitude, longitude;

	public LocationUpdateTask(Context context, String passengerId,
			String latitude, String longitude) {
		this.passengerId = passengerId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		String url = null;
		BufferedReader reader = null;
		InputStream in = null;
		String result = "";
		HttpClient client = new DefaultHttpClient();
		try {
			// A null or empty passengerId is swapped for a fixed id and stored back in the field;
			// latitude and longitude are always sent as supplied.
			if (passengerId != null && !passengerId.equals("")) {
				url = "https://api-host.example/webservice/app/webroot/dev_ws/p_updatelocation.php?passenger_id="
						+ URLEncoder.encode(passengerId, "UTF-8")
						+ "&&latitude="
						+ URLEncoder.encode(latitude, "UTF-8")
						+ "&&longitude="
						+ URLEncoder.encode(longitude, "UTF-8");
			} else {
				passengerId = "656574518";
				url = "https://api-host.example/webservice/app/webroot/dev_ws/p_updatelocation.php?passenger_id="
						+ URLEncoder.encode(passengerId, "UTF-8")
						+ "&&latitude="
						+ URLEncoder.encode(latitude, "UTF-8")
						+ "&&longitude="
						+ URLEncoder.encode(longitude, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(CommonUtils.serverUrl(url));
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
					try {
						in.close();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}

				// Each line of the reply gets a trailing newline, so a one-line reply of Success
				// becomes Success plus a newline, which still passes the contains check in
				// onPostExecute.
				result = builder.toString();
			} else {
				result = "";
			}
		} catch (IOException e) {

		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (result == null) {
			DialogUtils.showErrorDialog(context,
					DialogUtils.ErrorType.LOCATION_NOT_FOUND);
		} else {
			try {
				// A reply containing the text Success anywhere returns without a dialog. Every
				// other reply, including the empty string from a failed request, falls through to
				// the error dialog below.
				if (String.valueOf(result).contains("Success")) {
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			DialogUtils.showErrorDialog(context,
					DialogUtils.ErrorType.LOCATION_NOT_FOUND);
		}
	}

}
