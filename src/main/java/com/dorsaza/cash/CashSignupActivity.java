/*
 * Collects the sign-up form and turns a valid one into a stored profile. onClick checks the fields
 * in a fixed order and starts CustomerMappingTask; its completion lands in onComplete, which
 * starts ClientTokenTask, whose result lands in onTokenReceived. Both callbacks read customerId,
 * which only onClick sets, so they must follow a submit. A non-empty token saves the profile,
 * clears the first-time flag and replaces this screen with the map; an empty one leaves the form
 * open with a payment error.
 */
package com.dorsaza.cash;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorsaza.cash.utls.CommonUtils;
import com.dorsaza.cash.utls.CountryAdapter;
import com.dorsaza.cash.utls.CountryItem;
import com.dorsaza.cash.utls.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-up: the passenger's name, email, country and mobile number. A valid form maps the customer
 * on the billing back end, gets its client token, stores the profile and opens the map. Opened
 * with mode 100, the form starts filled from the stored profile.
 */
public class CashSignupActivity extends AppCompatActivity implements View.OnClickListener,
		CustomerMappingTask.CompletionListener, ClientTokenTask.TokenCallback {

	EditText firstNameInput, lastNameInput, emailInput, mobileInput;
	Spinner countrySpinner;
	List<CountryItem> countries;
	String customerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		firstNameInput = (EditText) findViewById(R.id.et_first_name);
		lastNameInput = (EditText) findViewById(R.id.et_last_name);
		emailInput = (EditText) findViewById(R.id.et_email);
		mobileInput = (EditText) findViewById(R.id.et_mobile);
		countrySpinner = (Spinner) findViewById(R.id.sp_country);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		// The flag of each country is drawable f000, f001, ... by its place in the array.
		String[] entries = getResources().getStringArray(R.array.countries);
		countries = new ArrayList<CountryItem>();
		String simCountry = CommonUtils.getSimCountry(this);
		// The last entry whose ISO code equals the SIM's country wins; with no match, or a null
		// SIM country (equals(null) is false), the first entry stays selected.
		int selected = 0;
		for (int i = 0; i < entries.length; i++) {
			countries.add(new CountryItem(this, entries[i], i));
			if (countries.get(i).getIsoCode().equals(simCountry))
				selected = i;
		}
		countrySpinner.setAdapter(new CountryAdapter(this, countries));
		countrySpinner.setSelection(selected);

		// Mode 100 refills only the text fields; the country stays on the SIM-based choice made
		// above.
		if (getIntent().getIntExtra("mode", 0) == 100) {
			PassengerProfile profile = PreferenceStore.loadProfile(this);
			firstNameInput.setText(profile.getFirstName());
			lastNameInput.setText(profile.getLastName());
			emailInput.setText(profile.getEmail());
			mobileInput.setText(profile.getMobileNumber());
		}
	}

	@Override
	public void onClick(View v) {
		CountryItem country = (CountryItem) countrySpinner.getSelectedItem();
		// Built before validation from the typed digits and the chosen country's dial code; an
		// empty result is what rejects the phone below.
		String number = CommonUtils.formatNumber(mobileInput.getText().toString(),
				String.valueOf(country.getDialCode()));
		// Only the first failing check is reported; the last name is never checked, so it may be
		// empty.
		if (TextUtils.isEmpty(firstNameInput.getText())) {
			DialogUtils.showErrorDialog(this, DialogUtils.ErrorType.INVALID_NAME);
		} else if (!CommonUtils.isValidEmail(emailInput.getText().toString())) {
			DialogUtils.showErrorDialog(this, DialogUtils.ErrorType.INVALID_EMAIL);
		} else if (TextUtils.isEmpty(number)) {
			DialogUtils.showErrorDialog(this, DialogUtils.ErrorType.INVALID_PHONE);
		} else if (!CommonUtils.isNetworkAvailable(this)) {
			DialogUtils.showErrorDialog(this, DialogUtils.ErrorType.NETWORK_CONNECTIVITY);
		} else {
			// The formatted number becomes the customer id, later stored as the profile id.
			customerId = number;
			new CustomerMappingTask(this, this, customerId, emailInput.getText().toString(),
					Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).execute();
		}
	}

	@Override
	public void onComplete() {
		new ClientTokenTask(this, customerId, this).execute();
	}

	@Override
	public void onTokenReceived(String token) {
		if (TextUtils.isEmpty(token)) {
			DialogUtils.showErrorDialog(this, DialogUtils.ErrorType.PAYMENT_ERROR);
			return;
		}
		PassengerProfile profile = new PassengerProfile();
		profile.setId(customerId);
		profile.setFirstName(firstNameInput.getText().toString());
		profile.setLastName(lastNameInput.getText().toString());
		profile.setEmail(emailInput.getText().toString());
		// The mobile number is stored as typed, not in the formatted form kept as the id.
		profile.setMobileNumber(mobileInput.getText().toString());
		PreferenceStore.saveProfile(this, profile);
		// With the id saved and this flag cleared, MainActivity opens the map on later launches.
		PreferenceStore.setFirstTime(this, false);
		startActivity(new Intent(this, MapActivity.class));
		// Finishing keeps back on the map from returning to this form.
		finish();
	}
}
