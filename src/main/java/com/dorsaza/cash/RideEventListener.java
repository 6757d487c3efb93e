/*
 * Callback reporting only whether a booking succeeded or failed.
 */
package com.dorsaza.cash;

/**
 * Told how a ride booking sent by PaymentConfirmTask went.
 */
public interface RideEventListener {

	enum RequestStatus {
		SUCCESS, FAILED
	}

	void onRideEvent(RequestStatus status);
}
