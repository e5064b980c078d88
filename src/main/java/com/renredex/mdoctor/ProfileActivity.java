/*
 * Shows and edits the signed-in patient's profile against a remote JSON-over-GET service. onCreate
 * reads the stored patient id and credentials, then starts a chain: GetInfoThread fills the form,
 * and its handler starts GetSkypeIdThread, whose handler dismisses the progress dialog. Confirm
 * validates the form, then either runs UpdatePasswordThread followed by UpdateInfoThread, or runs
 * UpdateInfoThread alone; a successful info update then starts UpdateSkypeIdThread, which returns
 * to MainActivity. Worker threads write results into shared activity fields and signal the
 * matching Handler, which applies them on the main thread. Text watchers keep centimetres and
 * inches in sync and derive a birth date from an age.
 */
package com.renredex.mdoctor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.andreabaccega.widget.FormEditText;
import com.renredex.entity.NameId;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity {

	private FormEditText etName, etCm,etIn, etPhone,
			etOldPassword, etRegPassword, etConfirmPassword;
	/**
	 * Static, so its value outlives one activity instance. The date picker and a successful
	 * profile load set it to true, and Confirm refuses to submit while it is false.
	 */
	private static Boolean isbirthdate= false;
	private EditText etMonth, etYear,etAddress, etOccupation;
	private EditText etBirthDate, etSkype;
	private RadioGroup rgGender, rgMaritalStatus;
	private RadioButton rMale, rFemale, rMaried, rUnmaried;
	private Spinner spnDistrict, spnThana;
	private Button btnConfirm, btnCancel;
	private Resources res;
	private String userName, password;
	private ProgressDialog pd;
	private Utils utils;
	private List thanaNames;
	private ArrayList<NameId> thanaList;
	ArrayAdapter thanaAdapter;
	private String patientid, oldPassword, confirmPassword, cUserName;
	private String name, gender, birthDate, maritialStatus, height, phone,
			address= "", occupation="", email = "", skype,
			districtid, thanaid="", districtName, thanaName;
	/**
	 * These flags gate Confirm. district follows the district spinner's position, isgender and
	 * maried are set by the radio listeners or by the profile load, and isthana is set only by the
	 * thana spinner.
	 */
	private Boolean district=false, isthana=false, isgender=false, maried=false;
	private String regPassword;
	/**
	 * Values for Message.what that each worker thread sends to its handler; each handler treats
	 * every value other than SUCCESS as failure.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;
ActionBar actionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		res = getResources();
		utils = new Utils();
		cUserName = getIntent().getStringExtra("cUserName");
		actionBar= getActionBar();
		if(cUserName!=null){
			actionBar.setTitle(cUserName);
			
		}
		SharedPreferences prefs = getSharedPreferences("mDoctor",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			patientid = prefs.getString("patientid", null);
			userName = prefs.getString("userName", null);
			password = prefs.getString("password", null);
			// Without a stored patient id no request can be built, so the activity closes and
			// returns before any view is looked up.
			if (patientid == null) {
				finish();
				return;
			}
		} else {
			finish();
		}
		// The profile request starts before the views below are found. This works because the
		// handler's message is queued on the main thread and runs only after onCreate returns, so
		// the fields are assigned by then.
		if (utils.isNetwork(ProfileActivity.this)) {
			pd = ProgressDialog.show(ProfileActivity.this, "",
					"Loading...Please Wait");
			new GetInfoThread().start();
		} else {
			utils.ShowAlert(ProfileActivity.this);
		}
		etName = (FormEditText) findViewById(R.id.etName);
		etYear = (EditText) findViewById(R.id.etYear);
		etMonth = (EditText) findViewById(R.id.etMonth);
		etBirthDate = (EditText) findViewById(R.id.etBirthDate);
		etOccupation = (EditText) findViewById(R.id.etOccupation);
		etCm = (FormEditText) findViewById(R.id.etCm);
		etIn = (FormEditText) findViewById(R.id.etIn);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etSkype = (EditText) findViewById(R.id.etSkype);
		etPhone = (FormEditText) findViewById(R.id.etPhone);
		etOldPassword = (FormEditText) findViewById(R.id.etOldPassword);
		etRegPassword = (FormEditText) findViewById(R.id.etRegPassword);
		etConfirmPassword = (FormEditText) findViewById(R.id.etConfirmPassword);
		rgGender = (RadioGroup) findViewById(R.id.rgGender);
		rgMaritalStatus = (RadioGroup) findViewById(R.id.rgMaritalStatus);
		rMale = (RadioButton) findViewById(R.id.rMale);
		rFemale = (RadioButton) findViewById(R.id.rFemale);
		rMaried = (RadioButton) findViewById(R.id.rMaried);
		rUnmaried = (RadioButton) findViewById(R.id.rUnmaride);
		spnDistrict = (Spinner) findViewById(R.id.spnDistrict);
		spnThana = (Spinner) findViewById(R.id.spnThana);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		
		// Tapping the birth-date field opens the picker. The picker's onDateSet writes the date
		// and recomputes the years and months fields.
		etBirthDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getFragmentManager(), "datePicker");
				
			}
		});
		rMale.setOnClickListener(gender_listener);
		rFemale.setOnClickListener(gender_listener);
		rMaried.setOnClickListener(maritial_listener);
		rUnmaried.setOnClickListener(maritial_listener);
		// District Spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.districts,
						android.R.layout.simple_list_item_1);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnDistrict.setAdapter(adapter);
		spnDistrict.setOnItemSelectedListener(new DistrictSelectListener());
		etYear.addTextChangedListener(etYearTextChangeListener);
		etMonth.addTextChangedListener(etMonthTextChangeListener);
		etCm.addTextChangedListener(etCmTextChangeListener);
		etIn.addTextChangedListener(etInTextChangeListener);
		// The date picker removes the year watcher so that getAge can write the field without
		// rewriting the birth date. A tap puts the watcher back; removing it first stops it from
		// being registered twice.
		etYear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etYear.removeTextChangedListener(etYearTextChangeListener);
				etYear.addTextChangedListener(etYearTextChangeListener);
				
			}
		});
		etMonth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etMonth.removeTextChangedListener(etMonthTextChangeListener);
				etMonth.addTextChangedListener(etMonthTextChangeListener);
				
			}
		});
		

		btnConfirm.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {

				boolean allValid = true;
				name = etName.getText().toString();
				birthDate = etBirthDate.getText().toString();
				height = etCm.getText().toString();
				skype = etSkype.getText().toString();
				phone = etPhone.getText().toString();
				occupation = etOccupation.getText().toString();
				address = etAddress.getText().toString();
				oldPassword = etOldPassword.getText().toString();
				regPassword = etRegPassword.getText().toString();
				confirmPassword = etConfirmPassword.getText().toString();
				// Only these three fields are checked by the form library; the other inputs are
				// checked by the flag tests that follow.
				FormEditText[] allFields	= {	etName, etCm, etPhone};

				for (FormEditText field : allFields) {
					// testValidity is called before the && so every field is checked and shows its
					// own error, even after an earlier field has failed.
					allValid = field.testValidity() && allValid;
				}

				if (allValid) {
					if (isbirthdate) {
						if (isgender) {
							if (maried) {

								if (district) {
									
									// A non-empty new password takes the password path. That path
									// needs the old password and a matching confirmation, and the
									// info update runs only after the password change succeeds.
									if (!regPassword.equalsIgnoreCase("")) {
										if (!oldPassword.equalsIgnoreCase("")) {
											if (regPassword
													.equals(confirmPassword)) {
												if(utils.isNetwork(ProfileActivity.this)){
													
												
												// password is switched to the new value before the
												// request so the chained UpdateInfoThread
												// authenticates with it. The failure handler reloads
												// the stored value.
												password = regPassword;
												pd = ProgressDialog.show(
														ProfileActivity.this,
														"",
														"Updating...Please Wait");
												new UpdatePasswordThread()
														.start();
												}else{
													utils.ShowAlert(ProfileActivity.this);
												}
											} else {
												utils.toastNow(
														"Password does not match",
														ProfileActivity.this);
											}
										} else {
											utils.toastNow(
													"Please Enter Old Password",
													ProfileActivity.this);
										}

									} else {
										
										// With no new password entered, only the profile fields
										// are saved.
										if(utils.isNetwork(ProfileActivity.this)){
										pd = ProgressDialog.show(
												ProfileActivity.this, "",
												"Updating...Please Wait");
										new UpdateInfoThread().start();
										}else{
											utils.ShowAlert(ProfileActivity.this);
										}
									}
								} else {
									utils.toastNow("Select District",
											ProfileActivity.this);
								}
							} else {
								utils.toastNow("Select MaritialStatus", ProfileActivity.this);
							}
						}else{
							utils.toastNow("Select Gender", ProfileActivity.this);
						}
					} else {
						utils.toastNow("You must fill Birth Date",
								ProfileActivity.this);
					}

				} else {
					utils.toastNow("You must fill required fields",
							ProfileActivity.this);
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				startActivity(intent.setClass(ProfileActivity.this,
						MainActivity.class));
				ProfileActivity.this.overridePendingTransition(R.anim.down_in,
						R.anim.down_out);
				finish();
			}
		});
		// The phone number is shown but cannot be edited, yet its text is still read on Confirm
		// and sent back in the update.
		etPhone.setEnabled(false);

	}
	/**
	 * Turns alternating key/value arguments into one JSON object and appends it, URL-encoded, to
	 * the base URL resource. A trailing key with no value is skipped by the i + 1 bound, and a
	 * null value is sent as the text "null" through String.valueOf. For example ("method",
	 * "thanalist", "districtid", "3") becomes {"method":"thanalist","districtid":"3"}.
	 */
	private String buildRequestURL(String... keysAndValues) {
		JSONObject request = new JSONObject();
		try {
			for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
				request.put(keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return res.getString(R.string.URL)
				+ URLEncoder.encode(request.toString());
	}

	/**
	 * Calendar.MONTH counts from zero, so one is added for display; for example, March is 2 and
	 * yields "3".
	 */
	public static String getMonth(Calendar cal)
	{
	    return "" + (cal.get(Calendar.MONTH)+1);
	}

	public static String getYear(Calendar cal)
	{
	    return "" + (cal.get(Calendar.YEAR));
	}

	public static String getDay(Calendar cal)
	{
	    return  "" + (cal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Takes a zero-based month, which matches Calendar.set and the picker's output. It writes
	 * whole years and leftover months into the age fields. Example: birth day 20 and today day 5
	 * gives days -15, so months drops by one and days becomes 15 in a 30-day month. If months is
	 * then -2, years drops by one and months becomes 10.
	 */
	public void getAge (String year, String month, String day){
        Calendar calDOB = Calendar.getInstance();
        calDOB.set(Integer.parseInt(year),Integer.parseInt(month),Integer.parseInt(day));

        Calendar calNow = Calendar.getInstance();
        calNow.setTime(new Date());

        int years = calNow.get(Calendar.YEAR) - calDOB.get(Calendar.YEAR);
        int months = calNow.get(Calendar.MONTH) - calDOB.get(Calendar.MONTH);
        int days = calNow.get(Calendar.DAY_OF_MONTH) - calDOB.get(Calendar.DAY_OF_MONTH);

        if (days < 0)
        {
            months --;
            days += calNow.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        if (months < 0)
        {
            years--;
            months += 12;
        }

        etYear.setText(""+years);
        etMonth.setText(""+months);
    }
	/**
	 * Converts centimetres to inches at 0.39, so 170 becomes 66.3. Empty or unparsable input
	 * writes 0.0 to the inches field.
	 */
	private TextWatcher etCmTextChangeListener= new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
			String cm= text.toString();
			
			double in =0;
			if(cm!=null){
				try{
					if(cm.trim().length()!=0)
					in = Double.parseDouble(cm)*.39;
					
				}catch (NumberFormatException nfe) {

					System.err.println("Invalid input.");
				}
				
			}
			etIn.setText(in+"");
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			// The inches watcher is removed here and re-added in afterTextChanged. Without this,
			// writing the inches field would fire its watcher, rewrite centimetres, and the two
			// watchers would keep triggering each other.
			etIn.removeTextChangedListener(etInTextChangeListener);
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			
			etIn.addTextChangedListener(etInTextChangeListener);	
			
		}
	};
	
	/**
	 * Mirror of the centimetre watcher, multiplying by 2.54: for example, 66.3 inches becomes
	 * 168.402 cm. It suspends the centimetre watcher for the same reason.
	 */
	private TextWatcher etInTextChangeListener= new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
			String in= text.toString();
			double cm =0;
			if(in!=null){
				try{
					if(in.trim().length()!=0)
					cm = Double.parseDouble(in)*2.54;
					
				}catch (NumberFormatException nfe) {

					System.err.println("Invalid input.");
				}
				
			}
			etCm.setText(cm+"");
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			etCm.removeTextChangedListener(etCmTextChangeListener);
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			
			etCm.addTextChangedListener(etCmTextChangeListener);	
			
		}
	};
	/**
	 * Derives a year-month-day birth date, without zero padding, from the age in years and, if
	 * present, months. An empty year field leaves the birth date alone, and a non-numeric value is
	 * only logged.
	 */
	private TextWatcher etYearTextChangeListener= new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String y= s.toString();
			
			if(y!=null){
				try{
					if(y.trim().length()!=0){
						String m= etMonth.getText().toString();
						if(m!=null && m.trim().length()!=0){
							Calendar mcal= Calendar.getInstance();
							// ycal names the same Calendar object as mcal, so the month and year
							// subtractions both land on one instance. For example, 30 years and 4
							// months gives today minus 4 months minus 30 years.
							Calendar ycal= mcal;
							int yr= Integer.parseInt(y);
						
						mcal.add(Calendar.MONTH, -Integer.parseInt(m));
						ycal.add(Calendar.YEAR,  -yr);
						
						String month= getMonth(mcal);
						String year= getYear(ycal);
						String day= getDay(ycal);
						etBirthDate.setText(year+"-"+month+"-"+day);
						
						} else{
						
							// With no months entered, the month comes from today and the year and
							// day come from a separate calendar moved back by the years alone.
							Calendar mcal= Calendar.getInstance();
							
							Calendar ycal= Calendar.getInstance();
							ycal.add(Calendar.YEAR,  -Integer.parseInt(y));
							
							 
							String month= getMonth(mcal);
							String year= getYear(ycal);
							String day= getDay(ycal);
							etBirthDate.setText(year+"-"+month+"-"+day);
						}
						
					
					}
					
				}catch (NumberFormatException nfe) {

					System.err.println("Invalid input.");
				}
				
			}
			
		}
	};
	/**
	 * Counterpart of the year watcher, triggered by the months field. It reads the years field
	 * when that has a value.
	 */
	private TextWatcher etMonthTextChangeListener= new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String mn= s.toString();
			
			if(mn!=null){
				try{
					if(mn.trim().length()!=0){
						String y= etYear.getText().toString();
						if(y!=null && y.trim().length()!=0){
							Calendar mcal= Calendar.getInstance();
							Calendar ycal= mcal;
							int yr= Integer.parseInt(y);
						
						mcal.add(Calendar.MONTH, -Integer.parseInt(mn));
						ycal.add(Calendar.YEAR,  -yr);
						
						String month= getMonth(mcal);
						String year= getYear(ycal);
						String day= getDay(mcal);
						etBirthDate.setText(year+"-"+month+"-"+day);
						
						} else{
							// With no years entered, only the months are subtracted. Because ycal
							// is the same object, the year reflects any wrap into the previous
							// year.
							Calendar mcal= Calendar.getInstance();
							
							Calendar ycal= mcal;
							mcal.add(Calendar.MONTH, -Integer.parseInt(mn));
							
							 
							String month= getMonth(mcal);
							String year= getYear(ycal);
							String day= getDay(mcal);
							etBirthDate.setText(year+"-"+month+"-"+day);
						}
						
					
					}
					
				}catch (NumberFormatException nfe) {

					System.err.println("Invalid input.");
				}
				
			}
			
		}
	};
	/**
	 * Date picker dialog that opens on today's date. It writes the chosen date back into the
	 * hosting ProfileActivity, so it has to be shown from that activity.
	 */
	public static class DatePickerFragment extends DialogFragment implements
	DatePickerDialog.OnDateSetListener {

@Override
public Dialog onCreateDialog(Bundle savedInstanceState) {
// Use the current date as the default date in the picker
final Calendar c = Calendar.getInstance();
int year = c.get(Calendar.YEAR);
int month = c.get(Calendar.MONTH);
int day = c.get(Calendar.DAY_OF_MONTH);

// Create a new instance of DatePickerDialog and return it
return new DatePickerDialog(getActivity(), this, year, month, day);
}

@Override
public void onDateSet(DatePicker view, int year, int month, int day) {
	
	ProfileActivity a = (ProfileActivity) getActivity();
	// Both age watchers are detached first so that getAge's writes to the years and months fields
	// cannot overwrite the date picked here.
	a.etMonth.removeTextChangedListener(a.etMonthTextChangeListener);
	a.etYear.removeTextChangedListener(a.etYearTextChangeListener);
	isbirthdate= true;
	// The picker's month is zero-based, so one is added for the displayed text, while getAge
	// receives the raw value it expects.
	a.etBirthDate.setText(year+"-"+(month+1)+"-"+day);
	a.getAge(year+"",month+"",day+"");
}
}

	/**
	 * Stores the label of the tapped button as the gender. GetInfoThreadHandler compares this
	 * label with "Male" when it checks a radio button.
	 */
	private OnClickListener gender_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			gender = rb.getText().toString();
			isgender= true;

		}
	};
	private OnClickListener maritial_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			maritialStatus = rb.getText().toString();
			// The label is mapped to the "1"/"0" code that the update sends and that
			// GetInfoThreadHandler compares against when loading.
			if(maritialStatus.equalsIgnoreCase("Married")){
				maritialStatus ="1";
			}else{
				maritialStatus ="0";
			}
			maried= true;

		}
	};

	// Sets the district id from the selected spinner position
	private class DistrictSelectListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long id) {
			// The spinner position itself is used as the district id, so the district array's
			// order must match the server's ids. Position 0 clears the flag and hides the thana
			// spinner.
			districtid = pos + "";
			districtName= parent.getItemAtPosition(pos).toString();
			
			if(!districtid.equalsIgnoreCase("0")){
				district= true;
				spnThana.setVisibility(View.VISIBLE);
				// Each district selection, including the one made by the profile load, fetches a
				// fresh thana list for that district.
				new GetThanaThread().start();
			}else{
				district= false;
				spnThana.setVisibility(View.GONE);
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}


	
	/**
	 * Runs on the main thread. It fills the form from fields that GetInfoThread set before sending
	 * its message. The progress dialog stays open until GetSkypeIdThreadHandler closes it.
	 */
	Handler GetInfoThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {

				etName.setText(name);
				etBirthDate.setText(birthDate);
				isbirthdate=true;
				etCm.setText(height);
				etPhone.setText(phone);
				// The server's district id is used as a spinner position. Selecting it fires
				// DistrictSelectListener, which loads that district's thanas. A non-numeric id
				// would throw NumberFormatException here.
				spnDistrict.setSelection(Integer.parseInt(districtid));
				// Any gender other than "Male" checks the female button, and any marital code
				// other than "1" checks unmarried.
				if(gender.equalsIgnoreCase("Male")){
					rMale.setChecked(true);
				}else{
					rFemale.setChecked(true);
				}
				if(maritialStatus.equalsIgnoreCase("1")){
					rMaried.setChecked(true);
				}else{
					rUnmaried.setChecked(true);
				}
				isgender=true;
				maried= true;
				
				new GetSkypeIdThread().start();
				
			} else {
				pd.dismiss();
				utils.toastNow("Error To Load Profile, Please Try Again",
						getApplicationContext());
				Intent intent = new Intent();
				startActivity(intent.setClass(ProfileActivity.this,
						MainActivity.class));
				ProfileActivity.this.overridePendingTransition(R.anim.down_in,
						R.anim.down_out);
				finish();
			}
		}
	};
	/**
	 * Fetches the patient record. A non-200 status, a "success" value other than "true", a missing
	 * key or a network error all send FAILURE.
	 */
	class GetInfoThread extends Thread {
		public void run() {
			DefaultHttpClient client = new DefaultHttpClient();
			String requestURL = buildRequestURL("method", "getpatientinfo",
					"loginphone", userName, "password", password,
					"patientid", patientid, "usertype", "patient");
			Log.i("REQUEST URL : ", res.getString(R.string.URL));

			HttpGet getReq = new HttpGet(requestURL);

			try {
				HttpResponse response = client.execute(getReq);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonStr = EntityUtils
							.toString(response.getEntity());
					Log.d("RESPONSE", jsonStr);
					JSONObject jsonOBJ = new JSONObject(jsonStr);
					if (jsonOBJ.getString("success").equalsIgnoreCase("true")) {

						
						
						name = jsonOBJ.getString("name");
						birthDate = jsonOBJ.getString("dob");
						height = jsonOBJ.getString("height");
						gender = jsonOBJ.getString("sex");
						maritialStatus = jsonOBJ.getString("maritualstatus");
						districtid = jsonOBJ.getString("districtid");
						phone = jsonOBJ.getString("phone");
						
						GetInfoThreadHandler.sendEmptyMessage(SUCCESS);
							

					} else {
						GetInfoThreadHandler.sendEmptyMessage(FAILURE);
					}

				} else {
					GetInfoThreadHandler.sendEmptyMessage(FAILURE);
				}

			} catch (ClientProtocolException e) {
				GetInfoThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (IOException e) {
				GetInfoThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (JSONException e) {
				GetInfoThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			}

		}
	}
	/**
	 * Last step of the load chain, so it closes the progress dialog in both outcomes. A failure
	 * here also sends the user back to MainActivity.
	 */
	Handler GetSkypeIdThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == SUCCESS) {

				
				etSkype.setText(skype);
				
			} else {
				utils.toastNow("Error To Load Profile, Please Try Again",
						getApplicationContext());
				Intent intent = new Intent();
				startActivity(intent.setClass(ProfileActivity.this,
						MainActivity.class));
				ProfileActivity.this.overridePendingTransition(R.anim.down_in,
						R.anim.down_out);
				finish();
			}
		}
	};
	/**
	 * Fetches the Skype contact with the same credentials as the profile request, and runs only
	 * after the profile load succeeds.
	 */
	class GetSkypeIdThread extends Thread {
		public void run() {
			DefaultHttpClient client = new DefaultHttpClient();
			String requestURL = buildRequestURL("method", "getcontact",
					"loginphone", userName, "password", password,
					"patientid", patientid, "usertype", "patient");
			Log.i("REQUEST URL : ", res.getString(R.string.URL));

			HttpGet getReq = new HttpGet(requestURL);

			try {
				HttpResponse response = client.execute(getReq);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonStr = EntityUtils
							.toString(response.getEntity());
					Log.d("RESPONSE", jsonStr);
					JSONObject jsonOBJ = new JSONObject(jsonStr);
					if (jsonOBJ.getString("success").equalsIgnoreCase("true")) {

						skype = jsonOBJ.getString("skype");
						
						GetSkypeIdThreadHandler.sendEmptyMessage(SUCCESS);
							

					} else {
						GetSkypeIdThreadHandler.sendEmptyMessage(FAILURE);
					}

				} else {
					GetSkypeIdThreadHandler.sendEmptyMessage(FAILURE);
				}

			} catch (ClientProtocolException e) {
				GetSkypeIdThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (IOException e) {
				GetSkypeIdThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (JSONException e) {
				GetSkypeIdThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			}

		}
	}
	/**
	 * Indexes thanaList by spinner position. This works because GetThanaThread appends to
	 * thanaList and thanaNames in the same order, both starting with the "Select Thana" entry.
	 */
	private class ThanaSelectListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long id) {
			thanaid = thanaList.get(pos).getId();
			 thanaName= parent.getItemAtPosition(pos).toString();
			
			// Id "0" belongs only to that entry. Choosing it leaves isthana unchanged, while
			// thanaid still becomes "0".
			if(!thanaid.equalsIgnoreCase("0")){
				isthana= true;
			}
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}
	/**
	 * Installs the new list and its selection listener on the main thread. A failure only shows a
	 * message, so the spinner keeps any earlier list.
	 */
	Handler GetThanaThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
				thanaAdapter = new ArrayAdapter(ProfileActivity.this,
						android.R.layout.simple_spinner_item, thanaNames);
				thanaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spnThana.setAdapter(thanaAdapter);
				spnThana.setOnItemSelectedListener(new ThanaSelectListener());
			} else {
				utils.toastNow("Error To get Thanalist.", getApplicationContext());
			}
		}
	};
	/**
	 * Rebuilds both thana lists from scratch on each run. The response's "thanas" object maps
	 * names to ids, and entries follow its key order after the fixed first entry. This reply is
	 * not checked for a "success" flag.
	 */
	class GetThanaThread extends Thread {
		public void run() {
			thanaList = new ArrayList<NameId>();
			thanaNames = new ArrayList();
			thanaNames.add("Select Thana");
			thanaList.add(new NameId("Select Thana", "0"));
			DefaultHttpClient client = new DefaultHttpClient();
			String requestURL = buildRequestURL("method", "thanalist",
					"email", "account@service.example", "password",
					"PASSWORD_PLACEHOLDER", "districtid", districtid);
			Log.i("REQUEST URL : ", requestURL);
			try {
				HttpResponse response = client.execute(new HttpGet(requestURL));
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonStr = EntityUtils.toString(response.getEntity());
					Log.d("RESPONSE", jsonStr);
					JSONObject thanasOBJ = new JSONObject(jsonStr).getJSONObject("thanas");
					Iterator<String> keys = thanasOBJ.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						thanaNames.add(key);
						thanaList.add(new NameId(key, thanasOBJ.optString(key)));
					}
					GetThanaThreadHandler.sendEmptyMessage(SUCCESS);
				} else {
					GetThanaThreadHandler.sendEmptyMessage(FAILURE);
				}
			} catch (IOException e) {
				GetThanaThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (JSONException e) {
				GetThanaThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			}
		}
	}
	/**
	 * On success the new password is saved for later sessions and the profile update is chained,
	 * with the dialog still open. On failure the dialog is closed and the in-memory password is
	 * restored from storage, because it was switched before the request.
	 */
	Handler UpdatePasswordThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
				utils.toastNow("Password Changed Successfuly", getApplicationContext());
				SharedPreferences prefs = getSharedPreferences("mDoctor",
						Context.MODE_PRIVATE);
				Editor editor = prefs.edit();
				editor.putString("password", confirmPassword);
				editor.commit();
						new UpdateInfoThread().start();

			} else {
				pd.dismiss();
				utils.toastNow("Error in Updating Password! Wrong Old Password", getApplicationContext());
				SharedPreferences prefs = getSharedPreferences("mDoctor",
						Context.MODE_PRIVATE);
				if (prefs != null) {
					password = prefs.getString("password", null);
				}

			}

		}
	};
	/**
	 * The old password is sent as the credential and the new one as "newpassword". Any non-true
	 * reply or error is reported as FAILURE.
	 */
	class UpdatePasswordThread extends Thread {

		@Override
		public void run() {
			
			
		
			DefaultHttpClient client = new DefaultHttpClient();
			String requestURL = buildRequestURL("method", "changepassword",
					"newpassword", regPassword, "loginphone", userName,
					"password", oldPassword, "patientid", patientid,
					"usertype", "patient");
			Log.i("REQUEST URL : ", res.getString(R.string.URL));

			HttpGet getReq = new HttpGet(requestURL);

			try {
				HttpResponse response = client.execute(getReq);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonStr = EntityUtils
							.toString(response.getEntity());
					Log.d("RESPONSE", jsonStr);
					JSONObject jsonOBJ = new JSONObject(jsonStr);
					
					if (jsonOBJ.getString("success").equalsIgnoreCase("true")) {
						UpdatePasswordThreadHandler.sendEmptyMessage(SUCCESS);

					} else {
						UpdatePasswordThreadHandler.sendEmptyMessage(FAILURE);
					}

				} else {
					UpdatePasswordThreadHandler.sendEmptyMessage(FAILURE);
				}

			} catch (ClientProtocolException e) {
				UpdatePasswordThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (IOException e) {
				UpdatePasswordThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (JSONException e) {
				UpdatePasswordThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			}

		}
	}
	/**
	 * End of the save chain. Success returns to MainActivity, while failure keeps the user on the
	 * form with their input.
	 */
	Handler UpdateSkypeIdThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == SUCCESS) {
				utils.toastNow("Information Updated Successfuly", getApplicationContext());
				Intent intent = new Intent();
				startActivity(intent.setClass(ProfileActivity.this,
						MainActivity.class));
				ProfileActivity.this.overridePendingTransition(R.anim.down_in,
						R.anim.down_out);
				finish();

			} else {
				utils.toastNow("Information Update Error", getApplicationContext());

			}

		}
	};
	/**
	 * Sends the Skype contact separately from the other fields. It runs only after the info update
	 * reports success.
	 */
	class UpdateSkypeIdThread extends Thread {

		@Override
		public void run() {
			
			
		
			DefaultHttpClient client = new DefaultHttpClient();
			String requestURL = buildRequestURL("method", "changecontact",
					"loginphone", userName, "password", password,
					"patientid", patientid, "usertype", "patient",
					"skype", skype);
			Log.i("REQUEST URL : ", res.getString(R.string.URL));

			HttpGet getReq = new HttpGet(requestURL);

			try {
				HttpResponse response = client.execute(getReq);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonStr = EntityUtils
							.toString(response.getEntity());
					Log.d("RESPONSE", jsonStr);
					JSONObject jsonOBJ = new JSONObject(jsonStr);
					
					if (jsonOBJ.getString("success").equalsIgnoreCase("true")) {
						UpdateSkypeIdThreadHandler.sendEmptyMessage(SUCCESS);
							

					} else {
						UpdateSkypeIdThreadHandler.sendEmptyMessage(FAILURE);
					}

				} else {
					UpdateSkypeIdThreadHandler.sendEmptyMessage(FAILURE);
				}

			} catch (ClientProtocolException e) {
				UpdateSkypeIdThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (IOException e) {
				UpdateSkypeIdThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (JSONException e) {
				UpdateSkypeIdThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			}

		}
	}
	/**
	 * Closes the progress dialog, then starts the Skype update on success.
	 */
	Handler UpdateInfoThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == SUCCESS) {
				Log.i("Update Info", "Info Updated");

				new UpdateSkypeIdThread().start();
				
							

			} else {
				utils.toastNow("Information Update Error", getApplicationContext());

			}

		}
	};
	/**
	 * Sends every profile field in one request. thanaid stays "" until a thana is chosen, email
	 * keeps its "" default, and "area" and "countryid" are always sent empty.
	 */
	class UpdateInfoThread extends Thread {

		@Override
		public void run() {
			
			
		
			DefaultHttpClient client = new DefaultHttpClient();
			String requestURL = buildRequestURL("method", "savepatientinfo",
					"loginphone", userName, "password", password,
					"patientid", patientid, "usertype", "patient",
					"name", name, "dob", birthDate, "sex", gender,
					"occupation", occupation, "maritualstatus", maritialStatus,
					"height", height, "pemail", email, "address", address,
					"district", districtid, "thana", thanaid, "phone", phone,
					"area", "", "countryid", "");
			Log.i("REQUEST URL : ", res.getString(R.string.URL));

			HttpGet getReq = new HttpGet(requestURL);

			try {
				HttpResponse response = client.execute(getReq);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonStr = EntityUtils
							.toString(response.getEntity());
					Log.d("RESPONSE", jsonStr);
					JSONObject jsonOBJ = new JSONObject(jsonStr);
					if (jsonOBJ.getString("success").equalsIgnoreCase("true")) {
						UpdateInfoThreadHandler.sendEmptyMessage(SUCCESS);
							

					} else {
						UpdateInfoThreadHandler.sendEmptyMessage(FAILURE);
					}

				} else {
					UpdateInfoThreadHandler.sendEmptyMessage(FAILURE);
				}

			} catch (ClientProtocolException e) {
				UpdateInfoThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (IOException e) {
				UpdateInfoThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (JSONException e) {
				UpdateInfoThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			}

		}
	}

	/**
	 * Leaving by Back also opens MainActivity explicitly, using the upward animation pair rather
	 * than the downward one used by Cancel and the other exits.
	 */
	@Override
    public void onBackPressed() {
        super.onBackPressed();
	        Intent intent = new Intent();
			startActivity(intent.setClass(ProfileActivity.this,
					MainActivity.class));
			ProfileActivity.this.overridePendingTransition(R.anim.up_in,
					R.anim.up_out);
			finish();
    }
}
