/*
 * Shows a web page inside the host activity's fragment area, hiding the activity's pick and drop
 * panels, places input and action bar, and restores them when asked. The URL arrives through
 * newInstance's arguments and is read in onCreate. onCreateView then looks up the host views and
 * hides the action bar, and onViewCreated hides the panels and loads the page. Tapping a phone
 * link opens a dialog that can pass the number to the dialer. The loaded flag, returned by
 * isReady, is true while the web view covers the main view.
 */
package com.dorsaza.cash;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorsaza.cash.utls.DebugLog;

public class WebFragment extends BackHandlingFragment implements
		View.OnClickListener {

	/**
	 * onCreate reads the url key from these arguments, so the fragment should be built here for
	 * the key to be present.
	 */
	public static WebFragment newInstance(String url) {
		WebFragment fragment = new WebFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		fragment.setArguments(bundle);
		return fragment;
	}

	WebView webView;
	String url;
	LinearLayout pickLayout;
	LinearLayout dropLayout;
	FrameLayout fragmentHolder;
	AutoCompleteTextView placesInput;
	View rootView;
	boolean loaded;
	AppCompatActivity host;
	ActionBar actionBar;

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		fragmentHolder.setVisibility(View.VISIBLE);
		pickLayout.setVisibility(View.GONE);
		dropLayout.setVisibility(View.GONE);
		placesInput.setVisibility(View.GONE);
		webView = (WebView) getActivity().findViewById(R.id.wv_url);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger lifting is checked, so the hit test reflects the link just
				// tapped. A phone link consumes the event by returning true; anything else is
				// logged and left to the WebView by returning false.
				if(event.getAction() == MotionEvent.ACTION_UP) {
			        WebView.HitTestResult result = ((WebView) v).getHitTestResult();
			        switch(result.getType()) {
			         
			        case WebView.HitTestResult.PHONE_TYPE: 
			        	String phoneNumber=result.getExtra();
			        	showCallDialog(phoneNumber);
			            return true;
			        default:
			            
			        }
			        DebugLog.log("wv", "getExtra = "+ result.getExtra()+"\t\t Type="+result.getType());
			    }
			    return false;
			}
		});
		rootView.findViewById(R.id.img_back).setOnClickListener(this);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
	private void showCallDialog(final String phoneNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Numbers of six or more characters are grouped, so 5551234567 shows as (555) 123-4567;
		// shorter ones appear as given.
		builder.setMessage(phoneNumber.length() < 6 ? phoneNumber : "(" + phoneNumber.substring(0, 3) + ") "
				+ phoneNumber.substring(3, 6) + "-" + phoneNumber.substring(6));
		builder.setPositiveButton(getActivity().getResources().getString(R.string.dialog_call),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String uri = "tel:" + phoneNumber;
						// ACTION_DIAL only fills in the dialer; the user still places the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
						startActivity(intent);
					}
				});
		builder.setNegativeButton(getActivity().getString(R.string.dialog_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getArguments().getString("url");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_web, container, false);
		host = (AppCompatActivity) getActivity();
		placesInput = (AutoCompleteTextView) host
				.findViewById(R.id.atv_places);
		pickLayout = (LinearLayout) host.findViewById(R.id.linear_pick);
		dropLayout = (LinearLayout) host.findViewById(R.id.linear_drop);
		fragmentHolder = (FrameLayout) host
				.findViewById(R.id.fragment_holder);
		actionBar = host.getSupportActionBar();
		actionBar.hide();
		// Marks the web view as showing until resetToMainView clears it.
		loaded=true;
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back)
			getActivity().onBackPressed();

	}

	@Override
	public boolean isReady() {
		
		return loaded;
	}

	@Override
	public void resetToMainView() {
		// Reverses what onCreateView and onViewCreated hid, except the places input, which stays
		// hidden.
		rootView.setVisibility(View.GONE);
		actionBar.show();
		pickLayout.setVisibility(View.VISIBLE);
		dropLayout.setVisibility(View.VISIBLE);
		placesInput.setVisibility(View.GONE);
		fragmentHolder.setVisibility(View.GONE);
		loaded=false;
		
		
	}

}
