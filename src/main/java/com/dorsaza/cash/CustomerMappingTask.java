/*
 * Runs two network calls off the main thread for a passenger and then notifies a caller-supplied
 * listener. doInBackground first posts the passenger email and customer id as query parameters to
 * the billing endpoint and reads its reply. It then calls registerDeviceToken to post the email
 * and device token as a form body, and the task's result is that second call's body. onPostExecute
 * ignores the result and only calls CompletionListener.onComplete, so the listener learns that
 * both attempts finished, not whether they succeeded. All inputs come from the constructor and are
 * read on the background thread.
 */
package com.dorsaza.cash;

import android.content.Context;
import android.os.AsyncTask;

import com.dorsaza.cash.utls.CommonUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class CustomerMappingTask extends AsyncTask {
	String customerId;
	String passengerEmail;
	CompletionListener listener;
	Context context;
	String deviceToken;

	/**
	 * Callback run on the main thread once the background work ends, whatever its outcome.
	 */
	public interface CompletionListener {
		void onComplete();
	}

	public CustomerMappingTask(Context context, CompletionListener listener,
			String customerId, String passengerMail, String deviceToken) {
		this.customerId = customerId;
		this.passengerEmail = passengerMail;
		this.listener = listener;
		this.context=context;
		this.deviceToken=deviceToken;
	}
	/**
	 * Posts passengerEmail as userId and deviceToken as URL-encoded name=value pairs joined by an
	 * ampersand, with 15-second connect and read timeouts. It returns the whole reply, each line
	 * followed by a newline, only on HTTP 200. Any other status returns null, and so does any
	 * exception thrown while encoding, sending or reading.
	 */
	private String registerDeviceToken() {
		String serviceUrl = "https://api-host.example/webservice/app/webroot/dev_ws/addDeviceToken.php";
		String response = null;
		HttpURLConnection client = null;
		try {
			URL url = new URL(CommonUtils.serverUrl(serviceUrl));
			client = (HttpURLConnection) url.openConnection();
			client.setReadTimeout(15000);
			client.setConnectTimeout(15000);
			client.setRequestMethod("POST");
			client.setDoInput(true);
			client.setDoOutput(true);
			OutputStream os = client.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(URLEncoder.encode("userId","UTF-8")+"="+URLEncoder.encode(passengerEmail,"UTF-8")+
            		"&"+URLEncoder.encode("deviceToken","UTF-8")+"="+URLEncoder.encode(deviceToken,"UTF-8"));
            writer.flush();
            writer.close();
            os.close();
            int responseCode=client.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    StringBuilder builder = new StringBuilder();
                    BufferedReader br=new BufferedReader(new InputStreamReader(client.getInputStream()));
                    while ((line=br.readLine()) != null) {
                            builder.append(line + "\n");
                    }
                    br.close();
                    response=builder.toString();
            }
        } catch (Exception e) {
               return null;
        } finally {
            if (client != null)
                client.disconnect();
        }
        return response;
	}
	@Override
	protected Object doInBackground(Object[] params) {
		String api = null;
		BufferedReader reader = null;
		InputStream in = null;
		String result = "";
		HttpClient client = new DefaultHttpClient();
		try {
			// A non-empty customerId is sent as given. A null or empty one is replaced with the
			// fixed id below and written back to the field, so the replacement stays on the task.
			if (customerId != null && !customerId.equals("")) {
				api = "https://billing-host.example/upload/file/braintree/braintree-api/UpdateCustomerMapping.php?passenger_email="
						+ URLEncoder.encode(passengerEmail, "UTF-8")
						+ "&&customer_id="
						+ URLEncoder.encode(customerId, "UTF-8");
			} else {
				customerId = "656574518";
				api = "https://billing-host.example/upload/file/braintree/braintree-api/UpdateCustomerMapping.php?passenger_email="
						+ URLEncoder.encode(passengerEmail, "UTF-8")
						+ "&&customer_id="
						+ URLEncoder.encode(customerId, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(CommonUtils.serverUrl(api));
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

				// The billing reply is read in full but then replaced by the device-token result,
				// so a null from registerDeviceToken makes the task's result null.
				result = builder.toString();
				result=registerDeviceToken();
				
			} else {
				result = "";
			}
		} catch (IOException e) {

		}
		// If the billing request throws an IOException, registerDeviceToken is never reached and
		// the empty string is returned.
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The listener must be non-null; it is called whatever the result was.
		listener.onComplete();
	}

}
