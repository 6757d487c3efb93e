/*
 * Fetches a payment client token for a customer id in the background and hands it to a
 * TokenCallback on the UI thread. The request goes out in doInBackground, and the reply is parsed
 * in onPostExecute. The token field holds the parsed value.
 */
package com.dorsaza.cash;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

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

public class ClientTokenTask extends AsyncTask  {
	
	String customerId;
	String token;
	Context context;
	TokenCallback callback;
	
	public ClientTokenTask(Context context, String customerId, TokenCallback callback){
		this.context = context;
		this.customerId=customerId;
		this.callback = callback;
		// Stays "" unless parsing succeeds, so the callback receives "" when the reply is not the
		// expected JSON.
		token = "";
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		String result = "";
		HttpClient client = new DefaultHttpClient();

		String url = null;
		
		// A null or empty id is replaced with a fixed default before encoding, so the request is
		// always sent with some customer_id.
		if(TextUtils.isEmpty(customerId))
			customerId="YOUR_BRAINTREE_CUSTOMER_ID";

		try {

			url = "https://payments.example/app3/upload/file/braintree/braintree-api/GetClientToken.php?"
					+ "customer_id="
					+ URLEncoder.encode(customerId, "UTF-8");
			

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
		
		if(result==null){
			
		}else{
			try {
				JSONObject jsonObject = new JSONObject(result.toString());
				// The key must match the server's spelling exactly, including "cleint_token"; any
				// mismatch throws and leaves token as "".
				token = jsonObject.getJSONObject("data").getString("cleint_token");
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			
			// Runs for every non-null result, even after a JSONException, so callers must handle
			// an empty token.
			callback.onTokenReceived(token);
		}
	}
	
	/**
	 * Callers implement this to receive the token on the UI thread once the request and parsing
	 * finish.
	 */
	public interface TokenCallback{
		
		void onTokenReceived(String token);
	}
}
