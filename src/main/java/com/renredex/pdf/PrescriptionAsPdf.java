/*
 * Writes a one-page prescription PDF into the public Downloads directory using iText. The
 * constructor only stores patient, consultant and list data. createPrescriptionPDF opens the file
 * and document, loads the embedded font into a static field, writes metadata, then calls
 * addTitlePage. addTitlePage builds a single Phrase holding the header, numbered lists and cleaned
 * address, and adds it at the end. Success or failure is reported with a Toast.
 */
package com.renredex.pdf;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Font.FontFamily;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PrescriptionAsPdf {

	private Context context;
	/**
	 * These fonts are static, so every instance shares them; baseFont and bFont are reassigned on
	 * each createPrescriptionPDF call.
	 */
	private static Font bold_big = new Font(FontFamily.TIMES_ROMAN, 10,
	      Font.BOLD);
	private static Font bold = new Font(FontFamily.TIMES_ROMAN, 8,
	      Font.BOLD);
	private static Font normal = new Font(FontFamily.TIMES_ROMAN, 8,
	      Font.NORMAL);

	private static BaseFont baseFont;

	private static Font bFont;
	/**
	 * Loaded with IDENTITY_H encoding and embedded, so list and address text can use glyphs
	 * outside the built-in Times fonts.
	 */
	private static String fontFile = "assets/solaimanlipi.ttf";
	/**
	 * The drug, strength, doze and note lists are read by the same index, so the last three must
	 * be at least as long as druglist.
	 */
	ArrayList<String> diagnosislist,investigationlist, druglist, strengthslist, dozeslist, noteslist;
	String companyaddress, consultantname, consultantdetails , name, patientid, userName, age, date, fee, appointmentid, cUserName, password, companycontact, note, improvement,companyid;

	/**
	 * Only references are stored; nothing is read or written until createPrescriptionPDF runs.
	 */
	public PrescriptionAsPdf(Context context,ArrayList<String> diagnosislist,ArrayList<String> investigationlist,  ArrayList<String> druglist,ArrayList<String> strengthslist, ArrayList<String> dozeslist,ArrayList<String> noteslist,String companyaddress, String consultantname, String consultantdetails , String name, String patientid, String userName, String age, String date, String fee) {
		this.context = context;
		this.diagnosislist = diagnosislist;
		this.investigationlist = investigationlist;
		this.druglist = druglist;
		this.strengthslist = strengthslist;
		this.dozeslist = dozeslist;
		this.noteslist = noteslist;
		this.companyaddress = companyaddress;
		this.consultantname = consultantname; 
		this.consultantdetails = consultantdetails;
		this.name = name; 
		this.patientid = patientid;
		this.userName = userName;
		this.age = age;
		this.date = date;
		this.fee = fee;
	}

	public void createPrescriptionPDF() {
		// The file name is built from name and date, so a date containing '/' names a missing
		// subdirectory and the open fails into the catch.
		File myFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name+"'s Prescription on "+date+".pdf");
		// Try-with-resources closes the stream on both success and failure.
		try (FileOutputStream out = new FileOutputStream(myFile)) {

			Document document = new Document();
			// The writer must be attached before open(), or the document has nowhere to write.
			PdfWriter.getInstance(document, out);
			document.open();

			// A missing font resource throws here, after the file is already created, and the user
			// sees the failure Toast.
			baseFont = BaseFont.createFont(fontFile,
			      BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
			bFont = new Font(baseFont, 8, Font.NORMAL);

			// bFont must be assigned before addTitlePage, which reads the static field directly.
			addMetaData(document);
			addTitlePage(document, diagnosislist,investigationlist, druglist,strengthslist, dozeslist,noteslist,companyaddress, consultantname, consultantdetails , name, patientid, userName, age, date, fee);
			document.close();

			Toast.makeText(context, "Prescription PDF Saved Successfully",
			      Toast.LENGTH_LONG).show();

		} catch (Exception e) {

			// Any exception is caught, including index errors from the drug lists and a null
			// address.
			e.printStackTrace();
			Toast.makeText(context, "Prescription PDF Not Saved",
			      Toast.LENGTH_LONG).show();
		}
	}

	// metadata
	private static void addMetaData(Document document) {
		document.addTitle("mDoctor Prescription");
		document.addSubject("mDoctor Prescription");
		document.addKeywords("mDoctor Prescription, mDoctor, Prescription");
		document.addAuthor("Sample Author");
		document.addCreator("Sample Author");
	}

	// first page
	private static void addTitlePage(Document document, ArrayList<String> diagnosislist,ArrayList<String> investigationlist, ArrayList<String> druglist,ArrayList<String> strengthslist, ArrayList<String> dozeslist,ArrayList<String> noteslist,String companyaddress, String consultantname, String consultantdetails , String name, String patientid, String userName, String age, String date, String fee) throws DocumentException {

		// Lets write a big header

		Phrase myPhrase = new Phrase(consultantname+"\n\n", bold_big);

		// Each section is a child Phrase with its own font and ends in blank lines that separate
		// it from the next section.
		myPhrase.add(new Phrase(consultantdetails+"\n\n\n", bold));
		myPhrase.add(new Phrase("Name: "+name+" | Patient ID: "+patientid+" | Age: "+age+" | Date: "+date+" | Fee: "+fee+" \n\n", normal));
		// The builder numbers items from 1 and puts newlines only between them, e.g. ["A","B"]
		// gives "1. A\n2. B".
		StringBuilder sb = new StringBuilder();

		if (diagnosislist != null) {

			for (int i = 0; i < diagnosislist.size(); i++) {

				sb.append((i+1) + ". ");
				sb.append(diagnosislist.get(i));
				if (i != diagnosislist.size() - 1)
					sb.append("\n");

				}

			
			
			myPhrase.add(new Phrase(sb + "\n\n\n", bFont));

		}
		
		if (investigationlist != null) {
			
			// A fresh builder keeps the diagnosis text from being repeated in this section.
			sb = new StringBuilder();

			for (int i = 0; i < investigationlist.size(); i++) {

				sb.append((i+1) + ". ");
				sb.append(investigationlist.get(i));
				if (i != investigationlist.size() - 1)
					sb.append("\n");

				}

			myPhrase.add(new Phrase(sb + "\n\n\n", bFont));

		}
		
		
			
			// Unlike the sections above, each drug line ends in "\n", e.g. "1. X. 5mg 1-0-1 -after
			// meal\n". A shorter companion list throws IndexOutOfBoundsException.
			if (druglist != null) {
			
			sb = new StringBuilder();

			for (int i = 0; i < druglist.size(); i++) {

				sb.append((i+1) + ". ");
				sb.append(druglist.get(i)+". "+strengthslist.get(i)+" "+dozeslist.get(i)+" -"+noteslist.get(i)+"\n");

			}

			myPhrase.add(new Phrase(sb + "\n\n\n", bFont));

			}
		
		
		Log.i("ADDRESS", companyaddress);
		// A null companyaddress fails here. Only these exact tag and indentation strings are
		// removed, and any other markup stays as literal text.
		String cleanAddress = companyaddress.replace("<div>", "");
		cleanAddress = cleanAddress.replace("</div>", "");
		cleanAddress = cleanAddress.replace("\n                     ", "");
		cleanAddress = cleanAddress.replace("\n                         ", "");
		cleanAddress = cleanAddress.replace("<span>", "");
		cleanAddress = cleanAddress.replace("<span id=\"\">", "");
		cleanAddress = cleanAddress.replace("</span>", "");
		cleanAddress = cleanAddress.replace("<br>", "");


		// trim drops whitespace left at the edges after the tags are stripped.
		myPhrase.add(new Phrase(cleanAddress.trim()+"\n\n\n", bFont));

		// The content is added to the document only at this point, in a single call.
		document.add(myPhrase);

	}
}
