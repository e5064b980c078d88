/*
 * Small helpers the screens share: a network check, a plain alert with an OK button and a long
 * toast.
 */
package com.renredex.mdoctor;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Network check, alerts and toasts shared by the screens.
 */
public class Utils {

	public boolean isNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// True whenever the system reports an active network; whether that network is connected is
		// not checked.
		boolean isConnected = activeNetwork != null;
		return isConnected;
	}

	public void ShowAlert(Context context) {
		// The no-network alert the screens show when isNetwork returns false.
		ShowAlert(context, "No Internet Connection",
				"Please check your internet connection and try again");
	}

	public void ShowAlert(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	public void toastNow(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
