/*
 * Submits a ride booking as a POST whose data all travels in the query string. If the reply is
 * JSON, it shows a confirmation dialog, saves the route as a favourite through PreferenceStore and
 * reports SUCCESS to the RideEventListener. A failed request, a non-200 status or a non-JSON reply
 * reports FAILED. The constructor casts the application context to UserData, so the app's
 * Application class must be UserData.
 */
package com.dorsaza.cash;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import com.dorsaza.cash.utls.DebugLog;
import com.dorsaza.cash.utls.CommonUtils;
import com.dorsaza.cash.utls.DialogUtils;

public class PaymentConfirmTask extends AsyncTask {

	private String startLocation;
	private String pickUpCity;
	private String destination;
	private String estPrice;
	private String estDistance;
	private String estHours;
	private String bookingDate;
	private String bookingTime;
	private String notes;
	private String mobileNumber;
	private String carType;
	/**
	 * These ints are sent as their decimal strings, for example 3 passengers becomes
	 * est_passenger=3.
	 */
	private int cityId;
	private int passengers;
	private RideEventListener listener;
	Context context;
	String firstName;
	String lastName;
	String email;
	UserData userData;
	PassengerProfile passengerProfile;

	public PaymentConfirmTask(Context context, RideEventListener rideListener,
			String firstName, String lastName, String email,
			String startLocation, String pickUpCity, String destination,
			String estPrice, String estDistance, String estHours,
			String bookingDate, String bookingTime, String notes,
			String mobileNumber, String carType, int cityId, int passengers) {

		this.startLocation = startLocation;
		this.pickUpCity = pickUpCity;
		this.destination = destination;
		this.estPrice = estPrice;
		this.estDistance = estDistance;
		this.estHours = estHours;
		this.bookingDate = bookingDate;
		this.bookingTime = bookingTime;
		this.notes = notes;
		this.mobileNumber = mobileNumber;
		this.carType = carType;
		this.cityId = cityId;
		this.passengers = passengers;

		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;

		this.context = context;
		// Reads the passenger profile once at construction; the request below builds its contact
		// fields from the constructor arguments instead.
		userData = (UserData) context.getApplicationContext();
		passengerProfile = userData.getPassengerProfile();
		listener = rideListener;
	}

	@Override
	protected Object doInBackground(Object... params) {

		String result = null;
		HttpClient client = new DefaultHttpClient();

		String url = null;

		try {

			// Overwrites the constructor value, so pick_up_city is always sent empty.
			pickUpCity = "";

			// An empty mobile number, or one that already reads "null" in any case, is sent as the
			// literal text "null". firstName follows the same rule, and a missing email falls back
			// to a fixed address.
			if (TextUtils.isEmpty(mobileNumber)
					|| mobileNumber.equalsIgnoreCase("null"))
				mobileNumber = "null";

			if (TextUtils.isEmpty(firstName)
					|| firstName.equalsIgnoreCase("null"))
				firstName = "null";

			if (TextUtils.isEmpty(email) || email.equalsIgnoreCase("null"))
				email = "booking@mail.example";

			// Parameters are joined with "&&" and each value is URL-encoded. Every String field
			// used here must be non-null by this point, and lastName is not included.
			url = "https://booking-api.example/m/api/payment-confirm.php?" + "car_type="
					+ URLEncoder.encode(carType, "UTF-8") + "&&pick_up_city="
					+ URLEncoder.encode(pickUpCity, "UTF-8")
					+ "&&start_location="
					+ URLEncoder.encode(startLocation, "UTF-8")
					+ "&&destination="
					+ URLEncoder.encode(destination, "UTF-8") + "&&est_price="
					+ URLEncoder.encode(estPrice, "UTF-8") + "&&est_distance="
					+ URLEncoder.encode(estDistance, "UTF-8") + "&&est_hours="
					+ URLEncoder.encode(estHours, "UTF-8") + "&&booking_date="
					+ URLEncoder.encode(bookingDate, "UTF-8")
					+ "&&booking_time="
					+ URLEncoder.encode(bookingTime, "UTF-8")
					+ "&&est_passenger="
					+ URLEncoder.encode(String.valueOf(passengers), "UTF-8")
					+ "&&notes=" + URLEncoder.encode(notes, "UTF-8")
					+ "&&booking_first_name="
					+ URLEncoder.encode(firstName, "UTF-8")
					+ "&&booking_mobile_number="
					+ URLEncoder.encode(mobileNumber, "UTF-8")
					+ "&&booking_email_address="
					+ URLEncoder.encode(email, "UTF-8") + "&&city_id="
					+ URLEncoder.encode(String.valueOf(cityId), "UTF-8");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		// Logs the full request URL, including the passenger's contact details.
		DebugLog.log("url", url);
		HttpPost httpPost = new HttpPost(CommonUtils.serverUrl(url));

		HttpResponse response;
		try {
			response = client.execute(httpPost);

			// Only a 200 response body is read; any other status leaves result null, which reports
			// FAILED.
			if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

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
				DebugLog.log("result", result);
			}
		} catch (IOException e) {
			DebugLog.log("asdf", "sadfasdf");
		}
		// A new client is created per task, so its connections are shut down here once the
		// exchange ends, whether or not it succeeded.
		client.getConnectionManager().shutdown();

		// Returns null on IOException or an error status.
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {

		super.onPostExecute(result);

		try {
			// With a null context nothing happens and the listener is never called.
			if (context != null) {
				if (result == null) {
					listener.onRideEvent(RideEventListener.RequestStatus.FAILED);
				} else {

					// Only a JSON reply counts as success; anything else reaches the JSONException
					// catch below.
					new JSONObject(result.toString());
					DialogUtils.showErrorDialog(context,
							DialogUtils.ErrorType.RIDE_REQUEST_SUBMITTED);

					PreferenceStore preferenceStore = new PreferenceStore();
					// Saves the route as a favourite, with date and time joined by one space, for
					// example "2024-05-01" and "10:30" become "2024-05-01 10:30".
					preferenceStore.addFavorite(context, new SavedRide(
							startLocation, destination, bookingDate + " "
									+ bookingTime));

					listener.onRideEvent(RideEventListener.RequestStatus.SUCCESS);
				}
			}

		} catch (JSONException e) {
			listener.onRideEvent(RideEventListener.RequestStatus.FAILED);
		} catch (Exception e) {

			// Any other exception, such as one thrown by the dialog or preference code, is only
			// printed, and the listener receives no event.
			e.printStackTrace();
		}

	}

}
