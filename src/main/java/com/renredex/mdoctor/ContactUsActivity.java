package com.renredex.mdoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the clinic's contact details, which the layout takes from string resources.
 */
public class ContactUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		startActivity(intent.setClass(this, MainActivity.class));
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		finish();
	}
}
