/*
 * Static helpers that ask the system ConnectivityManager about network state; each one needs only
 * a Context.
 */
package com.pelsanix.bluetoothlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class XNetworkConnectionState {
	public static String TAG = "XNetworkConnectionState";

	/**
	 * Checks only the Wi-Fi network entry and returns true only when its state is CONNECTED. If
	 * the device reports no Wi-Fi entry, the result is false.
	 */
	public static boolean isInternetConnectedWithBSDSocket(Context context) {
		boolean bRight = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (netWorkInfo == null) {
			return false;
		}
		NetworkInfo.State state = netWorkInfo.getState();
		if (NetworkInfo.State.CONNECTED == state) {
			bRight = true;
		}

		return bRight;
	}

	public static void dumpAllAvialableNetworks(Context context) {
		ConnectivityManager connectMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Logs the type name of every network the manager reports, at verbose level under TAG.
		NetworkInfo[] networkInfo = connectMan.getAllNetworkInfo();
		for (int i = 0; i < networkInfo.length; i++) {
			Log.v(TAG, networkInfo[i].getTypeName());
		}
	}
}
