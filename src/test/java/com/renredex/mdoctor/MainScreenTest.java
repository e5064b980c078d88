/*
 * Robolectric tests of the main screen, each starting from ScreenTestBase.startMain, which saves a
 * remembered user and waits until the family-member spinner has its adapter. Each test runs
 * against a freshly seeded local clinic server, so the server's state can be read back after the
 * app talks to it. Assertions read the app's "mDoctor" preferences, the server's state, toasts and
 * the next started activity to see what a click, push or menu choice did.
 */
package com.renredex.mdoctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends ScreenTestBase {

	/**
	 * Same preferences file that ScreenTestBase.rememberUser writes, so assertions see what the
	 * app itself stored.
	 */
	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mDoctor", Context.MODE_PRIVATE);
	}

	@Test
	public void familyMembersListedAndSwitchingChangesTheCurrentPatient() {
		MainActivity main = startMain();
		Spinner users = (Spinner) main.findViewById(R.id.userSpinner);
		assertEquals(2, users.getCount());
		assertEquals("Rahim Uddin", users.getSelectedItem());
		// Both checks follow setSelection with no waitFor, so choosing a member must store its
		// patientid and name straight away.
		users.setSelection(1);
		assertEquals("2", prefs(main).getString("patientid", null));
		assertEquals("Karima Begum", main.cUserName);
	}

	@Test
	public void pushRegistrationIdIsSavedOnTheServerAtTheNextStart() throws Exception {
		MainActivity first = startMain();
		String regId = GCMRegistrar.getRegistrationId(first);
		// The first start has obtained a registration id but has not yet reported it, so
		// regToServer is still false.
		assertFalse(regId.isEmpty());
		assertFalse(prefs(first).getBoolean("regToServer", false));

		// A second start is what sends the id; waitFor runs the looper until the flag flips, and
		// then the server's account for PHONE must hold the same id as gcmid.
		final MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> prefs(second).getBoolean("regToServer", false));
		assertEquals(regId, clinic.state().getJSONObject("accounts").getJSONObject(PHONE).getString("gcmid"));
	}

	@Test
	public void pushedMessageShowsWhileMainIsOpen() {
		startMain();
		Intent push = new Intent().putExtra("message", "Clinic closed on Friday");
		// startCommand hands the push intent to the service, and the toast shows up later, so
		// waitForToast polls for it rather than checking at once.
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		waitForToast("mDoctor News: Clinic closed on Friday");
	}

	@Test
	public void tutorialOpensTheBundledPdf() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.btnTutorial).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		// The started intent's data must be a file path whose bytes equal the bundled asset,
		// compared in full below.
		File copy = new File(view.getData().getPath());
		InputStream asset = main.getAssets().open("mDoctor.pdf");
		byte[] expected = new byte[asset.available()];
		asset.read(expected);
		assertArrayEquals(expected, Files.readAllBytes(copy.toPath()));

		// a device with no PDF viewer
		shadowOf(main.getApplication()).checkActivities(true);
		main.findViewById(R.id.btnTutorial).performClick();
		assertEquals("No PDF viewer found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactUsShowsTheClinicAndGoesBackToMain() throws Exception {
		Activity contact = clickThenNext(startMain(), R.id.btnContact);
		// The content frame's first child is the layout root: its first child must show the clinic
		// name, and it must hold four children in all.
		ViewGroup screen = (ViewGroup) ((ViewGroup) contact.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("mDoctor Clinic", ((TextView) screen.getChildAt(0)).getText().toString());
		assertEquals(4, screen.getChildCount());
		contact.onBackPressed();
		assertTrue(next(contact) instanceof MainActivity);
	}

	@Test
	public void logOutForgetsTheUser() throws Exception {
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.action_logout);
		assertTrue(next(main) instanceof LoginActivity);
		// rememberUser set both keys, so patientid must be removed and remember written as false;
		// the default true would fail if the key were simply left out.
		assertNull(prefs(main).getString("patientid", null));
		assertFalse(prefs(main).getBoolean("remember", true));
	}
}
