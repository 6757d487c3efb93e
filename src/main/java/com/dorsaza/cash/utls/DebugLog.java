/*
 * Writes at error level through Log.e only while enabled, which starts false, is set.
 */
package com.dorsaza.cash.utls;

import android.util.Log;

public class DebugLog {
	static boolean enabled=false;
 public static void log(String tag, String msg) {
	 if(enabled)
	 Log.e(tag, msg);
    }
}
