package com.renredex.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class with GCM settings and UI message broadcasting.
 */
public final class CommonUtilities {

	// give your server registration url here
	static final String SERVER_URL = "http://10.0.2.2/gcm_server_php/register.php"; 

	// Google project id
	public static final String SENDER_ID = "YOUR_SENDER_ID"; 

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "MDoctor GCM";

	public static final String DISPLAY_MESSAGE_ACTION = "com.renredex.mdoctor.DISPLAY_MESSAGE";

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

}
