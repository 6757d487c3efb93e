/* Stand-in for Google Play services' ConnectionResult: why a connection failed (this stand-in never fails). */
package com.google.android.gms.common;

public final class ConnectionResult {
}
