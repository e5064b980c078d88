package com.renredex.mdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginScreensTest extends ScreenTestBase {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void logInChecksFieldsAndPasswordThenRemembersTheUser() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUsername, PHONE);
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("You Must Fill All Fields", ShadowToast.getTextOfLatestToast());

		type(login, R.id.etPassword, "wrong");
		login.findViewById(R.id.btnLogin).performClick();
		waitForToast("Phone or Password Wrong");

		type(login, R.id.etPassword, PASSWORD);
		Activity main = clickThenNext(login, R.id.btnLogin);
		assertTrue(main instanceof MainActivity);
		SharedPreferences prefs = login.getSharedPreferences("mDoctor", Context.MODE_PRIVATE);
		assertEquals("1", prefs.getString("patientid", null));
		assertTrue(prefs.getBoolean("remember", false));
	}

	@Test
	public void rememberedUserGoesStraightIn() throws Exception {
		rememberUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
