/*
 * Plain holder of the sign-up fields, with getters and setters and no checks.
 */
package com.dorsaza.cash;

/**
 * The passenger's profile as PreferenceStore saves and loads it. The one stored id is both the
 * billing customer id and the passenger id.
 */
public class PassengerProfile {

	private String id;
	private String firstName;
	private String lastName;
	/**
	 * Kept as typed at sign-up, unlike the formatted id.
	 */
	private String mobileNumber;
	private String email;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the same id as getId and getPassengerId, so setting the id changes all three; the
	 * sign-up sets it to the formatted mobile number.
	 */
	public String getCustomerId() {
		return id;
	}

	public String getPassengerId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
