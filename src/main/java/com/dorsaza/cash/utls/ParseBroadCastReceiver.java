/*
 * Handles Parse push broadcasts. For each received intent it posts a notification whose tap opens
 * MapActivity with a token taken from the raw payload. It then parses the payload as JSON and
 * starts NotificationDialogActivity with its "alert" text. The notification is posted before JSON
 * parsing, so a payload that is not JSON still shows a notification but no dialog.
 */
package com.dorsaza.cash.utls;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;
import com.dorsaza.cash.MapActivity;
import com.dorsaza.cash.NotificationDialogActivity;
import com.dorsaza.cash.R;

import org.json.JSONObject;

public class ParseBroadCastReceiver extends ParsePushBroadcastReceiver {
	/**
	 * A fixed id, so each new push replaces the earlier notification instead of adding another.
	 */
	private int notifyID = 10;

	private void showNotification(Context context, String data) {

		// parsing -----------------
		String triggeredString = CommonUtils.extractAfterClick(data);

		Intent viewIntent = new Intent(context, MapActivity.class);
		viewIntent.putExtra(Intent.EXTRA_TEXT, triggeredString);
		NotificationManager notificationManage = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0,
				viewIntent, 0);
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.app_icon);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.app_icon).setLargeIcon(icon)
				.setContentTitle("DorsaZa")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(data))
				.setContentText(data).setPriority(NotificationCompat.PRIORITY_HIGH);

		builder.setContentIntent(viewPendingIntent);
		// dismiss the notification once it is tapped
		builder.setAutoCancel(true);
		Notification n = builder.build();
		notificationManage.notify(notifyID, n);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent == null) {
			Log.d("Push Receiver", "Receiver intent null");
		} else {
			Intent dialog = new Intent(context, NotificationDialogActivity.class);
			// fetch JSON data from broadcast
			String jsonData = intent.getExtras().getString("com.parse.Data");
			JSONObject json;
			try {
				// Show notification
				showNotification(context, jsonData);
				json = new JSONObject(jsonData);
				// Form notification dialog
				dialog.putExtra("message", json.getString("alert"));
				// NEW_TASK is required because the activity is started from a receiver's context,
				// not from an activity.
				dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(dialog);
			} catch (Exception e) {
			}

		}
	}

}
