package com.renredex.mdoctor;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.renredex.gcm.CommonUtilities;

/**
 * Receives the messages that the push service delivers and shows them.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onMessage(Context context, Intent intent) {
		CommonUtilities.displayMessage(context, intent.getStringExtra("message"));
	}
}
