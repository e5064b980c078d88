/*
 * Loads and displays the prescription for one appointment, then saves it as a PDF and a JPEG
 * image. onCreate reads the patient id and login from the "mDoctor" shared preferences and reads
 * the appointment id and type from the intent, then starts GetPatientInfoThread. On success, that
 * thread's handler starts GetPrescriptionsThread. That thread's handler fills the views, records
 * the image name in the local database, builds the PDF and, three seconds later, captures the
 * layout as an image. Worker threads and UI handlers share data only through the activity's
 * fields, so each field a handler reads must be assigned before its thread sends SUCCESS.
 */
package com.renredex.mdoctor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renredex.entity.Appointments;
import com.renredex.entity.DatabaseAdapter;
import com.renredex.pdf.PrescriptionAsPdf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrescriptionActivity extends Activity {

	LinearLayout PrescriptionLayout, patientInfoLayout, llDiagonosis,
			llInvestigation;
	ActionBar actionBar;
	/**
	 * Filled by onCreate (credentials, ids, type label) and by the two worker threads (patient and
	 * prescription fields), then read on the UI thread once the matching handler receives its
	 * message.
	 */
	String cUserName, name, patientid, age, type,appointmentid, userName,
			password, note, fee, date, improvement,
			consultantname, consultantdetails, companyid, companycontact, companyaddress;
	ListView lvAppointmentList;
	private ProgressDialog pd;
	private Resources res;
	/**
	 * Codes the worker threads pass to sendEmptyMessage; each handler compares msg.what with
	 * SUCCESS and treats any other value as failure.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;
	private Utils utils;
	/**
	 * Parallel lists: entry i of druglist, strengthslist, dozeslist and noteslist describes the
	 * same drug. diagnosislist and investigationlist become null when the response gives "[]" for
	 * them.
	 */
	ArrayList<String> diagnosislist, investigationlist, druglist, strengthslist, dozeslist,
	 noteslist, genericslist;
	TextView tvName, tvId, tvAge, tvPhone, tvDate, tvFee, tvDiagnosis, tvInvestigation, tvCompanyaddress,
	tvPrescription, tvPrescriptionNote, tvConsultantname,tvConsultantdetails, tvCompanycontact, tvCompanyid,
	tvImprovement, tvNote;
	private ArrayList<Appointments> appointmentList;
	private CustomAdapter appointmentListAdapter;
	int t;
	DatabaseAdapter dbAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescription);

		res = getResources();
		utils = new Utils();
		dbAdapter = new DatabaseAdapter(this);

		cUserName = getIntent().getStringExtra("cUserName");
		// get titlebar
		actionBar = getActionBar();
		// The title is set only when the caller supplied a user name; otherwise the action bar
		// keeps its default title.
		if (cUserName != null) {
			actionBar.setTitle(cUserName + "'s Prescription");
		}

		// get application data from shared preference
		SharedPreferences prefs = getSharedPreferences("mDoctor", Context.MODE_PRIVATE);
		if (prefs != null) {
			patientid = prefs.getString("patientid", null);
			userName = prefs.getString("userName", null);
			password = prefs.getString("password", null);
			// A request cannot be built without a stored patient id, so the activity closes before
			// looking up any views.
			if (patientid == null) {
				finish();
				return;
			}
		} else {
			finish();
		}

		// get all layouts
		PrescriptionLayout = (LinearLayout) findViewById(R.id.PrescriptionLayout);
		patientInfoLayout = (LinearLayout) findViewById(R.id.patientInfoLayout);
		llDiagonosis = (LinearLayout) findViewById(R.id.llDiagonosis);
		llInvestigation = (LinearLayout) findViewById(R.id.llInvestigation);
		
		// get all TextViews
		tvConsultantname = (TextView) findViewById(R.id.tvConsultantname);
		tvConsultantdetails = (TextView) findViewById(R.id.tvConsultentDetails);
		tvName = (TextView) findViewById(R.id.tvName);
		tvId = (TextView) findViewById(R.id.tvId);
		tvAge = (TextView) findViewById(R.id.tvAge);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvFee = (TextView) findViewById(R.id.tvFee);
		tvDiagnosis = (TextView) findViewById(R.id.tvDiagnosis);
		tvInvestigation = (TextView) findViewById(R.id.tvInvestigation);
		tvCompanyaddress = (TextView) findViewById(R.id.tvCompanyaddress);
		tvPrescription = (TextView) findViewById(R.id.tvPrescription);
		tvPrescriptionNote = (TextView) findViewById(R.id.tvPrescriptionNote);
		
		//get prescription from extras
		Intent i = getIntent();
        appointmentid = i.getStringExtra("id");
        type = i.getStringExtra("type");
        // parseInt throws NumberFormatException unless type is a numeric string. Codes 2 to 5 are
        // replaced by display names. Any other code keeps the raw string, so "7" stays "7", and
        // that value is later stored in the database.
        int id = Integer.parseInt(type);
        switch (id) {
            case 2:
                type = "Gynocology";
                break;
            case 3:
            	type = "Child Care";
                break;
            case 4:
            	type = "General Care";
                break;
            case 5:
            	type = "Skin Care";
                break;
            }
        
		// call thread to get patient info
		if(utils.isNetwork(this)) {
		pd = ProgressDialog.show(this, "", "Loading Prescription... Please Wait");
		new GetPatientInfoThread().start();
		}
		else utils.ShowAlert(this);
	}
	// thread to get Patient info
	class GetPatientInfoThread extends Thread {
		@Override
		public void run() {
			DefaultHttpClient client = new DefaultHttpClient();
			// The request is a JSON object that is URL-encoded and appended to the base URL
			// resource. JSONObject.quote escapes each value and wraps it in quotes, so credentials
			// containing quotes cannot break the JSON.
			String requestURL = res.getString(R.string.URL)
					+ URLEncoder.encode("{\"method\":\"getpatientinfo\","
							+ "\"loginphone\":" + JSONObject.quote(userName) + ","
							+ "\"password\":" + JSONObject.quote(password) + ","
							+"\"patientid\":"+JSONObject.quote(patientid)+","
							+ "\"usertype\":\"patient\"}");
			Log.i("REQUEST URL : ", res.getString(R.string.URL));
			HttpGet getReq = new HttpGet(requestURL);
			HttpResponse response;
			try {
				response = client.execute(getReq);
				// Only HTTP 200 is parsed. Any other status, a network error or a missing "name"
				// or "age" key (getString throws JSONException) sends FAILURE instead.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonStr = EntityUtils.toString(response.getEntity());
					Log.d("RESPONSE", jsonStr);
					JSONObject jsonOBJ = new JSONObject(jsonStr);
					name = jsonOBJ.getString("name");
					age = jsonOBJ.getString("age");   
					GetPatientInfoThreadHandler.sendEmptyMessage(SUCCESS);
				} else {
					GetPatientInfoThreadHandler.sendEmptyMessage(FAILURE);
				}
			} catch (ClientProtocolException e) {
				GetPatientInfoThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (IOException e) {
				GetPatientInfoThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (JSONException e) {
				GetPatientInfoThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			}
		}
	}

	// UI Handler for patient info thread
	Handler GetPatientInfoThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Success chains straight into the prescription request and leaves the progress dialog
			// open until that thread's handler dismisses it.
			if (msg.what == SUCCESS) {
				new GetPrescriptionsThread().start();
			} else {
				pd.dismiss();
				Toast.makeText(getApplicationContext(),
						"Error To Get Prescription", Toast.LENGTH_LONG).show();
				// Returns to MainActivity with the left slide animation; finish removes this
				// screen so Back does not reopen the failed load.
				Intent intent = new Intent();
				startActivity(intent.setClass(PrescriptionActivity.this,
						MainActivity.class));
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish();
			}
		}
	};

	// thread to get prescription
	class GetPrescriptionsThread extends Thread {
		@Override
		public void run() {
			
			// The lists are recreated on every run so entries are never appended to old results;
			// diagnosis and investigation may later be replaced by null.
			investigationlist = new ArrayList<String>();
	    	diagnosislist = new ArrayList<String>();
	    	druglist = new ArrayList<String>();
	    	strengthslist = new ArrayList<String>();
	    	dozeslist = new ArrayList<String>();
	    	noteslist = new ArrayList<String>();
	    	genericslist = new ArrayList<String>();
	    	
			DefaultHttpClient client = new DefaultHttpClient();
			String requestURL = res.getString(R.string.URL)
					+ URLEncoder.encode("{\"method\":\"mobileprescription\","
							+ "\"loginphone\":" + JSONObject.quote(userName) + ","
							+ "\"password\":" + JSONObject.quote(password) + ","
							+ "\"usertype\":\"patient\","
							+ "\"appointmentid\":" + JSONObject.quote(appointmentid) + "}");
			Log.i("REQUEST URL : ", res.getString(R.string.URL));
			HttpGet getReq = new HttpGet(requestURL);
			HttpResponse response;
			try {
				response = client.execute(getReq);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonStr = EntityUtils.toString(response.getEntity());
					Log.d("RESPONSE", jsonStr);
					JSONObject jsonOBJ = new JSONObject(jsonStr);
					note = jsonOBJ.getString("note");
					fee = jsonOBJ.getString("fee");
					date = jsonOBJ.getString("date");
					improvement = jsonOBJ.getString("improvement");
					// Each field is read under its key exactly as spelled here. Any absent key
					// makes getString throw JSONException, which stops the whole parse and sends
					// FAILURE.
					consultantname = jsonOBJ.getString("condultantname");
					consultantdetails = jsonOBJ.getString("consultantdetails");
					companyid = jsonOBJ.getString("companyid");
					companycontact = jsonOBJ.getString("companycontact");
					companyaddress = jsonOBJ.getString("companyaddress");
					
					String diagnosis = jsonOBJ.getString("diagnosis");
					// The text "[]" means no diagnoses and nulls the list, which keeps the section
					// hidden later. Otherwise the text must parse as a JSON object; only its keys
					// are kept, in iteration order, and its values are ignored. For example,
					// {"Fever":1,"Cough":1} yields Fever and Cough.
					if(diagnosis.equalsIgnoreCase("[]")){
						diagnosislist=null;
					}
					else {
						JSONObject diagnosisOBJ = new JSONObject(diagnosis);
						Iterator<String> keys = diagnosisOBJ.keys();
						
						while( keys.hasNext() ){
						    String key = keys.next();
						    diagnosislist.add(key);
						    
						}
					}
					String investigation = jsonOBJ.getString("investigation");
					
					// Same rule as diagnosis: "[]" nulls the list, and otherwise only the keys of
					// the JSON object are collected.
					if(investigation.equalsIgnoreCase("[]")){
						investigationlist = null;
					}
					else{
						JSONObject investigationOBJ = new JSONObject(investigation);
						Iterator<String> keys = investigationOBJ.keys();
						
						while( keys.hasNext() ){
						    String key = keys.next();
						    investigationlist.add(key);
						}
					}
				
					
					// "drug" holds a nested JSON object with four arrays, "drugs", "strengths",
					// "dozes" and "notes", each copied element by element into its own list. The
					// handler reads index i from all four for every drug, so each of the other
					// three arrays needs at least as many entries as "drugs".
					String drug = jsonOBJ.getString("drug");
					JSONObject drugOBJ = new JSONObject(drug);
					String drugs = drugOBJ.getString("drugs");
					JSONArray drugsArray = new JSONArray(drugs);
					for(int i=0; i<drugsArray.length(); i++){
						druglist.add(drugsArray.getString(i));
					}
					String strengths = drugOBJ.getString("strengths");
					JSONArray strengthsArray = new JSONArray(strengths);
					for(int i=0; i<strengthsArray.length(); i++){
						strengthslist.add(strengthsArray.getString(i));
					}
					String dozes = drugOBJ.getString("dozes");
					JSONArray dozesArray = new JSONArray(dozes);
					for(int i=0; i<dozesArray.length(); i++){
						dozeslist.add(dozesArray.getString(i));
					}
					String notes = drugOBJ.getString("notes");
					JSONArray notesArray = new JSONArray(notes);
					for(int i=0; i<notesArray.length(); i++){
						noteslist.add(notesArray.getString(i));
					}
					GetPrescriptionsThreadHandler.sendEmptyMessage(SUCCESS);
				} else {
					GetPrescriptionsThreadHandler.sendEmptyMessage(FAILURE);
				}
			} catch (ClientProtocolException e) {
				GetPrescriptionsThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (IOException e) {
				GetPrescriptionsThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (JSONException e) {
				GetPrescriptionsThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			}
		}
	}

	// UI Handler for prescription thread
	Handler GetPrescriptionsThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before branching because the dialog opened in onCreate stays up through
			// both threads and must close on either outcome.
			pd.dismiss();
			if (msg.what == SUCCESS) {
				//set data to prescription
				tvConsultantname.setText(consultantname);
				// The details view is made visible and filled only when the text is non-empty;
				// otherwise it keeps the visibility the layout gives it.
				if(!consultantdetails.equalsIgnoreCase("")) {
					tvConsultantdetails.setVisibility(View.VISIBLE);
					tvConsultantdetails.setText(consultantdetails);
				}
				
				tvName.setText(name);
				tvId.setText(patientid);
				tvPhone.setText(userName);
				tvAge.setText(age);
				tvDate.setText(date);
				tvFee.setText(fee);
				// Each entry is numbered, and a newline is added between entries but not after the
				// last. For example, Fever and Cough give "1. Fever\n2. Cough". The section is
				// shown only when the list is non-null.
				StringBuilder sb = new StringBuilder();
				if(diagnosislist != null) {
					llDiagonosis.setVisibility(View.VISIBLE);
					for(int i=0;i<diagnosislist.size();i++) {
						sb.append((i+1)+". ");
						sb.append(diagnosislist.get(i));
						if(i!=diagnosislist.size()-1)
						sb.append("\n");
					}
					tvDiagnosis.setText(sb);
				}
				if(investigationlist != null) {
					llInvestigation.setVisibility(View.VISIBLE);
					// A fresh builder is required here; reusing sb would put the investigation
					// text after the diagnosis text.
					sb = new StringBuilder();
					for(int i=0;i<investigationlist.size();i++) {
						sb.append((i+1)+". ");
						sb.append(investigationlist.get(i));
						if(i!=investigationlist.size()-1)
						sb.append("\n");
					}
					tvInvestigation.setText(sb);
				}
				// druglist is only ever assigned a new list by the thread and never set to null,
				// so this block runs on every success and sb is reset here.
				if(druglist != null) {
					Log.i("Druglist : ", druglist.toString());
					Log.i("strengthslist : ", strengthslist.toString() );
					Log.i("dozeslist : ", dozeslist.toString());
					Log.i("noteslist : ", noteslist.toString());
					sb = new StringBuilder();
					for(int i=0; i<druglist.size(); i++){
						sb.append((i+1) + ". ");
						// For example, drug "Tab A", strength "500mg", doze "1+0+1" and note
						// "after meal" give "1. Tab A. 500mg 1+0+1 -after meal" followed by a
						// newline, since every drug line ends with one.
						sb.append(druglist.get(i)+ ". "+strengthslist.get(i)+" "+dozeslist.get(i)+" -"+noteslist.get(i)+"\n");
					}
				
					
				}
				// With no drugs, the builder was just reset, so the prescription view is set to
				// empty text.
				tvPrescription.setText(sb);
				tvPrescriptionNote.setText(note+"\n");
				Log.i("ADDRESS", companyaddress);
				// The address comes with HTML markup. These replacements remove a fixed set of
				// tags and two exact newline-plus-space runs, and trim then strips whitespace at
				// the ends. For example, "<div><span>A Street</span><br></div>" becomes "A
				// Street". Other tags pass through unchanged, and the cleaned text is also what
				// the PDF receives.
				companyaddress = companyaddress.replace("<div>", "");
				companyaddress = companyaddress.replace("</div>", "");
				companyaddress = companyaddress.replace("\n                     ", "");
				companyaddress = companyaddress.replace("\n                         ", "");
				companyaddress = companyaddress.replace("<span>", "");
				companyaddress = companyaddress.replace("<span id=\"\">", "");
				companyaddress = companyaddress.replace("</span>", "");
				companyaddress = companyaddress.replace("<br>", "");
				tvCompanyaddress.setText(companyaddress.trim());
				
				// The JPEG file name doubles as the database key and matches the name
				// SaveBitmapAsImage writes. updatePrescriptions is called only when
				// hasPrescriptions reports no entry with that name, so reopening the same
				// prescription does not record it twice.
				dbAdapter.open();
				if(!dbAdapter.hasPrescriptions(name+"'s Prescription On "+date+".jpg"))
				dbAdapter.updatePrescriptions(type, date, name+"'s Prescription On "+date+".jpg");
				dbAdapter.close();
				// The diagnosis and investigation lists passed here may be null when the response
				// had none.
				new PrescriptionAsPdf(PrescriptionActivity.this, diagnosislist, investigationlist, druglist, strengthslist, dozeslist,
						noteslist, companyaddress, consultantname, consultantdetails, name, patientid, userName, age, date, fee).createPrescriptionPDF();
				
				// The capture waits three seconds on the UI thread, giving layout time to size the
				// views filled above. Bitmap.createBitmap throws IllegalArgumentException for a
				// zero width or height.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
                    public void run() {
                    	SaveAsImage();
                    }
                }, 3000);
				
				
				
			} else {
				Toast.makeText(getApplicationContext(),
						"Error To Get Prescriptions", Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				startActivity(intent.setClass(PrescriptionActivity.this,
						MainActivity.class));
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish();
			}
		}
	};

	/**
	 * Captures three regions separately and stacks them into one image: topLayout at its on-screen
	 * size, the horizontal scroll view, and bottomLayout. It reads view sizes and draws views, so
	 * it must run on the UI thread after layout.
	 */
	public void SaveAsImage() {
		LinearLayout topLayout=(LinearLayout)findViewById(R.id.topLayout);
		
		int h1 = topLayout.getHeight();
		int w1 = topLayout.getWidth();
		
		Bitmap bm1 = getBitmapFromView(topLayout,h1,w1);

		HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		
		// The child's size is used instead of the scroll view's so the bitmap is large enough for
		// the whole scrollable content, not just the visible part.
		int totalHeight = horizontalScrollView.getChildAt(0).getHeight();
		int totalWidth = horizontalScrollView.getChildAt(0).getWidth();
		Bitmap bm2 = getBitmapFromView(horizontalScrollView,totalHeight,totalWidth);

		LinearLayout bottomLayout=(LinearLayout)findViewById(R.id.bottomLayout);
		
		int h3 = bottomLayout.getHeight();
		int w3 = bottomLayout.getWidth();
		Bitmap bm3 = getBitmapFromView(bottomLayout,h3,w3);
		Bitmap finalBMP = combineImages(bm1, bm2,bm3);
		SaveBitmapAsImage(finalBMP);
	}
	
	private void SaveBitmapAsImage(Bitmap bitmap) {
		// Saving Screen shot as Image
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// JPEG at quality 40 out of 100 keeps the file small; the bytes are buffered in
				// memory before the file is opened.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
				// Images go to the "mDoctor Prescriptions" folder on external storage, and mkdirs
				// is harmless when the folder already exists. The name combines patient name and
				// date, so saving the same prescription again overwrites the earlier image because
				// FileOutputStream truncates it.
				File myDir = new File(Environment.getExternalStorageDirectory(),
						"mDoctor Prescriptions");
				myDir.mkdirs();
				File f = new File(myDir, name + "'s Prescription On " + date + ".jpg");
				try {
					f.createNewFile();
					FileOutputStream fo = new FileOutputStream(f);
					try {
						fo.write(bytes.toByteArray());
					} finally {
						fo.close();
					}
					utils.toastNow("Your Prescription Saved as Image in \n SDcard/mDoctor Prescriptions/"+name + "'s Prescription On " + date + ".jpg"
							, this);
				} catch (IOException e) {
					e.printStackTrace();
					utils.toastNow("Your Prescription Could Not Be Saved as Image", this);
				}
	}

	/**
	 * Draws the view's background, or plain white when it has none, and then the view itself into
	 * a new ARGB bitmap. Note the argument order: height comes before width here, while
	 * createBitmap takes width first.
	 */
	public Bitmap getBitmapFromView(View view,int h,int w) {
		Bitmap returnedBitmap =Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable =view.getBackground();
		if (bgDrawable!=null) 
		    bgDrawable.draw(canvas);
		else 
		    canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return returnedBitmap;
	}
	/**
	 * Stacks a, b and c vertically on a white canvas as wide as b and as tall as all three heights
	 * combined. Both a and c are shifted by the offset that centres a, so c is centred only when
	 * its width equals a's. For example, if b is 1200 wide and a is 720 wide, centreX is 240.
	 */
	public Bitmap combineImages(Bitmap a, Bitmap b, Bitmap c)
	{
	    Bitmap cs = null; 

	    int width, height = 0; 

	    width = b.getWidth(); 
	    height =  a.getHeight() + b.getHeight() + c.getHeight(); 
	    int centreX = (width-a.getWidth())/2;
	    cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 

	    Canvas comboImage = new Canvas(cs); 

	    comboImage.drawColor(Color.WHITE);
	    comboImage.drawBitmap(a, centreX, 0f, null); 
	    comboImage.drawBitmap(b,0, a.getHeight(), null); 
	    comboImage.drawBitmap(c, centreX, a.getHeight()+b.getHeight(), null); 

	    return cs; 
	}
	/**
	 * Invoked when back button of the android device is pressed.
	 */
	@Override
	public void onBackPressed() {
		// Back opens AppointmentListReadyActivity with the left slide animation instead of just
		// revealing the screen below, and then finishes this one.
		super.onBackPressed();
		// invoke AppointmentListReadyActivity
		Intent intent = new Intent();
		startActivity(intent.setClass(this, AppointmentListReadyActivity.class));
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		finish();
	}

	/**
	 * Row adapter for Appointments. It reuses the recycled row when one is given, otherwise
	 * inflates appointmentlist_row, then fills the id, type label, status and date from the item
	 * at the given position.
	 */
	class CustomAdapter extends ArrayAdapter<Appointments> {
		ArrayList<Appointments> lists;
		Context context;

		public CustomAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<Appointments> objects) {
			super(context, resource, textViewResourceId, objects);
			this.lists = objects;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.appointmentlist_row, parent, false);
			}
			TextView tvId = (TextView) v.findViewById(R.id.tvId);
			TextView tvAppType = (TextView) v.findViewById(R.id.tvAppType);
			TextView tvStatus = (TextView) v.findViewById(R.id.tvStatus);
			TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
			Appointments a = lists.get(position);
			tvId.setText(a.getAppointmentid() + ".");
			// Both codes must be numeric strings or parseInt throws. Type codes 2 to 5 and status
			// codes -1, 0 and 1 have labels; any other code leaves the label text from the
			// recycled row unchanged.
			int id = Integer.parseInt(a.getApplicationtype());
			switch (id) {
			case 2:
				tvAppType.setText("Gynocology");
				break;
			case 3:
				tvAppType.setText("Child Care");
				break;
			case 4:
				tvAppType.setText("General Care");
				break;
			case 5:
				tvAppType.setText("Skin Care");
				break;
			}
			switch (Integer.parseInt(a.getConsulted())) {
			case -1:
				tvStatus.setText("Request pending");
				break;
			case 0:
				tvStatus.setText("Request accepted");
				break;
			case 1:
				tvStatus.setText("Prescription ready");
				break;
			}
			tvDate.setText(a.getDate());
			return v;
		}
	}
}
