/*
 * Static helpers for phone numbers, connectivity, email checks, SIM country, server URL rewriting
 * and pulling a token out of notification text. formatNumber uses libphonenumber to parse a dial
 * code plus a local number. It returns an E.164 string only for valid mobile or
 * fixed-line-or-mobile numbers, and an empty string otherwise. NetworkReceiver reuses
 * isNetworkAvailable, and ParseBroadCastReceiver uses extractAfterClick when it builds a
 * notification.
 */
package com.dorsaza.cash.utls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
	public static String formatNumber(String number, String phoneCode) {
		DebugLog.log("enter", "asdfas");
		String formattedNumber = "";
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		// The region for parsing is derived from the numeric dial code. Integer.parseInt throws
		// NumberFormatException for a non-numeric phoneCode, and that exception is not among those
		// caught below.
		String locale = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(phoneCode));

		Phonenumber.PhoneNumber phoneNUmber = null;
		boolean isValidNumber = false;
		PhoneNumberUtil.PhoneNumberType numberType = null;
		/******************* Parsing ********************/
		try {
			// The dial code is prefixed without a plus sign, so the number's country comes from
			// the region looked up above, not from an international prefix.
			phoneNUmber = phoneUtil.parse(phoneCode + number, locale);
			isValidNumber = phoneUtil.isValidNumber(phoneNUmber);
			numberType = phoneUtil.getNumberType(phoneNUmber);

		} catch (NumberParseException e) {
			DebugLog.log("exeption", " numberparse");
			e.printStackTrace();
		} catch (NullPointerException e) {
			DebugLog.log("exeption", " nullpointer");
			e.printStackTrace();
		}

		/******************* Formatting ********************/
		if (isValidNumber
				&& (PhoneNumberUtil.PhoneNumberType.MOBILE == numberType
						|| PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE == numberType)) {
			DebugLog.log("succenss", "asdfsadf");
			formattedNumber = phoneUtil.format(phoneNUmber,
					PhoneNumberUtil.PhoneNumberFormat.E164);
		}
		DebugLog.log("final number", formattedNumber);
		return formattedNumber;
	}

	/**
	 * @param context
	 * @return Network avialable or not
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Connected-or-connecting counts as available, and no active network gives false.
		return activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting();
	}

	public static boolean isValidEmail(String email) {
		boolean isValid = false;
		String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * @param context
	 * @return this function return currently logged in user SIM location or US.
	 */
	public static String getSimCountry(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = manager.getSimCountryIso();
		// A null or empty ISO code falls back to US, and the result is upper-cased, so "in"
		// becomes "IN".
		if (countryCode == null || countryCode.isEmpty())
			countryCode = "US";
		return countryCode.toUpperCase();
	}

	/**
	 * With the system property "dorsaza.server" set (for example "http://127.0.0.1:8080"), the
	 * url's scheme and host are replaced by it; unset, the url is returned as written.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("dorsaza.server");
		if (server == null)
			return url;
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	/**
	 * @param triggeredString
	 * @return return if notification then extract text after <click>
	 */
	public static String extractAfterClick(String triggeredString) {
		// use parset to find message -----------
		int index = triggeredString.indexOf("click");
		// Lower-case "click" is tried before "Click". If neither is found, index stays -1 and the
		// cut below starts at position 5.
		if (index < 0)
			index = triggeredString.indexOf("Click");
		// Skips the five letters of "click" and the character after them. For example, "Tap click
		// abc123 now" has "click" at 4, so the text from 10 is "abc123 now".
		triggeredString = triggeredString.substring(index + 6);
		// parsing
		index = triggeredString.indexOf(" ");
		// Keeps only the first word, so "abc123 now" becomes "abc123". With no space, the whole
		// remainder is returned.
		if (index >= 0)
			triggeredString = triggeredString.substring(0, index);
		return triggeredString;
	}

}
