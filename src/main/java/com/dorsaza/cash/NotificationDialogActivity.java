/*
 * The message from the launching intent is shown and kept in a field so the OK click can search it
 * for the link.
 */
package com.dorsaza.cash;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorsaza.cash.utls.CommonUtils;

/**
 * Shows a push message. A link after "click" in it is handed to the running map, which opens it
 * as a web screen when it comes back to the front.
 */
public class NotificationDialogActivity extends Activity implements View.OnClickListener {

	String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_dialog);
		message = getIntent().getStringExtra("message");
		((TextView) findViewById(R.id.tv_message)).setText(message);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With no map held in MapActivity.instance the link is dropped; the dialog closes either
		// way.
		if (MapActivity.instance != null) {
			try {
				MapActivity.instance.setPendingScreen(CommonUtils.extractAfterClick(message));
			} catch (RuntimeException e) {
				// extractAfterClick throws when the message holds no link after "click".
			}
		}
		finish();
	}
}
