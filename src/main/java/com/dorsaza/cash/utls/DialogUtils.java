/*
 * Builds and shows alert dialogs with a single positive button. One dialog sends the user to the
 * system location settings. The other maps an ErrorType to a localized title and message. Both are
 * created and shown at once, so the context passed must be able to host a window, such as a
 * running activity.
 */
package com.dorsaza.cash.utls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorsaza.cash.R;

public class DialogUtils {
	

	public static void showGpsDialog(final Activity activity) {

		// The same activity hosts the dialog and later launches the settings screen from the
		// button.
		final AlertDialog.Builder aDialogBuilder = new AlertDialog.Builder(
				activity);
		aDialogBuilder.setMessage(R.string.message_gps_needed);
		aDialogBuilder.setTitle(R.string.dialog_gps_title);
		aDialogBuilder.setPositiveButton(activity.getResources().getString(
				R.string.dialog_gps_setting),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismisses first, then opens the platform location-source settings
						// screen. Nothing here waits for or reads what the user changes there.
						dialog.dismiss();
						Intent callGPSSettingIntent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						activity.startActivity(callGPSSettingIntent);
					}
				});
		aDialogBuilder.create().show();
		
	}
	/**
	 * Shows an error dialog for the given error type
	 */
    public static void showErrorDialog(Context context,ErrorType errorType) {
    	// Starts empty, and the title starts as the generic error title, so each case below only
    	// overrides what differs.
    	String Message="";
    	String Title=context.getResources().getString(R.string.title_dialog_Error);
    	// A null errorType makes this switch throw NullPointerException.
    	switch (errorType) {
		case NO_RIDE:
			Message=context.getResources().getString(R.string.message_no_ride_available);
			break;
		case INVALID_EMAIL:
			Message=context.getResources().getString(R.string.message_invalid_email);
			break;
		case GOOGLE_ERROR:
			Message=context.getResources().getString(R.string.message_google_failed);
			break;
		case INVALID_NAME:
			Message=context.getResources().getString(R.string.message_invalid_name);
			break;
		case INVALID_PHONE:
			Message=context.getResources().getString(R.string.message_invalid_phone);
			break;
		case FACEBOOK_ERROR:
			Message=context.getResources().getString(R.string.message_facebook_error);
			break;
		case NETWORK_CONNECTIVITY:
			Message=context.getResources().getString(R.string.message_no_internet_connection);
			break;
		case PAYMENT_ERROR:
			Message=context.getResources().getString(R.string.message_payment_gateway_error);
			break;
		case TRANSACTION_NOT_FOUND:
			Message=context.getResources().getString(R.string.message_no_transaction);
			break;
		case INVALID_PRICE:
			Message=context.getResources().getString(R.string.message_invalid_price);
			break;
		case LOCATION_NOT_FOUND:
			Message=context.getResources().getString(R.string.message_invalid_location);
			break;
		case RIDE_REQUEST_SUBMITTED:
			// The only case that replaces the default error title as well as the message.
			Title=context.getResources().getString(R.string.title_ride_requested);
			Message=context.getResources().getString(R.string.message_ride_request_submitted);
			break;

		// No current constant reaches this, because each of the twelve ErrorType values has its
		// own case. An unmatched value would show the error title with an empty message.
		default:
			break;
		}
		final AlertDialog.Builder aDialogBuilder = new AlertDialog.Builder(
				context);
		aDialogBuilder.setMessage(Message);
		aDialogBuilder.setTitle(Title);
		aDialogBuilder.setPositiveButton(context.getResources().getString(
				R.string.dialog_submit), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button only closes the dialog and reports nothing back to the
						// caller.
						dialog.dismiss();
					
					}
				});
		aDialogBuilder.create().show();
    }

    /**
     * Error code for dialog
     */
    public enum ErrorType {
        /**
         * Network not available.
         */
        NETWORK_CONNECTIVITY,
       /**
        * Transaction not found from backend .
        */
        TRANSACTION_NOT_FOUND,
        /**
         * user not login by facebook 
         */
        FACEBOOK_ERROR,
        /**
         * User not enter proper user name
         */
        INVALID_NAME,
        /**
         * User not enter proper email address
         */
        INVALID_EMAIL,
        /**
         * User not enter proper phone no.
         */
        INVALID_PHONE,
        /**
         * No ride available for selected location
         */
        NO_RIDE,
        /**
         * Failed to process payment
         */
        PAYMENT_ERROR,
        /**
         * Invalid price information received
         */
        INVALID_PRICE,
        /**
         * Location  coordinate not found
         */
        LOCATION_NOT_FOUND,
        /**
         * Ride request submitted
         */
        RIDE_REQUEST_SUBMITTED,
        /**
         * google api failed
         */
        GOOGLE_ERROR
        
    }
}
