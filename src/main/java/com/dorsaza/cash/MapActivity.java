/*
 * Lets a passenger pick a pickup and a drop point on a Google map, see a route and fare estimate,
 * adjust the fare and book a ride for a chosen date and time. Map taps, the centre-marker button
 * and place-search results all feed selectLocation. It reverse-geocodes the point, places marker A
 * or B depending on mode, and once both exist chains RouteDownloadTask, RouteTask and
 * EstimateFetchTask; the estimate comes back through onEstimateResult. Callbacks share mode, the
 * two points and markers, routePolyline, fare and the connected flag. Location updates start only
 * after setupMap has the fine-location permission and clears locationPending. Analytics counters
 * gathered during the session are sent from onDestroy.
 */
package com.dorsaza.cash;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dorsaza.cash.utls.CommonUtils;
import com.dorsaza.cash.utls.DebugLog;
import com.dorsaza.cash.utls.DialogUtils;
import com.dorsaza.cash.utls.NetworkReceiver;
import com.dorsaza.cash.utls.PermissionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for the map, fused location, clicks, the search field's text
 * and item clicks, connectivity changes and ride events, so all of these callbacks share the
 * fields below.
 */
public class MapActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener,GoogleMap.OnCameraChangeListener,GoogleMap.OnMapClickListener,GoogleMap.OnMarkerClickListener,OnMapReadyCallback,ActivityCompat.OnRequestPermissionsResultCallback,View.OnClickListener,AdapterView.OnItemClickListener,ConnectionStateListener,TextWatcher,RideEventListener,NetworkReceiver.ConnectivityListener{
	Toolbar toolbar;
	/**
	 * Set to true once a route and estimate request starts; reported as price_bid in the map_page
	 * analytics event.
	 */
	private boolean priceBid;
	View loadingDialog;
	/**
	 * Set at the end of onCreate and cleared in onDestroy.
	 */
	public static MapActivity instance;
	public Activity activity;
	private String carId;
	/**
	 * Selects which point the next selection fills: modePick (0) for pickup, modeDrop (1) for the
	 * destination.
	 */
	int mode = 0;
	final int modePick=0,modeDrop=1;
	ImageButton subButton, addButton;
	/**
	 * Whole dollars, shown as "$N.00". Replaced by the estimate in onEstimateResult, stepped by
	 * the +/- buttons, and kept at zero or above by updatePriceText.
	 */
	int fare = 5;
	Handler handler;
    /**
     * Shared with LongPressRunnable: longPressing keeps its repeat chain alive and increasing
     * picks the step direction.
     */
    boolean longPressing,increasing;
	/**
	 * Set after a place-details result moves the camera, so the next onCameraChange selects the
	 * new centre once.
	 */
	private boolean recenterPending;
	private DatePicker datePicker;
    private TimePicker timePicker;
    String estPrice;
	private int cityId;
	private int maxPassengers;
	private Dialog timeDialog;
	/**
	 * Counts route and estimate requests started in this session, for analytics.
	 */
	private int priceBidCount;
	private boolean rideRequest;
	private int rideRequestCount;
	private String dateTimeText;
	Geocoder geocoder;
	/**
	 * Most recent fix. onResume replays it, and onConnectivityChanged uploads it again on each
	 * reconnect.
	 */
	Location lastLocation;
	/**
	 * Updated both by location fixes and by every camera move; the centre-marker button selects
	 * this point.
	 */
	LatLng currentLatLng, dropLatLng;
	MarkerOptions pickupOptions, dropOptions;
	Marker pickupMarker,dropMarker;
	PolylineOptions routeOptions;
	LatLng pickLatLng;
	Button confirmButton;
	MapFragment mapFragment;
	PlaceParseTask autocompleteParseTask, detailsParseTask;
	EstimateFetchTask estimateTask;
	CarTrackerTask carsTask;
	PlaceFetchTask placeSearchTask,placeDetailsTask;
	AutoCompleteTextView placesSearch;
	LinearLayout pickLayout, dropLayout,priceLayout;
	/**
	 * Start as empty lists in onCreate and are replaced by each reverse-geocoding result.
	 */
	List<Address> pickAddresses,dropAddresses;
    /**
     * Recorded as a side effect of buildDirectionsUrl.
     */
    Double originLat,originLng;
	ImageView pickSearchButton, dropSearchButton, backButton, markerImage, starButton;
	TextView pickLabel, dropLabel,priceView;
	PreferenceStore sessionHelper;
	private LocationRequest locationRequest;
	View resultContainer;
	Polyline routePolyline;
	GoogleMap map;

	/**
	 * Stays true until setupMap runs with permission and a map, and is set true again when
	 * permission is denied. While it is true, onConnected and onResume do not start location
	 * updates.
	 */
	private boolean locationPending;
	TextView distanceView,timeView,titleView;
	/**
	 * Strings produced by RouteTask, in miles and minutes, and reused for both the estimate
	 * request and the booking.
	 */
	String distance,duration;
	private GoogleApiClient apiClient;
	/**
	 * Packs the session counters into one JSON object and sends it as the "map_page" event. If a
	 * put fails, the exception is only logged and nothing is sent.
	 */
	private void trackMapPage(String date,String timeInApp,boolean priceBid,int priceBidCount,boolean rideRequest,int rideRequestCount){
        try{
            JSONObject mapObject=new JSONObject();
            mapObject.put("date",date);
            mapObject.put("time_in_app",timeInApp);
            mapObject.put("price_bid", priceBid);
            mapObject.put("price_bid_count",priceBidCount);
            mapObject.put("ride_request", rideRequest);
            mapObject.put("ride_request_count", rideRequestCount);
            analytics.track("map_page", mapObject);
        }catch (JSONException e){
            DebugLog.log("MYAPP", "Unable to add properties to JSONObject " + e);
        }
    }
	/**
	 * Does nothing while offline. Pick mode places marker A and switches to drop mode; drop mode
	 * places marker B and switches back. When both points are set and no route is drawn yet, it
	 * starts the route download and shows the loading panel.
	 */
	private void selectLocation(LatLng latLng){
		if(connected) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					placesSearch.getWindowToken(), 0);
			switch (mode) {
				case modePick: {
					// A new point is accepted only while at least one marker is missing; with both
					// placed, the switch changes nothing.
					if (pickupMarker == null || dropMarker == null) {
						geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
						try {
							pickAddresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);

							// Handle case where Geocoder returns no results
							if (pickAddresses.size() == 0) {
								return;
							}
						} catch (IOException ioException) {
							ioException.printStackTrace();
							return;
						}
						updateAddressLabel(latLng);
						// If B is already placed, both points are now set and the centre pin is
						// hidden. Otherwise the pin switches to the drop icon for the next step.
						if (dropMarker != null) {
							markerImage.setVisibility(View.GONE);
						} else {
							markerImage.setImageResource(R.drawable.drop);
						}
						// Mode flips before the marker is added, so the camera-driven label
						// updates that follow go to the drop label.
						mode = modeDrop;
						pickLatLng = latLng;
						// The title joins the first two address lines with a space.
						pickupOptions = new MarkerOptions().position(pickLatLng).title(pickAddresses.get(0).getAddressLine(0) + " " + pickAddresses.get(0).getAddressLine(1)).snippet("pickup")
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_a_3));
						pickupMarker = map.addMarker(pickupOptions);
					}


					break;
				}
				case modeDrop: {
					DebugLog.log("target", "drop");
					if (pickupMarker == null || dropMarker == null) {
						geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
						try {
							// Call the synchronous getFromLocation() method by passing in the lat/long values.
							dropAddresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
							// Handle case where Geocoder returns no results
							if (dropAddresses.size() == 0) {
								return;
							}
						} catch (IOException ioException) {
							ioException.printStackTrace();
							return;
						}
						dropLatLng = latLng;
						updateAddressLabel(latLng);
						// Mirrors the pick case: the pin is hidden once A also exists, or shows
						// the pick icon otherwise.
						if(pickupMarker !=null){
							markerImage.setVisibility(View.GONE);
						}else {
							markerImage.setImageResource(R.drawable.pick);
						}
						dropOptions = new MarkerOptions().position(dropLatLng).title(dropAddresses.get(0).getAddressLine(0) + " " + dropAddresses.get(0).getAddressLine(1)).snippet("Destination")
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_b_3));
						dropMarker = map.addMarker(dropOptions);
						dropMarker.showInfoWindow();
						mode = modePick;
					}
					break;
				}
			}
			// routePolyline == null allows only one route request per pair of points until
			// resetSelection or a new route clears it.
			if (connected && pickLatLng != null && dropLatLng != null && dropMarker !=null  && pickupOptions !=null && routePolyline ==null) {
				// request the route and the price estimate
				priceBid=true;
				priceBidCount +=1;
				geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
				try {
					// If this lookup throws, dropAddresses keeps the list from the earlier lookup,
					// which the title below still reads.
					dropAddresses = geocoder.getFromLocation(dropLatLng.latitude,dropLatLng.longitude, 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The drop marker is removed and added again with the fresh address title, and its
				// info window is opened.
				if(dropMarker !=null) {
					dropMarker.remove();
				}
				dropMarker =  null;
				dropOptions = new MarkerOptions().position(dropLatLng).title(dropAddresses.get(0).getAddressLine(0) + " " + dropAddresses.get(0).getAddressLine(1)).snippet("Destination")
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_b_3));
				dropMarker = map.addMarker(dropOptions);
				dropMarker.showInfoWindow();
				// make the loading dialog visible and set its text to loading
				loadingDialog.setVisibility(View.VISIBLE);
				loadingDialog.findViewById(R.id.img_tick).setVisibility(View.GONE);
				loadingDialog.findViewById(R.id.pb_waiting).setVisibility(View.VISIBLE);
				((TextView)loadingDialog.findViewById(R.id.dialog_tv)).setText("Loading...");
				String url = buildDirectionsUrl(pickLatLng, dropLatLng);
				RouteDownloadTask downloadTask = new RouteDownloadTask();
				// Start downloading json data from Google Directions API
				downloadTask.execute(url);
				// The camera listener is detached so panning while the route loads leaves labels
				// and selection alone; resetSelection attaches it again.
				map.setOnCameraChangeListener(null);
			}
		}
	}

	/**
	 * true hides the price panel by sliding the result container down by the panel's height and
	 * then setting the panel to GONE. false makes the panel visible and slides the container up
	 * from that height.
	 */
	private void animatePriceLayout(boolean fadein) {
	    if(fadein) {
            // Moves vertically from 0 to the price panel's measured height over 500 ms, slowing as
            // it ends.
            TranslateAnimation fadeInAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.ABSOLUTE, priceLayout.getMeasuredHeight());
            fadeInAnimation.setInterpolator(new DecelerateInterpolator());
            fadeInAnimation.setDuration(500);
            fadeInAnimation.setFillEnabled(true);
            fadeInAnimation.getFillAfter();

            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel is removed only after the slide finishes, so it stays on screen
                    // while moving.
                    priceLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            resultContainer.startAnimation(fadeInAnimation);
        } else {
            // The panel must be visible and laid out before its height is known, so the animation
            // waits for the next pre-draw pass.
            priceLayout.setVisibility(View.VISIBLE);
            priceLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so the slide runs only once per call.
                    priceLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    int xheight = priceLayout.getMeasuredHeight();
                    TranslateAnimation fadeout = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, xheight,
                            Animation.ABSOLUTE, 0.0f);
                    fadeout.setInterpolator(new DecelerateInterpolator());
                    fadeout.setDuration(500);
                    resultContainer.startAnimation(fadeout);

                    // Returning true lets the frame draw.
                    return true;
                }
            });

		}
	}
	/**
	 * Fetches the Directions response off the UI thread. Any failure yields an empty string, which
	 * RouteTask fails to parse, so the route error dialog is shown.
	 */
	private class RouteDownloadTask extends AsyncTask<String, Void, String> {
		// Downloading data in non-ui thread
		@Override
		protected String doInBackground(String... url) {
			// For storing data from web service
			String data = "";
			try{
				// Fetching the data from web service
				data = downloadUrl(url[0]);
			}catch(Exception e){
				Log.d("Background Task",e.toString());
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Parsing the data in non-ui thread
			RouteTask parserTask = new RouteTask();
			// Sending the downloaded data to the parser task
			parserTask.execute(result);
		}
	}
	/**
	 * The summed distance and duration are written to the activity fields from the background
	 * thread, before the parsed points reach onPostExecute.
	 */
	private class RouteTask extends AsyncTask<String,Integer,List<List<HashMap<String,String>>>>{
		/** Parses the Google Directions response into route points, distance and duration */

		// Parsing the data in non-ui thread
		@Override
		protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

			JSONObject jObject;
			List<List<HashMap<String, String>>> routes = null;

			try{
				// An empty or malformed response throws here, leaving routes null.
				jObject = new JSONObject(jsonData[0]);
				RouteParser parser = new RouteParser();
				UserData userData = (UserData) getApplicationContext();
				JSONArray routeArray =  jObject.getJSONArray("routes");
				double distanceValue=0.0;
				double timeValue=0.0;
				for(int r=0;r<routeArray.length();r++) {
					JSONArray legs = ((JSONObject)routeArray.get(r)).getJSONArray("legs");
					for(int l=0;l < legs.length();l++){
						JSONObject parentobject = (JSONObject)legs.get(l);
						double distance = parentobject.getJSONObject("distance").getDouble("value");
						double time = parentobject.getJSONObject("duration").getDouble("value");
						// Each leg's metres and seconds are summed over every leg of every route as
						// kilometres and whole minutes. For example, 12300 m counts as 12.3 and
						// 1500 s as 25.
						distanceValue  += distance / 1000;
						timeValue += Math.round(time / 60);

					}
				}
				// Keeps at most two decimal places, rounding half-even.
				DecimalFormat fm = new DecimalFormat("##.##");
				// Kilometres times 0.621 gives miles; for example, 12.3 km becomes 7.6383 and is
				// shown as "7.64".
				distance = String.valueOf(fm.format(distanceValue*0.621));
				// timeValue is a double, so 25 minutes becomes "25.0".
				duration = String.valueOf(timeValue);
				routes = parser.parse(jObject);
			}catch(Exception e){
				e.printStackTrace();
			}
			return routes;
		}

		// Executes in UI thread, after the parsing process
		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> result) {
			if(routePolyline != null){
				routePolyline.remove();
			}
			// On a null or empty result, the loading panel is hidden and the no-ride error is
			// shown; no estimate is requested.
			if(result == null || result.size() ==0){
				loadingDialog.setVisibility(View.GONE);
				DialogUtils.showErrorDialog(MapActivity.this,DialogUtils.ErrorType.NO_RIDE);
				return;
			}
			ArrayList<LatLng> points = null;
			Double lat = null, lng = null;
			// points and routeOptions are rebuilt for each route, so only the last route's points
			// are drawn.
			for(int i=0;i<result.size();i++){
				points = new ArrayList<>();
				routeOptions = new PolylineOptions();
				List<HashMap<String, String>> path = result.get(i);
				for(int j=0;j<path.size();j++){
					HashMap<String,String> point = path.get(j);
					lat = Double.parseDouble(point.get("lat"));
					lng = Double.parseDouble(point.get("lng"));
					LatLng position = new LatLng(lat, lng);
					points.add(position);
				}
			}
			try {
					// Draws an 8-pixel geodesic line in the app's blue; any failure while adding
					// it is ignored.
					routeOptions.addAll(points).width(8.0F).color(ContextCompat.getColor(getApplicationContext(), R.color.md_blue_app)).geodesic(true);
					routePolyline = map.addPolyline(routeOptions);
			}catch (Exception e){}
			distanceView.setText("");
			timeView.setText("");
			// lat and lng hold the last point of the last path, the route's end. Units are
			// appended, as in "7.64 mi" and "25.0 mins".
			estimateTask=new EstimateFetchTask(activity,lat.toString(),lng.toString(),distance+" mi",duration + " mins");
			estimateTask.execute();
		}
	}
	/**
	 * Mode 0 fetches autocomplete predictions and mode 1 fetches place details. The body is handed
	 * to a PlaceParseTask of the same mode, kept in the matching field.
	 */
	private class PlaceFetchTask extends AsyncTask<String, Void, String> {
		private int mode=0;
		public PlaceFetchTask(int m){
			mode = m;
		}
		// Downloading data in non-ui thread
		@Override
		protected String doInBackground(String... url) {
			// For storing data from web service
			String data = "";
			try{
				// Fetching the data from web service
				data = downloadUrl(url[0]);
			}catch(Exception e){
				Log.d("Background Task",e.toString());
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			switch (mode){
				case 0:
					autocompleteParseTask = new PlaceParseTask(0);
					autocompleteParseTask.execute(result);
					break;
				case 1:
					detailsParseTask = new PlaceParseTask(1);
					detailsParseTask.execute(result);
					break;
				default:


			}
		}
	}
	/**
	 * Mode 0 fills the search field's suggestion list; mode 1 recentres the map on the chosen
	 * place.
	 */
	private class PlaceParseTask extends AsyncTask<String,Integer,List<HashMap<String,String>>> {
		/** A class to parse the Google Places in JSON format */
		int mode = 0;
		public PlaceParseTask(int m){
			mode = m;
		}
		// Parsing the data in non-ui thread
		@Override
		protected List<HashMap<String, String>> doInBackground(String... jsonData) {

			JSONObject jObject;
			List<HashMap<String, String>> places = null;
			PlacePredictionParser placeParser;
			PlaceDetailsParser detailsParser;
			try{
				jObject = new JSONObject(jsonData[0]);
				switch (mode){
					case 0:
						placeParser = new PlacePredictionParser();
						// Getting the parsed data as a List construct
						places = placeParser.parsePredictions(jObject);
						break;
					case 1:
						detailsParser = new PlaceDetailsParser();
						places = detailsParser.parseDetails(jObject);
						break;
					default:

				}

			}catch(Exception e){
				Log.d("Exception",e.toString());
			}
			return places;
		}

		// Executes in UI thread, after the parsing process
		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {
			// A parse failure returns null, so nothing on screen changes.
			if(result == null){
				return;
			}
			switch (mode) {
				case 0:

					DebugLog.log("result size", String.valueOf(result.size()));
					DebugLog.log("result data",result.toString());
					// Each prediction's "description" value is shown in the single text line of
					// the built-in list item.
					String[] from = new String[] { "description"};
					int[] to = new int[] { android.R.id.text1};
					// Initializing a new SimpleAdapter
					SimpleAdapter adapter = new SimpleAdapter(MapActivity.this.getBaseContext(), result, android.R.layout.simple_list_item_1, from, to);
					placesSearch.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					break;
				case 1:
					// Only the first details entry is used; its "lat" and "lng" strings are parsed
					// as doubles.
					HashMap<String, String> hm = result.get(0);
					double latitude = Double.parseDouble(hm.get("lat"));
					double longitude = Double.parseDouble(hm.get("lng"));
					// The listener is attached again and recenterPending is set, so the camera
					// change caused by this move selects the place through onCameraChange.
					map.setOnCameraChangeListener(MapActivity.this);
					recenterPending = true;
					LatLng point = new LatLng(latitude, longitude);
					// The camera jumps to the point first, then animates to zoom 15.
					map.moveCamera(CameraUpdateFactory.newLatLng(point));
					map.animateCamera(CameraUpdateFactory.zoomTo(15.0F));
					break;
				default:
			}
		}
	}
	/**
	 * Reverse-geocodes a point into the label for the current mode. When the lookup fails or finds
	 * nothing, the label reads "Waiting for Location...".
	 */
	private void updateAddressLabel(LatLng latLng){
		if(latLng!= null){
			switch (mode){
				case modePick:
					// the admin area is sent along with the ride request
					geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
					try {
						// Call the synchronous getFromLocation() method by passing in the lat/long values.
						pickAddresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
					} catch (IOException e) {
						e.printStackTrace();
						// An empty list lets the isEmpty check below also cover a failed lookup.
						pickAddresses = new ArrayList<Address>();
					}
                    if(pickAddresses.isEmpty()){
                        pickLabel.setText("Waiting for Location...");
                    }else{
                        // Only pickup lookups refresh adminArea, which the booking sends.
                        adminArea=pickAddresses.get(0).getAdminArea();
                        pickLabel.setText(pickAddresses.get(0).getAddressLine(0) + " " + pickAddresses.get(0).getAddressLine(1));
                    }

					break;
				case modeDrop:
					geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
					try {
						// Call the synchronous getFromLocation() method by passing in the lat/long values.
						dropAddresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
					} catch (IOException e) {
						e.printStackTrace();
						dropAddresses = new ArrayList<Address>();
					}
					if(dropAddresses.isEmpty()){
						dropLabel.setText("Waiting for Location...");
					}else{
						// updating address here for drop label
						dropLabel.setText(dropAddresses.get(0).getAddressLine(0) + " " + dropAddresses.get(0).getAddressLine(1));
					}
					break;
			}
		}
	}
	/**
	 * For pickup (1.5, 2.5) and destination (3.0, 4.0), the query is
	 * "origin=1.5,2.5&destination=3.0,4.0&sensor=false".
	 */
	private String buildDirectionsUrl(LatLng pickup,LatLng destination){
		String str_origin = "origin=" + pickup.latitude + "," + pickup.longitude;
		originLat = pickup.latitude;
		originLng = pickup.longitude;
		// Destination of route
		String str_dest = "destination=" + destination.latitude + "," + destination.longitude;
		// Sensor enabled
		String sensor = "sensor=false";
		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + sensor;
		// Output format
		String output = "json";

		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
		return url;
	}
	/**
	 * The query text is URI-encoded, and types=geocode limits predictions to geocoding results.
	 */
	private String buildPlacesUrl(String query){
		String input = "input="+Uri.encode(query);
		String type = "types=geocode";
		String key = "key="+"YOUR_PLACES_API_KEY";
		// Sensor enabled
		String sensor = "sensor=false";
		// Building the parameters to the web service
		String parameters = input  + "&" + type + "&" + key + "&" + sensor;
		// Output format
		String output = "json";
		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/place/autocomplete/" + output + "?" + parameters;
		return url;
	}
	/**
	 * The prediction's reference is inserted into the query as given.
	 */
	private String buildPlaceDetailsUrl(String reference){
		String ref = "reference="+reference;
		String key = "key="+"YOUR_PLACES_API_KEY";
		// Sensor enabled
		String sensor = "sensor=false";
		// Building the parameters to the web service
		String parameters = ref  + "&" + key + "&" + sensor;
		// Output format
		String output = "json";
		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/place/details/" + output + "?" + parameters;
		return url;
	}
	/** A method to download json data from url */
	private String downloadUrl(String strUrl) throws IOException {
		// Returns the response body with its lines joined without separators, or "" when an
		// exception occurs in the try block, since such exceptions are only logged. The address is
		// first passed through CommonUtils.serverUrl.
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try{
			URL url = new URL(CommonUtils.serverUrl(strUrl));
			// Creating an http connection to communicate with url
			urlConnection = (HttpURLConnection) url.openConnection();
			// Connecting to url
			urlConnection.connect();
			// Reading data from url
			iStream = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
			StringBuffer sb  = new StringBuffer();
			String line = "";
			// readLine strips line endings; for JSON the lost breaks do not matter.
			while( ( line = br.readLine()) != null){
				sb.append(line);
			}
			data = sb.toString();
			br.close();

		}catch(Exception e){
			Log.d("Exception while downloading url", e.toString());
		}finally{
			if (iStream != null)
				iStream.close();
			urlConnection.disconnect();
		}
		return data;
	}
	/**
	 * A long press on + or - starts the repeating LongPressRunnable, and lifting or cancelling the
	 * touch clears longPressing to stop it. The +/- click handlers in onClick still handle single
	 * steps.
	 */
	private void setupPriceButtons(){
        final View.OnLongClickListener longListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressing = true;
                // Any view other than the add button counts as decreasing.
                if(v.getId() == R.id.btn_add){
                    increasing = true;
                } else {
                    increasing = false;
                }
                // Posted with no delay, so the first step happens at once and the next ones follow
                // every 300 ms.
                handler.post(new LongPressRunnable(MapActivity.this));
                return true;
            }
        };
        View.OnTouchListener mTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP ||
                            event.getAction() == MotionEvent.ACTION_CANCEL) {
                        //stops the auto increment
                        if (longPressing) {
                            longPressing = false;
                        }
                    }
                    // Returning false leaves the event unconsumed, so the click and long-click
                    // listeners still receive it.
                    return false;
                }
            };


        addButton.setOnLongClickListener(longListener);
        subButton.setOnLongClickListener(longListener);

        subButton.setOnTouchListener(mTouchListener);
        addButton.setOnTouchListener(mTouchListener);


    }
    /**
     * Clamps fare at zero: -1 becomes 0 and shows "$0.00", while 12 shows "$12.00".
     */
    final void updatePriceText(){
			if(fare >0) {
				priceView.setText("$" + fare +".00");
			} else {
				fare = 0;
				priceView.setText("$" + fare +".00");
			}
		}
	/**
	 * Hides the price panel if it is shown, then clears the marker and point for the current mode.
	 * It also removes any route, attaches the camera listener again and shows the centre pin.
	 */
	private void resetSelection(){
        if(priceLayout.isShown()){
            // hide the price layout
            animatePriceLayout(true);
        }
		switch (mode){
			case modePick:
				if(pickupMarker!=null){
			        pickupMarker.remove();
				}
				pickupMarker = null;
				pickLatLng = null;
				markerImage.setImageResource(R.drawable.pick);
				break;
			// Drop mode falls through into the empty default.
			case modeDrop:
				if(dropMarker !=null){
					dropMarker.remove();
				}
				dropMarker = null;
				dropLatLng = null;
				markerImage.setImageResource(R.drawable.drop);
			default:
		}
		if(routePolyline !=null){
			routePolyline.remove();
		}
		routePolyline =null;
		// Attaches again the camera listener that selectLocation removed while a route was
		// loading.
		map.setOnCameraChangeListener(MapActivity.this);
		markerImage.setVisibility(View.VISIBLE);
	}
	@Override
	public void onConnectionSuspended(int i) {

        }

	/**
	 * Builds the location client, binds views and listeners, asks for the map asynchronously and
	 * loads the saved profile. Without a customer id it starts MainActivity and calls finish(),
	 * but the rest of the method still runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		//Creating the Mixpanel instance
		initTracking();
		if (apiClient == null) {
			apiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();
		}
		// Location updates wait until setupMap confirms permission and a ready map.
		locationPending = true;
		activity = this;
	    pickLabel = (TextView) findViewById(R.id.tv_currentLocation);
		dropLabel = (TextView) findViewById(R.id.tv_dropLocation);
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		pickSearchButton = (ImageView) findViewById(R.id.img_searchpick);
		dropSearchButton = (ImageView) findViewById(R.id.img_searchdrop);
		markerImage = (ImageView)findViewById(R.id.img_marker);
		markerImage.setOnClickListener(this);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView = (TextView)findViewById(R.id.main_toolbar_title);
        subButton = (ImageButton) findViewById(R.id.btn_sub);
        addButton = (ImageButton) findViewById(R.id.btn_add);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        resultContainer = findViewById(R.id.result_container);
		connectionLayout = (LinearLayout) findViewById(R.id.ll_connection);
		Typeface btnTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/Museo300-Regular.otf");
		confirmButton.setTypeface(btnTypeface);

		loadingDialog = findViewById(R.id.dialog_waiting);
		priceView = (TextView)findViewById(R.id.tv_pricevalue);
		priceView.setTypeface(btnTypeface);
		backButton = (ImageView)findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/Museo700-Regular.otf");
		titleView.setTypeface(tf);
		((TextView)findViewById(R.id.tv_pick_label)).setTypeface(tf);
		((TextView)findViewById(R.id.tv_drop_label)).setTypeface(tf);
		//now that the content view is initialized, initialize auto complete for places
		placesSearch =(AutoCompleteTextView)findViewById(R.id.atv_places);
		// Suggestions appear after a single typed character.
		placesSearch.setThreshold(1);
		placesSearch.setSelectAllOnFocus(true);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		placesSearch.addTextChangedListener(this);
		confirmButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        priceLayout = (LinearLayout) findViewById(R.id.linear_price);
		starButton = (ImageView) findViewById(R.id.img_star);
		starButton.setOnClickListener(this);
		setSupportActionBar(toolbar);


        pickLayout = (LinearLayout) findViewById(R.id.linear_pick);
		dropLayout = (LinearLayout)findViewById(R.id.linear_drop);
		distanceView = (TextView)findViewById(R.id.tv_distance);
		timeView = (TextView)findViewById(R.id.tv_time);
		sessionHelper = new PreferenceStore();
		pickSearchButton.setOnClickListener(this);
		dropSearchButton.setOnClickListener(this);
		pickLayout.setOnClickListener(this);
		dropLayout.setOnClickListener(this);
		pickAddresses = new ArrayList<Address>();
		dropAddresses = new ArrayList<Address>();
		// The map arrives later in onMapReady, which calls setupMap.
		mapFragment.getMapAsync(this);
		placesSearch.setOnItemClickListener(this);
		session = PreferenceStore.loadProfile(this);
		// The receiver is registered in onResume and unregistered in onPause.
		connectivityReceiver = new NetworkReceiver(this);
        if(TextUtils.isEmpty(session.getCustomerId())){
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
			// Created on the main thread, so LongPressRunnable steps run on the UI thread.
			handler = new Handler();
        setupPriceButtons();

		// An EXTRA_TEXT value names a screen to open in a WebFragment right away.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
			String screen = extras.getString(Intent.EXTRA_TEXT);
			//open the screen with the given name
			showFragment(screen);
		}
		instance = this;
	}

	@Override
	protected void onDestroy() {
		// Integer division gives whole minutes: 150000 ms becomes 2, reported as "2 minutes".
		long currentTimeDiff= System.currentTimeMillis() - startTime;
		DecimalFormat fm = new DecimalFormat("##.##");
		String time =String.valueOf(fm.format(currentTimeDiff/(1000 * 60)));
		trackMapPage(dateTimeText, time + " minutes", priceBid, priceBidCount, rideRequest, rideRequestCount);
		// Sends the queued analytics events before the activity goes away.
		analytics.flush();
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		SimpleAdapter adapter = (SimpleAdapter) adapterView.getAdapter();
		HashMap<String, String> hashMap = (HashMap<String, String>) adapter.getItem(position);
		placeDetailsTask = new PlaceFetchTask(1);
		String url=buildPlaceDetailsUrl(hashMap.get("reference"));
		placeDetailsTask.execute(url);
		placesSearch.setHint("Enter your Location");
		placesSearch.setVisibility(View.GONE);
	}
	private NetworkReceiver connectivityReceiver;
	private boolean connected;
	private PassengerProfile session;
    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that was never registered throws; the exception is ignored.
        if(connectivityReceiver != null){
            try{
                unregisterReceiver(connectivityReceiver);
            }catch (Exception e){}

        }
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient,this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(connectivityReceiver != null){
            registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        if(pendingScreen != null){
            showFragment(pendingScreen);
            pendingScreen = null;
        }
        if(lastLocation != null){
            onLocationChanged(lastLocation);
        }
        if(apiClient.isConnected() && !locationPending){
            startLocationUpdates();
        }
    }
    @Override
    protected void onStart() {
        // The client connects here and disconnects in onStop; onConnected follows once the
        // connection is up.
        apiClient.connect();
        super.onStart();
    }
    @Override
    protected void onStop() {
        apiClient.disconnect();
        super.onStop();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1, the code setupMap requests with, is handled.
        if (requestCode != 1) {
            return;
        }
        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // setupMap now passes its permission check, installs the map listeners and clears
            // locationPending.
            setupMap();
            if(apiClient.isConnected()){
                startLocationUpdates();
            }
        } else {
        	// Keeps updates blocked and explains the denial in a dialog.
        	locationPending =true;
            PermissionUtils.PermissionDeniedDialog
                    .newInstance(true).show(getSupportFragmentManager(), "dialog");
        }
    }
    @Override
        public void onLocationChanged(Location location) {
    	lastLocation = location;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        currentLatLng = new LatLng(latitude,longitude);
		if (map != null)
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15));
        session = PreferenceStore.loadProfile(this);
    	if(CommonUtils.isNetworkAvailable(this)){
			LocationUpdateTask locationUpdateTask =new LocationUpdateTask(this,session.getPassengerId(),String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()));
			locationUpdateTask.execute();
    	}
        }
    	@Override
        public void onConnected(Bundle bundle) {
    	    // The last known fix is applied at once; periodic updates start only if setupMap has
    	    // already run.
    	    Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
    	    if (location != null) {
    	        // Received the most recent location fix!
    	        onLocationChanged(location);
    	    }
			new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
			if(!locationPending){
				startLocationUpdates();
			}
    	}
		/**
		 * High accuracy, with at most one fix a minute and only after at least 100 m of movement;
		 * fixes arrive in onLocationChanged.
		 */
		void startLocationUpdates() {
			// Create the location request
			locationRequest = new LocationRequest();
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			locationRequest.setSmallestDisplacement(100.0F);
			locationRequest.setInterval(60 * 1000L);
			locationRequest.setFastestInterval(60 * 1000L);
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
		}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
			DialogUtils.showErrorDialog(this, DialogUtils.ErrorType.GOOGLE_ERROR);
    	}
    @Override
        public void onMapReady(GoogleMap map) {
        this.map = map;
            setupMap();

        }
	@Override
	public void onCameraChange(CameraPosition position) {
		LatLng target = map.getCameraPosition().target;
		currentLatLng = target;
		updateAddressLabel(target);
		if(recenterPending) {
			recenterPending = false;
			selectLocation(currentLatLng);
		}
	}


	@Override
	public void onMapClick(LatLng latLng) {
		placesSearch.setVisibility(View.GONE);
		DebugLog.log("On click coordination",String.valueOf(latLng.latitude)+" , " + String.valueOf(latLng.longitude));
			// Map taps select the tapped point directly, not the camera centre.
			selectLocation(latLng);
	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true consumes the tap, so the map's default marker behaviour does not run.
		return true;
	}
	@Override
	public void onRideEvent(RideEventListener.RequestStatus event) {
		loadingDialog.setVisibility(View.GONE);
		if(pickupMarker!=null){
	        pickupMarker.remove();
		}
		pickupMarker = null;
		pickLatLng = null;
		if(dropMarker !=null){
			dropMarker.remove();
		}
		dropMarker = null;
		dropLatLng = null;
		mode=modePick;
		resetSelection();
	}
	/**
	 * The fragment is stored under "tag", which onBackPressed looks up; the result container stays
	 * hidden until back returns to the main view.
	 */
	public void showFragment(String fragmentTag){
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		resultContainer.setVisibility(View.INVISIBLE);
		transaction.replace(R.id.fragment_holder,WebFragment.newInstance(fragmentTag),"tag");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();
	}


	private String adminArea;
	private boolean dataLoaded;
	private LinearLayout connectionLayout;

	@Override
	public void onEstimateResult(JSONObject json) throws JSONException {
		loadingDialog.findViewById(R.id.pb_waiting).setVisibility(View.INVISIBLE);
		loadingDialog.findViewById(R.id.img_tick).setVisibility(View.VISIBLE);
		((TextView)loadingDialog.findViewById(R.id.dialog_tv)).setText("Loaded");
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(MapActivity.this,
				R.anim.anim_dialog_fade_out);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				loadingDialog.setVisibility(View.GONE);
			}
		});

		loadingDialog.startAnimation(fadeOutAnimation);
		if(json ==null){
			DialogUtils.showErrorDialog(this,DialogUtils.ErrorType.NO_RIDE);
			return;
		}else if (json.getString("status").equalsIgnoreCase("ok")){
			if(!priceLayout.isShown()) {
				animatePriceLayout(false);
			}
		}else {
			DialogUtils.showErrorDialog(this,DialogUtils.ErrorType.NO_RIDE);
			return;
		}
		// Only the first car in the "cars" array is used.
		JSONObject carObject = json.getJSONArray("cars").getJSONObject(0);
		estPrice = carObject.getString("est_price");
		// est_price must be an integer string; anything else throws out of this method.
		fare = Integer.parseInt(estPrice);
		priceView.setText("$" + estPrice + ".00");
		cityId = carObject.getInt("city_id");
		carId = carObject.getString("id");
		maxPassengers = carObject.getInt("max_passengers");

	}

	@Override
	public void onConnectivityChanged(boolean connected) {
		this.connected = connected;
		if(!this.connected){
			connectionLayout.setVisibility(View.VISIBLE);
		}else {
			connectionLayout.setVisibility(View.GONE);
			// load the map data once, when the connection is first available
			if(!dataLoaded && map != null){
				carsTask = new CarTrackerTask(map);
				carsTask.execute();
				new PickupPointsTask(map).execute();
				dataLoaded = true;
			}
			if(lastLocation != null){
				new LocationUpdateTask(this,session.getPassengerId(),String.valueOf(lastLocation.getLatitude()),String.valueOf(lastLocation.getLongitude())).execute();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	/**
	 * The screen is opened at the next onResume.
	 */
	public void setPendingScreen(String pendingScreen) {
		this.pendingScreen = pendingScreen;
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

	}

	@Override
	public void onBackPressed(){
		BackHandlingFragment frag = (BackHandlingFragment)getFragmentManager().findFragmentByTag("tag");
		if(frag != null && frag.isReady()){
			frag.resetToMainView();
			resultContainer.setVisibility(View.VISIBLE);
			resultContainer.requestLayout();
		}  else if(priceLayout.isShown()){
			mode = modeDrop;
			resetSelection();
		}else {
			if (mode == modeDrop) {
				mode = modePick;
				resetSelection();
				return;
		    }
			if("cash".equalsIgnoreCase("normal")){
					finish();

			} else {
				// Leaves for CashSignupActivity with mode 100, clearing the task.
				Intent intent = new Intent(this, CashSignupActivity.class);
				intent.putExtra("mode", 100);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
      				  | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
		// The row and search icons set the mode and clear that point; the search icons also show
		// the search field.
		case R.id.linear_pick:
			mode = modePick;
			resetSelection();
			break;
		case R.id.img_searchpick:
			mode = modePick;
			placesSearch.setVisibility(View.VISIBLE);
			resetSelection();
			break;
		case R.id.img_marker:
			// Selects whatever point the camera last centred on.
			selectLocation(currentLatLng);
			break;
		case R.id.linear_drop:
			mode = modeDrop;
			resetSelection();
			break;
		case R.id.img_searchdrop:
			mode = modeDrop;
			placesSearch.setVisibility(View.VISIBLE);
			resetSelection();
			break;
		case R.id.btn_sub:
			// Single taps step by one; negatives are clamped to zero in updatePriceText.
			fare --;
			updatePriceText();
			break;
		case R.id.btn_add:
			fare ++;
			updatePriceText();
			break;
		case R.id.btn_confirm:
			// A zero fare cannot be booked; any other fare opens the date and time dialog.
			if(fare== 0){
				DialogUtils.showErrorDialog(MapActivity.this, DialogUtils.ErrorType.PAYMENT_ERROR);
			} else {
				showTimePicker();
			}

			break;
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.img_star:
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			resultContainer.setVisibility(View.INVISIBLE);
			// Also stored under "tag", so back handling finds it.
			transaction.replace(R.id.fragment_holder,new RideFragment(),"tag");
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
			break;
		case R.id.btn_time_submit:
			// Submit button of the dialog built in showTimePicker.
			timeDialog.dismiss();
			if(connected){
				rideRequest=true;
				rideRequestCount+=1;
                // hide the price layout
                animatePriceLayout(true);
				String pickupString = pickLabel.getText().toString();
				String dropLabelString = dropLabel.getText().toString();
				Calendar c = Calendar.getInstance();
				Date currentTime =  c.getTime();
				int hour,minute;
				// Below API 23, the older hour and minute getters are used.
				if(Build.VERSION.SDK_INT<23){
					hour = timePicker.getCurrentHour();
					minute = timePicker.getCurrentMinute();
				} else {
					hour = timePicker.getHour();
					minute = timePicker.getMinute();
				}
			 	// Fields are checked from year down to minute, and the first later field marks the
			 	// choice as different. Only then is the picked moment used instead of the current
			 	// one.
			 	boolean differentDateOrTime = false;
				if (datePicker.getYear() > c.get(Calendar.YEAR))
					differentDateOrTime= true;
				else if (datePicker.getMonth() > c.get(Calendar.MONTH))
					differentDateOrTime= true;
				else if (datePicker.getDayOfMonth() > c.get(Calendar.DATE))
					differentDateOrTime= true;
				else if (hour > c.get(Calendar.HOUR_OF_DAY))
					differentDateOrTime= true;
		    	else if (hour == c.get(Calendar.HOUR_OF_DAY) && minute > c.get(Calendar.MINUTE) )
		        	differentDateOrTime= true;
				if(differentDateOrTime){
					GregorianCalendar gcalendar = new GregorianCalendar(datePicker.getYear(),
							datePicker.getMonth(),
							datePicker.getDayOfMonth(),
							hour, minute);
					currentTime = gcalendar.getTime();
				}
				// Date as year-month-day; time on a 12-hour clock with an AM/PM marker.
				SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
				String date = dateFormat.format(currentTime);
				String time = timeFormat.format(currentTime);
                loadingDialog.setVisibility(View.VISIBLE);
                loadingDialog.findViewById(R.id.img_tick).setVisibility(View.GONE);
                loadingDialog.findViewById(R.id.pb_waiting).setVisibility(View.VISIBLE);
                ((TextView)loadingDialog.findViewById(R.id.dialog_tv)).setText("Booking...");
				// The fare is sent as a decimal string, so 12 becomes "12.0"; distance and
				// duration carry their units.
				new PaymentConfirmTask(MapActivity.this,MapActivity.this, session.getFirstName(), session.getLastName(),session.getEmail(),
						pickupString,adminArea,dropLabelString,String.valueOf(Double.valueOf(fare)),
						distance+" mi",duration+" mins",date,time,"null",String.valueOf(session.getMobileNumber()),carId,cityId,maxPassengers).execute();

			}
			break;

		default:
		}

	}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		// Each text change while connected starts a new autocomplete fetch, whose result replaces
		// the adapter.
		if(connected){
			placeSearchTask = new PlaceFetchTask(0);
			String url = buildPlacesUrl(sequence.toString());
			placeSearchTask.execute(url);
		}
	}
	private long startTime;
	private String pendingScreen;
	private MixpanelAPI analytics;

	/**
	 * Records the start time and a formatted start date and time, and resets the counters reported
	 * from onDestroy.
	 */
	private void initTracking(){
        analytics= MixpanelAPI.getInstance(this, this.getResources().getString(R.string.analytics_key));
		startTime = System.currentTimeMillis();
		Date currentTime =  Calendar.getInstance().getTime();
		SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
		dateTimeText = dateFormat.format(currentTime) + " / " + timeFormat.format(currentTime);
		priceBid = false;
		rideRequest= false;
		priceBidCount=0;
		rideRequestCount=0;
	}

	/**
	 * Presets the pickers to now and limits the date from just before now to one year ahead. The
	 * submit button is routed to onClick.
	 */
	private void showTimePicker(){
		timeDialog = new Dialog(this);
		timeDialog.setTitle(R.string.time_date_picker);
		timeDialog.setContentView(R.layout.dialog_datepicker);
		timePicker = (TimePicker) timeDialog.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(false); // used to display AM/PM mode
		Calendar calendar = Calendar.getInstance();
		// Initialize with current date and hour
		if(Build.VERSION.SDK_INT<23){
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		} else {
			timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		}
		if(Build.VERSION.SDK_INT<23){
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		} else {
			timePicker.setMinute(calendar.get(Calendar.MINUTE));
		}
		datePicker = (DatePicker) timeDialog.findViewById(R.id.datepicker);
		// One second before now, so the current date stays selectable.
		datePicker.setMinDate(calendar.getTimeInMillis() -1000);
		calendar.add(Calendar.YEAR,1);
		datePicker.setMaxDate(calendar.getTimeInMillis());
		timeDialog.show();
		timeDialog.findViewById(R.id.btn_time_submit).setOnClickListener(this);
	}
    /**
     * Without the fine-location permission it requests it with code 1, and
     * onRequestPermissionsResult calls this method again. With permission and a map, it installs
     * the map listeners, enables the my-location layer, unblocks updates and prompts when GPS is
     * off.
     */
    private void setupMap(){
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			// Permission to access the location is missing.
			PermissionUtils.requestPermission(this, 1, Manifest.permission.ACCESS_FINE_LOCATION,
					true);
		} else if (map != null) {
			map.setOnMarkerClickListener(MapActivity.this);
			map.setOnMapClickListener(this);
			map.setOnCameraChangeListener(this);
			map.setMyLocationEnabled(true);
			map.getUiSettings().setMyLocationButtonEnabled(true);
			map.getUiSettings().setZoomControlsEnabled(true);
			locationPending = false;

			final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// The GPS dialog is only a prompt; setup has already finished.
			if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
				DialogUtils.showGpsDialog(this);
			}
		}
	}

}
