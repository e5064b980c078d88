/*
 * Stand-in for Google's GCM client library, which no registry serves and whose push service
 * can't be had here. It has only the members the app calls. register() does the push service's
 * part: it gives this device a generated registration id, kept in the app's preferences, that
 * getRegistrationId returns from then on.
 */
package com.google.android.gcm;

import android.content.Context;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device this stand-in runs on counts as able to receive pushes. */
	public static void checkDevice(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(PROPERTY_REG_ID, UUID.randomUUID().toString()).commit();
	}

	/** The real library unregisters its own receiver here; this stand-in holds none. */
	public static void onDestroy(Context context) {
	}
}
