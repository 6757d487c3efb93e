package com.dorsaza.cash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class ScreensTest extends AppTest {

	@Test
	public void theStarListsTheSavedRidesAndItsBackClosesIt() {
		signUp();
		new PreferenceStore().addFavorite(app, new SavedRide("1 Main St", "2 Side St", "2026-12-15 09:00 AM"));
		MapActivity map = startMap();
		map.findViewById(R.id.img_star).performClick();
		idle();
		ListView list = (ListView) map.findViewById(R.id.fraglist);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2 Side St", ((TextView) row.findViewById(R.id.tv_destination)).getText().toString());

		map.findViewById(R.id.btn_back).performClick();
		assertEquals(View.GONE, map.findViewById(R.id.fragment_holder).getVisibility());
		assertFalse(((BackHandlingFragment) map.getFragmentManager().findFragmentByTag("tag")).isReady());
	}

	@Test
	public void theStartIntentsLinkOpensAWebScreenWhosePhoneLinkDialsAndBackClosesIt() {
		signUp();
		MapActivity map = startMap(new Intent(app, MapActivity.class)
				.putExtra(Intent.EXTRA_TEXT, "https://www.example.com/help"));
		WebView web = (WebView) map.findViewById(R.id.wv_url);
		assertEquals("https://www.example.com/help", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, map.findViewById(R.id.fragment_holder).getVisibility());

		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.PHONE_TYPE, "2125550123"));
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		android.support.v7.app.AlertDialog call = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("(212) 555-0123", ((TextView) call.findViewById(android.R.id.message)).getText().toString());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:2125550123", dial.getDataString());

		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.PHONE_TYPE, "911"));
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		call = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("911", ((TextView) call.findViewById(android.R.id.message)).getText().toString());
		call.dismiss();

		map.onBackPressed();
		assertEquals(View.GONE, map.findViewById(R.id.fragment_holder).getVisibility());
		assertNull(nextStarted());
	}

	@Test
	public void aPushPostsTheNotificationAndItsDialogHandsTheLinkToTheMap() {
		signUp();
		MapActivity map = startMap();
		app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data",
				"{\"alert\":\"New offers click https://www.example.com/offers today\"}"));
		idle();

		Notification notification = shadowOf((NotificationManager) app.getSystemService(
				Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MapActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("https://www.example.com/offers", tap.getStringExtra(Intent.EXTRA_TEXT));

		Intent dialogIntent = nextStarted();
		assertEquals("New offers click https://www.example.com/offers today", dialogIntent.getStringExtra("message"));
		mapController.pause();
		NotificationDialogActivity dialog = Robolectric.buildActivity(NotificationDialogActivity.class,
				dialogIntent).setup().get();
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(dialog.isFinishing());
		mapController.resume();
		idle();
		WebView web = (WebView) map.findViewById(R.id.wv_url);
		assertEquals("https://www.example.com/offers", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void closingTheMapSendsTheMapPageEvent() throws Exception {
		signUp();
		startMap();
		mapController.pause().stop().destroy();
		SQLiteDatabase db = null;
		for (int i = 0; i < 100 && !hasEvent(db, "map_page"); i++) {
			Thread.sleep(50);
			if (db == null && app.getDatabasePath("mixpanel").exists())
				db = SQLiteDatabase.openDatabase(app.getDatabasePath("mixpanel").getPath(), null,
						SQLiteDatabase.OPEN_READONLY);
		}
		assertTrue(hasEvent(db, "map_page"));
	}

	static boolean hasEvent(SQLiteDatabase db, String event) {
		if (db == null)
			return false;
		try (Cursor cursor = db.rawQuery("SELECT data FROM events", null)) {
			while (cursor.moveToNext()) {
				if (cursor.getString(0).contains("\"event\":\"" + event + "\""))
					return true;
			}
		}
		return false;
	}
}
