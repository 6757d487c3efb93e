package com.dorsaza.cash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorsaza.cash.utls.CountryItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class SignupTest extends AppTest {

	CashSignupActivity signup;

	void submit(String firstName, String email, String mobile) {
		((EditText) signup.findViewById(R.id.et_first_name)).setText(firstName);
		((EditText) signup.findViewById(R.id.et_last_name)).setText("Lee");
		((EditText) signup.findViewById(R.id.et_email)).setText(email);
		((EditText) signup.findViewById(R.id.et_mobile)).setText(mobile);
		signup.findViewById(R.id.btn_submit).performClick();
		idle();
	}

	@Test
	public void eachCheckShowsItsDialogAndSendsNothing() {
		signup = Robolectric.buildActivity(CashSignupActivity.class).setup().get();
		submit("", "ann@mail.example", "2015550123");
		assertEquals(app.getString(R.string.message_invalid_name), latestMessage());
		submit("Ann", "ann@mail", "2015550123");
		assertEquals(app.getString(R.string.message_invalid_email), latestMessage());
		submit("Ann", "ann@mail.example", "12345");
		assertEquals(app.getString(R.string.message_invalid_phone), latestMessage());
		setOnline(false);
		submit("Ann", "ann@mail.example", "2015550123");
		assertEquals(app.getString(R.string.message_no_internet_connection), latestMessage());
		assertTrue(server.customerMappings.isEmpty());
	}

	@Test
	public void aValidSignupMapsTheCustomerGetsItsTokenStoresTheProfileAndOpensTheMap() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		signup = Robolectric.buildActivity(CashSignupActivity.class).setup().get();
		submit("Ann", "ann@mail.example", "2015550123");

		Map<String, String> mapping = server.customerMappings.get(0);
		assertEquals("+12015550123", mapping.get("customer_id"));
		assertEquals("ann@mail.example", mapping.get("passenger_email"));
		assertEquals("device-1", server.deviceTokens.get(0).get("deviceToken"));
		PassengerProfile profile = PreferenceStore.loadProfile(app);
		assertEquals("+12015550123", profile.getId());
		assertEquals("Lee", profile.getLastName());
		assertFalse(PreferenceStore.isFirstTime(app));
		assertEquals(MapActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void withoutAClientTokenThePaymentErrorShowsAndNothingIsStored() {
		System.setProperty("dorsaza.server", server.url() + "/down");
		signup = Robolectric.buildActivity(CashSignupActivity.class).setup().get();
		submit("Ann", "ann@mail.example", "2015550123");
		assertEquals(app.getString(R.string.message_payment_gateway_error), latestMessage());

		server.stop();
		signup = Robolectric.buildActivity(CashSignupActivity.class).setup().get();
		submit("Ann", "ann@mail.example", "2015550123");
		assertEquals(app.getString(R.string.message_payment_gateway_error), latestMessage());
		assertTrue(PreferenceStore.isFirstTime(app));
		assertNull(nextStarted());
	}

	@Test
	public void withoutASimCountryTheUsIsChosen() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(null);
		signup = Robolectric.buildActivity(CashSignupActivity.class).setup().get();
		CountryItem country = (CountryItem) ((Spinner) signup.findViewById(R.id.sp_country)).getSelectedItem();
		assertEquals("US", country.getIsoCode());
	}

	@Test
	public void modeHundredStartsFilledWithTheSimCountryChosen() {
		signUp();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
		signup = Robolectric.buildActivity(CashSignupActivity.class,
				new Intent(app, CashSignupActivity.class).putExtra("mode", 100)).setup().get();
		assertEquals("Ann", ((EditText) signup.findViewById(R.id.et_first_name)).getText().toString());
		assertEquals("ann@mail.example", ((EditText) signup.findViewById(R.id.et_email)).getText().toString());
		assertEquals("2125550123", ((EditText) signup.findViewById(R.id.et_mobile)).getText().toString());
		CountryItem country = (CountryItem) ((Spinner) signup.findViewById(R.id.sp_country)).getSelectedItem();
		assertEquals("IN", country.getIsoCode());
		assertEquals(R.drawable.f003, country.getFlagResId());
	}
}
