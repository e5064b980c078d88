/*
 * The host's part of starting the app, under Robolectric (its host here): starts the clinic stub
 * server, launches the activity that the manifest's launcher intent names, and prints what its
 * first screen shows. Run it with: mvn -B -q test -Dtest=StartApp
 */
package com.renredex.stub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ClinicServer clinic = ClinicServer.startFromSeed();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.renredex.mdoctor");
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
			System.out.println("mDoctor started: " + launcher.getSimpleName() + " \"" + screen.getTitle() + "\"");
			print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
		} finally {
			clinic.stop();
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView t = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
