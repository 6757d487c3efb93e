/*
 * Callback for the parsed estimate reply; an implementation may throw JSONException while reading
 * it.
 */
package com.dorsaza.cash;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the estimate reply that EstimateFetchTask fetched.
 */
public interface ConnectionStateListener {

	void onEstimateResult(JSONObject json) throws JSONException;
}
