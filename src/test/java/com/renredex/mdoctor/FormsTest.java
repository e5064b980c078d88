/*
 * Exercises the family-member and profile forms end to end. It covers their validation order, the
 * date picker, the district and thana spinners, the password change, and the age, birth-date and
 * height conversions. Helpers tap Confirm and read the toast, choose a district and then wait for
 * its thanas, and open the profile once its server data has filled the form. Several tests finish
 * by reading the stored records from clinic.state() to check what the form sent.
 */
package com.renredex.mdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FormsTest extends ScreenTestBase {

	static void confirmSays(Activity form, String toast) {
		form.findViewById(R.id.btnConfirm).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Thanas load only after a district is chosen, so the helper waits for their adapter before
	 * selecting one, and it expects exactly four of them.
	 */
	static void chooseDistrictThenThana(Activity form, int district, int thana) {
		((Spinner) form.findViewById(R.id.spnDistrict)).setSelection(district);
		final Spinner thanas = (Spinner) form.findViewById(R.id.spnThana);
		waitFor(() -> thanas.getAdapter() != null);
		assertEquals(4, thanas.getCount());
		thanas.setSelection(thana);
	}

	static Activity openProfile() throws Exception {
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.action_profile);
		return loaded(next(main));
	}

	/**
	 * A filled Skype field and a thana adapter together mark that both the profile and its
	 * district's thanas have arrived.
	 */
	static Activity loaded(final Activity profile) {
		waitFor(() -> text(profile, R.id.etSkype).length() > 0
				&& ((Spinner) profile.findViewById(R.id.spnThana)).getAdapter() != null);
		return profile;
	}

	@Test
	public void addFamilyMemberChecksTheFormThenTheMemberIsListed() throws Exception {
		Activity form = clickThenNext(startMain(), R.id.btnAddFamily);
		// Each confirmSays below exposes the next check in order: required text fields, birth
		// date, gender, marital status, then district.
		confirmSays(form, "You must fill required fields");
		type(form, R.id.etName, "Sadia Uddin");
		type(form, R.id.etCm, "120");
		type(form, R.id.etPhone, PHONE);
		confirmSays(form, "You must fill Birth Date");
		// The zero-based month 1 is written back as 2.
		AppointmentsTest.pickDate(form, R.id.etBirthDate, 2015, 1, 15);
		assertEquals("2015-2-15", text(form, R.id.etBirthDate));
		confirmSays(form, "Select Gender");
		form.findViewById(R.id.rFemale).performClick();
		confirmSays(form, "Select MaritialStatus");
		form.findViewById(R.id.rUnmaride).performClick();
		confirmSays(form, "Select District");
		// District position 14 with thana position 2 is stored as district 14 and thana 142, as
		// the record at the end shows. The unmarried choice is stored as maritualstatus 0.
		chooseDistrictThenThana(form, 14, 2);
		type(form, R.id.etOccupation, "Student");
		type(form, R.id.etAddress, "Gulshan 2");
		type(form, R.id.etEmail, "sadia@mail.example");

		final Activity main = clickThenNext(form, R.id.btnConfirm);
		assertEquals("Family Member Added Successfully", ShadowToast.getTextOfLatestToast());
		final Spinner users = (Spinner) main.findViewById(R.id.userSpinner);
		waitFor(() -> users.getAdapter() != null);
		// The new member appears third in the user spinner.
		assertEquals("Sadia Uddin", users.getItemAtPosition(2));
		// A second form starts with no birth date, so Confirm stops there, and the stored record
		// under key 3 is still the first member.
		Activity again = clickThenNext(main, R.id.btnAddFamily);
		type(again, R.id.etName, "Jamal Uddin");
		type(again, R.id.etCm, "150");
		type(again, R.id.etPhone, PHONE);
		confirmSays(again, "You must fill Birth Date");
		JSONObject added = clinic.state().getJSONObject("patients").getJSONObject("3");
		assertEquals("{\"name\":\"Sadia Uddin\",\"dob\":\"2015-2-15\",\"sex\":\"Female\","
				+ "\"occupation\":\"Student\",\"maritualstatus\":\"0\",\"height\":\"120\","
				+ "\"pemail\":\"sadia@mail.example\",\"address\":\"Gulshan 2\",\"district\":\"14\","
				+ "\"thana\":\"142\",\"phone\":\"01711000000\",\"account\":\"01711000000\"}", added.toString());
	}

	@Test
	public void profileIsFilledFromTheServerAndSaved() throws Exception {
		Activity profile = openProfile();
		assertEquals("Rahim Uddin", text(profile, R.id.etName));
		assertEquals("1980-5-12", text(profile, R.id.etBirthDate));
		assertEquals("170", text(profile, R.id.etCm));
		assertEquals("rahim.uddin", text(profile, R.id.etSkype));
		assertEquals(14, ((Spinner) profile.findViewById(R.id.spnDistrict)).getSelectedItemPosition());
		assertTrue(((RadioButton) profile.findViewById(R.id.rMaried)).isChecked());

		// a tap on the years field first
		profile.findViewById(R.id.etYear).performClick();
		AppointmentsTest.pickDate(profile, R.id.etBirthDate, 1981, 3, 20);
		assertEquals("1981-4-20", text(profile, R.id.etBirthDate));
		type(profile, R.id.etOccupation, "Headmaster");
		type(profile, R.id.etAddress, "Road 7");
		type(profile, R.id.etSkype, "rahim.new");
		// the thanas of the saved district are already loaded
		((Spinner) profile.findViewById(R.id.spnThana)).setSelection(3);
		// Thana position 3, set above, is saved as 143 in the district already stored.
		assertTrue(clickThenNext(profile, R.id.btnConfirm) instanceof MainActivity);
		assertEquals("Information Updated Successfuly", ShadowToast.getTextOfLatestToast());
		JSONObject saved = clinic.state().getJSONObject("patients").getJSONObject("1");
		assertEquals("1981-4-20|Headmaster|Road 7|143|rahim.new", saved.getString("dob") + "|"
				+ saved.getString("occupation") + "|"
				+ saved.getString("address") + "|" + saved.getString("thana") + "|" + saved.getString("skype"));
	}

	@Test
	public void profileChangesThePasswordOnlyWithTheRightOldOne() throws Exception {
		Activity profile = openProfile();
		type(profile, R.id.etRegPassword, "newpass");
		type(profile, R.id.etConfirmPassword, "NEWPASS");
		type(profile, R.id.etOldPassword, PASSWORD);
		// The confirmation differs only in letter case and is still rejected.
		confirmSays(profile, "Password does not match");

		type(profile, R.id.etConfirmPassword, "newpass");
		type(profile, R.id.etOldPassword, "wrong");
		profile.findViewById(R.id.btnConfirm).performClick();
		// This toast comes after a round trip, so the test waits for it rather than reading it at
		// once.
		waitForToast("Error in Updating Password! Wrong Old Password");

		type(profile, R.id.etOldPassword, PASSWORD);
		MainActivity main = (MainActivity) clickThenNext(profile, R.id.btnConfirm);
		// Logging out and back in with newpass shows that the server kept the change.
		shadowOf(main).clickMenuItem(R.id.action_logout);
		Activity login = next(main);
		type(login, R.id.etUsername, PHONE);
		type(login, R.id.etPassword, "newpass");
		assertTrue(clickThenNext(login, R.id.btnLogin) instanceof MainActivity);
	}

	@Test
	public void birthDatePickerStillSetsTheDateAfterTheScreenIsRecreated() throws Exception {
		rememberUser();
		for (Class<? extends Activity> c : Arrays.asList(AddFamilyActivity.class, ProfileActivity.class)) {
			ActivityController<? extends Activity> form = Robolectric.buildActivity(c).setup();
			boolean profile = form.get() instanceof ProfileActivity;
			if (profile) {
				loaded(form.get());
			}
			form.get().findViewById(R.id.etBirthDate).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// the device is rotated while the picker shows
			Activity again = form.recreate().get();
			if (profile) {
				loaded(again);
			}
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateDate(2015, 1, 15);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("2015-2-15", text(again, R.id.etBirthDate));
		}
	}

	/** Today less the given years and months, as the forms write a birth date. */
	static String birthDate(int years, int months) {
		// Subtracts the months first and the years second. With today in March, for example,
		// birthDate(0, 3) falls in December of last year.
		Calendar born = Calendar.getInstance();
		born.add(Calendar.MONTH, -months);
		born.add(Calendar.YEAR, -years);
		return born.get(Calendar.YEAR) + "-" + (born.get(Calendar.MONTH) + 1) + "-" + born.get(Calendar.DATE);
	}

	@Test
	public void ageAndBirthDateAndHeightConvertBothWays() throws Exception {
		// as many months as reach back past January of this year
		int months = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// Both forms get the same checks. Only the family form needs its required fields filled,
		// and only its toasts are checked between steps.
		for (Activity form : new Activity[] { clickThenNext(startMain(), R.id.btnAddFamily), openProfile() }) {
			boolean family = form instanceof AddFamilyActivity;
			if (family) {
				type(form, R.id.etName, "Sadia Uddin");
				type(form, R.id.etCm, "120");
				type(form, R.id.etPhone, PHONE);
				confirmSays(form, "You must fill Birth Date");
			}
			type(form, R.id.etYear, "30");
			assertEquals(birthDate(30, 0), text(form, R.id.etBirthDate));
			if (family) {
				confirmSays(form, "Select Gender");
			}
			type(form, R.id.etMonth, "" + months);
			assertEquals(birthDate(30, months), text(form, R.id.etBirthDate));
			// Clearing the years and retyping the months checks that a blank years field counts as
			// zero.
			type(form, R.id.etYear, "");
			type(form, R.id.etMonth, "" + months);
			assertEquals(birthDate(0, months), text(form, R.id.etBirthDate));

			Calendar born = Calendar.getInstance();
			born.add(Calendar.YEAR, -12);
			born.add(Calendar.MONTH, -5);
			// The month is passed as Calendar's zero-based value, and 12 years and 5 months back
			// is expected to read 12 and 5.
			String[] date = { born.get(Calendar.YEAR) + "", born.get(Calendar.MONTH) + "", born.get(Calendar.DATE) + "" };
			if (family) {
				((AddFamilyActivity) form).getAge(date[0], date[1], date[2]);
			} else {
				((ProfileActivity) form).getAge(date[0], date[1], date[2]);
			}
			assertEquals("12|5", text(form, R.id.etYear) + "|" + text(form, R.id.etMonth));

			// 100 cm is expected to show as 39.0 inches, and 10 inches as 25.4 cm.
			type(form, R.id.etCm, "100");
			assertEquals("39.0", text(form, R.id.etIn));
			type(form, R.id.etIn, "10");
			assertEquals("25.4", text(form, R.id.etCm));
		}
	}
}
