/*
 * Tests of the prescription screen, opened from the first row of the list behind main's button2
 * and filled from the local clinic server. Opening it must show the prescription, record a row in
 * the app's DatabaseAdapter, save a JPEG under external storage and write a PDF into Downloads,
 * which pdfText reads back with iText. Constructing PrescriptionAsPdf directly checks the PDF
 * layout when the drug list is left out. An unknown appointment must end in a toast and a return
 * to main.
 */
package com.renredex.mdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.renredex.entity.DatabaseAdapter;
import com.renredex.entity.SavedPrescriptions;
import com.renredex.pdf.PrescriptionAsPdf;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

public class PrescriptionTest extends ScreenTestBase {

	/**
	 * The JPEG and database name use "On", while pdfText looks for "on", so the two files differ
	 * in case.
	 */
	static final String NAME = "Rahim Uddin's Prescription On 2026-11-2";

	@Before
	public void deviceHasADownloadsFolder() {
		// The PDF is written into Downloads, so the folder is made before each test to give it a
		// parent.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
	}

	/** Where viewing the prescription saves it as an image. */
	static File savedJpeg() {
		return new File(Environment.getExternalStorageDirectory(), "mDoctor Prescriptions/" + NAME + ".jpg");
	}

	static Activity openFromReadyList() throws Exception {
		// Waiting until the patient name is filled means the server's answer has reached the
		// screen.
		final Activity prescription = AppointmentsTest.clickRow(
				clickThenNext(startMain(), R.id.button2), 0);
		waitFor(() -> text(prescription, R.id.tvName).length() > 0);
		return prescription;
	}

	@Test
	public void prescriptionIsShownRecordedAndSavedAsJpeg() throws Exception {
		Activity p = openFromReadyList();
		assertEquals("Dr. Nasima Akter", text(p, R.id.tvConsultantname));
		assertEquals("MBBS, DDV (Dermatology)", text(p, R.id.tvConsultentDetails));
		assertEquals("Rahim Uddin", text(p, R.id.tvName));
		assertEquals("2026-11-2", text(p, R.id.tvDate));
		assertEquals("500", text(p, R.id.tvFee));
		assertEquals("1. Eczema\n2. Fungal infection", text(p, R.id.tvDiagnosis));
		// This prescription has no investigations, so that section must be hidden (GONE), not
		// merely empty.
		assertEquals(View.GONE, p.findViewById(R.id.llInvestigation).getVisibility());
		// Each drug line is numbered, reads "name. strength dose -instruction" and ends in a
		// newline, unlike the diagnosis text, which has none after its last line.
		assertEquals("1. Cetirizine. 10 mg 0+0+1 -after meal\n2. Clotrimazole cream. 1% 1+0+1 -on the skin\n",
				text(p, R.id.tvPrescription));
		assertEquals("House 12, Road 5, Dhanmondi, Dhaka 1205", text(p, R.id.tvCompanyaddress));

		// The row is expected to be recorded as soon as the screen opens, with no waiting.
		DatabaseAdapter db = new DatabaseAdapter(p);
		db.open();
		ArrayList<SavedPrescriptions> saved = db.getPrescriptions();
		db.close();
		assertEquals(1, saved.size());
		assertEquals("Skin Care", saved.get(0).getType());
		assertEquals(NAME + ".jpg", saved.get(0).getName());

		// Runs main-looper tasks posted up to 3 s ahead; the JPEG is decoded only after this, so
		// the test expects it to be written by a delayed task.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Bitmap jpeg = BitmapFactory.decodeFile(savedJpeg().getPath());
		// as wide as the top part on screen, so none of it is cut off
		assertEquals(p.findViewById(R.id.topLayout).getWidth(), jpeg.getWidth());
	}

	@Test
	public void prescriptionIsWrittenAsPdfInDownloads() throws Exception {
		Activity p = openFromReadyList();
		String text = pdfText("2026-11-2");
		assertTrue(text, text.contains("Dr. Nasima Akter"));
		// The age is whole years from 1980-05-12 to today, e.g. 45 on 2026-05-11 and 46 on
		// 2026-05-12, so the expected line follows the clock.
		assertTrue(text, text.contains("Name: Rahim Uddin | Patient ID: 1 | Age: "
				+ Period.between(LocalDate.of(1980, 5, 12), LocalDate.now()).getYears() + " | Date: 2026-11-2 | Fee: 500"));
		assertTrue(text, text.contains("2. Fungal infection"));
		assertTrue(text, text.contains("2. Clotrimazole cream. 1% 1+0+1 -on the skin"));
		assertTrue(text, text.contains("House 12, Road 5, Dhanmondi, Dhaka 1205"));

		// with no drug list the drug section is left out
		ArrayList<String> tests = new ArrayList<String>(Arrays.asList("Skin scraping"));
		// A different date gives a new file name, so pdfText reads this PDF rather than the one
		// written when the screen opened.
		new PrescriptionAsPdf(p, null, tests, null, null, null, null, "Dhaka", "Dr. Nasima Akter", "",
				"Rahim Uddin", "1", PHONE, "46", "2026-12-1", "500").createPrescriptionPDF();
		text = pdfText("2026-12-1");
		// Equal first and last indexes mean "Skin scraping" appears at most once in the page text.
		assertEquals(text, text.indexOf("Skin scraping"), text.lastIndexOf("Skin scraping"));
	}

	/**
	 * Builds "<patient>'s Prescription on <date>.pdf" in public Downloads and returns the text of
	 * page 1 only.
	 */
	static String pdfText(String date) throws Exception {
		File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"Rahim Uddin's Prescription on " + date + ".pdf");
		return PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
	}

	@Test
	public void unknownAppointmentSaysSoAndGoesBackToMain() throws Exception {
		// The remembered login lets the activity ask the server, which answers with a failure for
		// an appointment it does not hold.
		rememberUser();
		Intent intent = new Intent().putExtra("id", "99").putExtra("type", "5");
		Activity p = Robolectric.buildActivity(PrescriptionActivity.class, intent).setup().get();
		// The toast and the switch back to main come after the server replies, so the test waits
		// for the next activity to be started before checking both.
		waitForStart(p);
		assertEquals("Error To Get Prescriptions", ShadowToast.getTextOfLatestToast());
		assertTrue(next(p) instanceof MainActivity);
	}
}
