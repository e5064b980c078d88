package com.renredex.mdoctor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renredex.stub.ClinicServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs each test against a fresh clinic stub server and drives the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

	static final String PHONE = "01711000000";
	/** Has a quote in it, as a user's password may. */
	static final String PASSWORD = "se\"cret";

	ClinicServer clinic;

	@Before
	public void startClinic() throws Exception {
		clinic = ClinicServer.startFromSeed();
		clinic.state().getJSONObject("accounts").getJSONObject(PHONE).put("password", PASSWORD);
	}

	@After
	public void stopClinic() {
		clinic.stop();
	}

	/** The preferences LoginActivity saves for a user it remembers. */
	static void rememberUser() {
		RuntimeEnvironment.getApplication().getSharedPreferences("mDoctor", Context.MODE_PRIVATE)
				.edit().putString("patientid", "1").putString("userName", PHONE)
				.putString("password", PASSWORD).putBoolean("remember", true).commit();
	}

	/** A remembered user's MainActivity, once the family members have loaded. */
	static MainActivity startMain() {
		rememberUser();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ((Spinner) main.findViewById(R.id.userSpinner)).getAdapter() != null);
		return main;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the activity that the given one started last. */
	static Activity next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static Activity clickThenNext(Activity from, int buttonId) throws ClassNotFoundException {
		from.findViewById(buttonId).performClick();
		waitForStart(from);
		return next(from);
	}

	static void waitForStart(final Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
	}

	static void waitForToast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lets the app's worker threads and their handlers run until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
