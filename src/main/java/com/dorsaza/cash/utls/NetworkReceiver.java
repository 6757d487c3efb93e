/*
 * Receiver that, for each broadcast it gets, re-reads connectivity through
 * CommonUtils.isNetworkAvailable and passes the result to the listener given at construction.
 */
package com.dorsaza.cash.utls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkReceiver extends BroadcastReceiver {


private ConnectivityListener listener;

public NetworkReceiver( ConnectivityListener listener){
    this.listener=listener;
}

@Override
public void onReceive(final Context context, final Intent intent) {
	

	// The intent's extras are ignored, and the state is read fresh from the system.
	boolean status = CommonUtils.isNetworkAvailable(context);
	
    listener.onConnectivityChanged(status);
}

public  interface ConnectivityListener {
    public  void onConnectivityChanged(boolean isConnected);
}

}
