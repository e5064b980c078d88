/*
 * Drives the login screen and the screens it opens. It covers the login checks, the
 * remembered-user shortcut, password recovery by text message, registration and the
 * saved-prescriptions list. Each test starts a fresh LoginActivity and follows the screens it
 * starts, checking toasts, stored preferences and what the clinic recorded.
 */
package com.renredex.mdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginScreensTest extends ScreenTestBase {

	@Test
	public void logInChecksFieldsAndPasswordThenRemembersTheUser() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUsername, PHONE);
		// A missing password is caught on the device, so its toast is there at once. A wrong
		// password needs the server's reply, so that toast is waited for.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("You Must Fill All Fields", ShadowToast.getTextOfLatestToast());

		type(login, R.id.etPassword, "wrong");
		login.findViewById(R.id.btnLogin).performClick();
		waitForToast("Phone or Password Wrong");

		type(login, R.id.etPassword, PASSWORD);
		Activity main = clickThenNext(login, R.id.btnLogin);
		assertTrue(main instanceof MainActivity);
		// A good login stores patient id 1 and the remember flag in the mDoctor preferences.
		SharedPreferences prefs = login.getSharedPreferences("mDoctor", Context.MODE_PRIVATE);
		assertEquals("1", prefs.getString("patientid", null));
		assertTrue(prefs.getBoolean("remember", false));
	}

	@Test
	public void rememberedUserGoesStraightIn() throws Exception {
		rememberUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With a remembered user, the login screen finishes at once and starts MainActivity.
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgotPasswordTextsItToARegisteredPhoneOnly() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity forgot = clickThenNext(login, R.id.tvForgot);
		type(forgot, R.id.etPhone, "01999999999");
		forgot.findViewById(R.id.btnSend).performClick();
		waitForToast("Wrong Phone No.");
		// An unknown phone sends no text message at all.
		assertTrue(clinic.textMessages().isEmpty());

		type(forgot, R.id.etPhone, PHONE);
		// A registered phone gets a single text holding its password, and the screen returns to
		// login.
		assertTrue(clickThenNext(forgot, R.id.btnSend) instanceof LoginActivity);
		assertEquals("[01711000000: Your mDoctor password is " + PASSWORD + "]",
				clinic.textMessages().toString());
	}

	@Test
	public void registrationChecksItsFormThenTheNewAccountLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity form = clickThenNext(login, R.id.btnRegistration);
		type(form, R.id.etName, "Salma Khatun");
		type(form, R.id.etPhone, "01822000000");
		type(form, R.id.etPassword, "pass1");
		form.findViewById(R.id.btnRegister).performClick();
		// Without the confirmation, the fill-all check fails before the passwords are compared.
		assertEquals("You Must Fill All Fields", ShadowToast.getTextOfLatestToast());
		type(form, R.id.etConfirmPassword, "pass2");
		form.findViewById(R.id.btnRegister).performClick();
		assertEquals("Password does not match", ShadowToast.getTextOfLatestToast());

		type(form, R.id.etConfirmPassword, "pass1");
		// A successful registration lands on the login screen, where the new account then logs in.
		login = (LoginActivity) clickThenNext(form, R.id.btnRegister);
		type(login, R.id.etUsername, "01822000000");
		type(login, R.id.etPassword, "pass1");
		assertTrue(clickThenNext(login, R.id.btnLogin) instanceof MainActivity);
	}

	@Test
	public void savedPrescriptionsListShowsWhatWasRecorded() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(login).clickMenuItem(R.id.action_prescriptions);
		// With nothing recorded yet, the menu item answers with a toast.
		assertEquals("You have no Prescription", ShadowToast.getTextOfLatestToast());

		PrescriptionTest.openFromReadyList();
		// Three seconds of main-looper time let the opened prescription be recorded before the
		// menu is tried again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		shadowOf(login).clickMenuItem(R.id.action_prescriptions);
		Activity saved = next(login);
		ListView list = (ListView) saved.findViewById(R.id.lvAppointmentList);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Skin Care", ((TextView) row.findViewById(R.id.tvAppType)).getText().toString());
		assertEquals("2026-11-2", ((TextView) row.findViewById(R.id.tvDate)).getText().toString());
		list.performItemClick(row, 0, 0);
		// Tapping a row asks the system to view the saved JPEG file, which must exist on disk.
		Intent view = shadowOf(saved).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		File jpeg = new File(view.getData().getPath());
		assertEquals(PrescriptionTest.savedJpeg(), jpeg);
		assertTrue(jpeg.exists());
	}
}
