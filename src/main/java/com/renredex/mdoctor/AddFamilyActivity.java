/*
 * Collects a new family member's details on a form and sends them to a remote service as a single
 * URL-encoded JSON request. The birth date and age fields feed each other: typing years or months
 * derives a birth date, and picking a date in the dialog fills in years and months. The centimetre
 * and inch height fields convert into each other in the same way as the user types. Choosing a
 * district starts a background thread that downloads that district's thanas, and the confirm
 * button starts another thread that posts the form. Each thread reports back through a Handler
 * with SUCCESS or FAILURE, which closes the shared progress dialog and updates the screen.
 */
package com.renredex.mdoctor;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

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

@SuppressLint({ "ResourceAsColor", "SimpleDateFormat" })
@SuppressWarnings("unused")
public class AddFamilyActivity extends Activity {
	ActionBar actionBar;
	private Utils utils;
	// One dialog is shared by both background jobs; whichever handler answers last dismisses the
	// dialog that is stored here at that moment.
	private ProgressDialog pd;
	private Resources res;
	// Values passed as Message.what from both worker threads to their handlers.
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;
	private FormEditText etName, etCm, etIn, etPhone;
	private EditText etYear, etMonth, etOccupation, etAddress, etEmail;
	private EditText etBirthDate;
	private RadioGroup rgGender, rgMaritalStatus;
	private RadioButton rMale, rFemale, rMaried, rUnmaried;
	private Spinner spnDistrict, spnThana;
	private Button btnConfirm, btnCancel;
	// Filled from the form when confirm is pressed. districtid is the district spinner position as
	// text, and thanaid stays empty until a thana is picked. Values that were never set are sent
	// as the text "null" by String.valueOf.
	private String userName, password, patientid, name, birthDate, height,
			gender, occupation = "", maritialStatus, address = "", districtid,
			districtName, thanaid = "", thanaName, phone, age;
	private String email = "";
	// Set by the listeners and checked in a fixed order by the confirm handler; district is
	// cleared again when the placeholder district at position 0 is chosen.
	private Boolean district = false, isthana = false, isgender = false,
			maried = false;
	private Boolean isbirthdate = false;
	// Parallel lists filled by GetThanaThread. Index 0 in both is the "Select Thana" placeholder,
	// so a spinner position can look up the matching id in thanaList.
	private ArrayList<NameId> thanaList;
	private List thanaNames;
	ArrayAdapter thanaAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfamily);
		actionBar = getActionBar();
		actionBar.setTitle("Add Your Family Member");
		SharedPreferences prefs = getSharedPreferences("mDoctor", MODE_PRIVATE);
		if (prefs != null) {
			patientid = prefs.getString("patientid", null);
			userName = prefs.getString("userName", null);
			password = prefs.getString("password", null);
			// A missing patient id closes the screen at once and returns before any views are
			// wired up.
			if (patientid == null) {
				finish();
				return;
			}
		} else {
			finish();
		}
		res = getResources();
		utils = new Utils();
		etName = (FormEditText) findViewById(R.id.etName);
		etYear = (EditText) findViewById(R.id.etYear);
		etMonth = (EditText) findViewById(R.id.etMonth);
		etBirthDate = (EditText) findViewById(R.id.etBirthDate);
		etOccupation = (EditText) findViewById(R.id.etOccupation);
		etCm = (FormEditText) findViewById(R.id.etCm);
		etIn = (FormEditText) findViewById(R.id.etIn);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etPhone = (FormEditText) findViewById(R.id.etPhone);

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
		etBirthDate.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				DialogFragment newFragment = new DatePickerFragment();
				newFragment
						.show(getFragmentManager(), "datePicker");
			}
		});
		rMale.setOnClickListener(gender_listener);
		rFemale.setOnClickListener(gender_listener);
		rMaried.setOnClickListener(maritial_listener);
		rUnmaried.setOnClickListener(maritial_listener);
		// The district spinner shows a resource array; its position 0 is treated elsewhere as
		// "nothing chosen".
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.districts,
						android.R.layout.simple_list_item_1);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spnDistrict.setAdapter(adapter);

		spnDistrict.setOnItemSelectedListener(new DistrictSelectListener());
		// The age watchers start out registered, so typing years or months rewrites the birth date
		// until the date picker detaches them.
		etYear.addTextChangedListener(etYearTextChangeListener);
		etMonth.addTextChangedListener(etMonthTextChangeListener);
		etCm.addTextChangedListener(etCmTextChangeListener);
		etIn.addTextChangedListener(etInTextChangeListener);
		// Removing before re-adding keeps at most one copy of the watcher registered. This is what
		// turns age-to-date conversion back on after onDateSet has detached it.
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

			@Override
			public void onClick(View arg0) {
				name = etName.getText().toString();
				birthDate = etBirthDate.getText().toString();
				height = etCm.getText().toString();
				phone = etPhone.getText().toString();
				occupation = etOccupation.getText().toString();
				address = etAddress.getText().toString();
				email = etEmail.getText().toString();

				// Only these three fields carry validators; occupation, address and email are not
				// checked here.
				FormEditText[] allFields = { etName, etCm, etPhone };

				boolean allValid = true;
				for (FormEditText field : allFields) {
					// testValidity comes first so that every field is checked and shows its own
					// error, even after an earlier field has already failed.
					allValid = field.testValidity() && allValid;
				}

				// Checks run in a fixed order and only the first missing item is reported. The
				// request starts only when all checks pass and a network is available.
				if (allValid) {
					if (isbirthdate) {
						if (isgender) {
							if (maried) {
								if (district) {
									if (utils.isNetwork(AddFamilyActivity.this)) {
										// The dialog must exist before the thread starts, because
										// AddFamilyThreadHandler dismisses pd when the result
										// arrives.
										pd = ProgressDialog
												.show(AddFamilyActivity.this,
														"",
														"Adding Family Member...Please Wait");
										new AddFamilyThread().start();
									} else {
										utils.ShowAlert(AddFamilyActivity.this);
									}
								} else {
									Toast.makeText(AddFamilyActivity.this,
											"Select District",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(AddFamilyActivity.this,
										"Select MaritialStatus",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(AddFamilyActivity.this,
									"Select Gender", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(AddFamilyActivity.this,
								"You must fill Birth Date", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(AddFamilyActivity.this,
							"You must fill required fields", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancel goes back to MainActivity with the left slide animation and closes this
				// screen.
				Intent intent = new Intent();
				startActivity(intent.setClass(AddFamilyActivity.this,
						MainActivity.class));
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish();
			}
		});

	}

	// Calendar months are zero based, so one is added: month index 0 gives "1". None of these
	// helpers pad with zeros.
	public static String getMonth(Calendar cal) {
		return ("" + (cal.get(Calendar.MONTH) + 1));
	}

	public static String getYear(Calendar cal) {
		return ("" + cal.get(Calendar.YEAR));
	}

	// DATE is the day of the month.
	public static String getDay(Calendar cal) {
		return ("" + (cal.get(Calendar.DATE)));
	}

	/**
	 * Computes the age for the given birth date (month zero based) and shows
	 * its years and months in the year and month fields.
	 */
	public void getAge(String year, String month, String day) {

		// The month argument arrives zero based, straight from DatePickerDialog, so no adjustment
		// is made here.
		Calendar calDOB = Calendar.getInstance();
		calDOB.set(Integer.parseInt(year), Integer.parseInt(month),
				Integer.parseInt(day)); // Months are zero based hence February
										// is 1

		// now create a new Calendar set to the current date
		Calendar calNow = Calendar.getInstance();
		calNow.setTime(new Date());

		// Get Age
		int years = calNow.get(Calendar.YEAR) - calDOB.get(Calendar.YEAR);
		int months = calNow.get(Calendar.MONTH) - calDOB.get(Calendar.MONTH);
		int days = calNow.get(Calendar.DAY_OF_MONTH)
				- calDOB.get(Calendar.DAY_OF_MONTH);

		// Fine tune age
		if (days < 0) {
			// Get days for month before today
			days += calNow.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Subtract a month from the age
			months -= 1;
		}

		// Example: birth day 20 in month index 4, today day 10 in month index 2, and a year
		// difference of 24. days is -10; adding the length of the current month (31) gives 21, and
		// months drops from -2 to -3. months then becomes 9 and years 23, so the fields show 23
		// and 9.
		if (months < 0) {
			// Get months for year before this month
			months += 12;
			// Subtract a year
			years -= 1;
		}
		// These writes would fire the year and month watchers if they were registered; onDateSet
		// removes them first so the picked date is kept.
		etYear.setText("" + years);
		etMonth.setText("" + months);

	}

	// Converts centimetres to inches at a factor of 0.39, so 170 gives about 66.3. Empty or
	// unparsable text writes 0.0 into the inch field.
	private TextWatcher etCmTextChangeListener = new TextWatcher() {

		public void onTextChanged(CharSequence c, int start, int before,
				int count) {
			String cm = c.toString();
			double in = 0.00;
			if (cm != null) {
				try {
					if (cm.trim().length() == 0) {
						// no input
					} else {
						// do the conversion

						in = Double.parseDouble(cm) * 0.39;
					}
				} catch (NumberFormatException e) {
					System.err.println("Invalid input.");
				}
			}
			etIn.setText(in + "");
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// The inch watcher is detached before onTextChanged writes etIn and is reattached
			// afterwards. Otherwise that write would trigger a conversion back into etCm, and the
			// two watchers would keep calling each other.
			etIn.removeTextChangedListener(etInTextChangeListener);
		}

		public void afterTextChanged(Editable c) {
			etIn.addTextChangedListener(etInTextChangeListener);
		}
	};
	// Mirror of the centimetre watcher: converts inches to centimetres at 2.54, so 10 gives about
	// 25.4, and empty or bad text writes 0.0.
	private TextWatcher etInTextChangeListener = new TextWatcher() {

		public void onTextChanged(CharSequence inch, int start, int before,
				int count) {
			String inches = inch.toString();
			double cm = 0.00;

			if (inches != null) {
				try {
					if (inches.trim().length() == 0) {
						// no input
					} else {
						// do the conversion
						cm = Double.parseDouble(inches) * 2.54;
					}
				} catch (NumberFormatException e) {
					System.err.println("Invalid input.");
				}
			}
			etCm.setText(cm + "");

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// The same detach-and-reattach guard as in the centimetre watcher, here protecting
			// etCm.
			etCm.removeTextChangedListener(etCmTextChangeListener);
		}

		public void afterTextChanged(Editable inch) {

			etCm.addTextChangedListener(etCmTextChangeListener);

		}
	};
	// Derives a birth date from the years typed, also using etMonth when it holds text. With only
	// years, say 30, it keeps today's month and day and takes 30 off the year. The result is
	// written as year-month-day with a one-based month and no padding.
	private TextWatcher etYearTextChangeListener = new TextWatcher() {

		public void onTextChanged(CharSequence inch, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			String y = s.toString();

			if (y != null) {
				try {
					if (y.trim().length() == 0) {
						// no input
					} else {
						String m = etMonth.getText().toString();
						if (m != null && m.trim().length() != 0) {
							Calendar mcal = Calendar.getInstance();
							Calendar ycal = mcal;
							int yr = Integer.parseInt(y);
							mcal.add(Calendar.MONTH, -Integer.parseInt(m));
							ycal.add(Calendar.YEAR, -yr);
							String month = getMonth(mcal);
							String year = getYear(ycal);
							String day = getDay(ycal);
							etBirthDate.setText(year + "-" + month + "-" + day);
						} else {
							Calendar mcal = Calendar.getInstance();
							Calendar ycal = Calendar.getInstance();
							ycal.add(Calendar.YEAR, -Integer.parseInt(y));

							String month = getMonth(mcal);

							String year = getYear(ycal);

							String day = getDay(ycal);
							etBirthDate.setText(year + "-" + month + "-" + day);
						}
						// Set only after a date has been written; unparsable text is caught before
						// this line, so the flag keeps its earlier value.
						isbirthdate = true;
					}
				} catch (NumberFormatException e) {
					System.err.println("Invalid input.");
				}
			}

		}

	};
	// Works like the year watcher but is triggered by months. With no years entered, it subtracts
	// the months from today. For example, 3 months back from month index 1 rolls into month index
	// 10 of the previous year, printed as 11.
	private TextWatcher etMonthTextChangeListener = new TextWatcher() {

		public void onTextChanged(CharSequence m, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable m) {
			String mn = m.toString();

			if (mn != null) {
				try {
					if (mn.trim().length() == 0) {
						// no input
					} else {
						String y = etYear.getText().toString();
						if (y != null && y.trim().length() != 0) {
							Calendar mcal = Calendar.getInstance();
							Calendar ycal = mcal;
							int yr = Integer.parseInt(y);
							mcal.add(Calendar.MONTH, -Integer.parseInt(mn));
							ycal.add(Calendar.YEAR, -yr);
							String month = getMonth(mcal);
							String year = getYear(ycal);
							String day = getDay(mcal);
							etBirthDate.setText(year + "-" + month + "-" + day);
						} else {
							Calendar mcal = Calendar.getInstance();
							Calendar ycal = mcal;
							mcal.add(Calendar.MONTH, -Integer.parseInt(mn));

							String month = getMonth(mcal);

							String year = getYear(ycal);

							String day = getDay(mcal);
							etBirthDate.setText(year + "-" + month + "-" + day);
						}
						isbirthdate = true;
					}
				} catch (NumberFormatException e) {
					System.err.println("Invalid input.");
				}
			}

		}

	};

	// Shows a date picker opened on today's date and passes the chosen date to the hosting
	// activity. getActivity is cast to AddFamilyActivity, so it works only when shown from that
	// activity.
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			AddFamilyActivity a = (AddFamilyActivity) getActivity();
			// Both age watchers are removed before getAge writes years and months. Otherwise they
			// would rebuild etBirthDate from the whole-month age and replace the exact picked
			// date. Tapping the year or month field reattaches them.
			a.etMonth.removeTextChangedListener(a.etMonthTextChangeListener);
			a.etYear.removeTextChangedListener(a.etYearTextChangeListener);
			a.isbirthdate = true;

			// DatePicker months are zero based, so one is added for the displayed text, while
			// getAge receives the raw value.
			a.etBirthDate.setText(year + "-" + (month + 1) + "-" + day);
			a.getAge(year + "", month + "", day + "");
		}
	}

	// Shared by both gender buttons; the tapped button's label becomes the sex value sent to the
	// server.
	private OnClickListener gender_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			gender = rb.getText().toString();
			isgender = true;
		}
	};
	// The label "Married", in any letter case, is sent as "1"; any other label is sent as "0".
	private OnClickListener maritial_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			maritialStatus = rb.getText().toString();
			if (maritialStatus.equalsIgnoreCase("Married")) {
				maritialStatus = "1";
			} else {
				maritialStatus = "0";
			}
			maried = true;
		}
	};

	// The spinner position is used directly as the district id, and position 0 is treated as the
	// unselected placeholder.
	private class DistrictSelectListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> a, View v, int pos, long l) {
			districtid = pos + "";
			districtName = a.getItemAtPosition(pos).toString();
			if (!districtid.equalsIgnoreCase("0")) {
				district = true;
				spnThana.setVisibility(View.VISIBLE);
				// Each new district selection starts another download, which rebuilds both thana
				// lists from scratch.
				pd = ProgressDialog.show(AddFamilyActivity.this, "",
						"Loading Thana...Please Wait");
				new GetThanaThread().start();
			} else {
				district = false;
				spnThana.setVisibility(View.GONE);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	// Looks up the id by position in thanaList, which lines up with the spinner's adapter built
	// from thanaNames.
	private class ThanaSelectListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> a, View v, int pos, long l) {
			NameId t = thanaList.get(pos);
			thanaid = t.getId();
			thanaName = a.getItemAtPosition(pos).toString();
			if (!thanaid.equalsIgnoreCase("0")) {
				isthana = true;
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	// Runs off the main thread. It replaces thanaList and thanaNames, then tells
	// GetThanaThreadHandler whether the download and parsing finished.
	class GetThanaThread extends Thread {
		public void run() {
			thanaList = new ArrayList<NameId>();
			thanaNames = new ArrayList();
			thanaNames.add("Select Thana");
			thanaList.add(new NameId("Select Thana", "0"));
			DefaultHttpClient client = new DefaultHttpClient();
			String requestURL = res.getString(R.string.URL)
					+ URLEncoder
							.encode("{\"method\":\"thanalist\",\"email\":\"account@service.example\",\"password\":\"PASSWORD_PLACEHOLDER\",\"districtid\":\""
									+ districtid + "\"}");
			Log.i("REQUEST URL : ", requestURL);
			HttpGet getReq = new HttpGet(requestURL);
			try {
				HttpResponse response = client.execute(getReq);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonStr = EntityUtils.toString(response.getEntity());
					Log.d("RESPONSE", jsonStr);

					JSONObject responseObj = new JSONObject(jsonStr);
					// "thanas" holds a JSON object encoded as a string, so it is parsed a second
					// time; each key is a thana name and its value the thana id.
					String thanas = responseObj.getString("thanas");
					JSONObject thanasOBJ = new JSONObject(thanas);
					Iterator<String> keys = thanasOBJ.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						String value = thanasOBJ.optString(key);
						NameId t = new NameId(key, value);
						thanaNames.add(key);
						thanaList.add(t);
					}
					// Sent after every entry has been added, so the handler builds its adapter
					// from the complete lists.
					GetThanaThreadHandler.sendEmptyMessage(SUCCESS);
				} else {
					GetThanaThreadHandler.sendEmptyMessage(FAILURE);
				}
			} catch (ClientProtocolException e) {
				GetThanaThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (IOException e) {
				GetThanaThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (JSONException e) {
				GetThanaThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			}
		}
	}

	// Created as a field on the main thread, so messages from the worker threads are handled
	// there, where views may be changed. It dismisses the progress dialog shown by
	// DistrictSelectListener.
	Handler GetThanaThreadHandler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == SUCCESS) {
				Toast.makeText(getApplicationContext(), "Select Thana",
						Toast.LENGTH_LONG).show();
				thanaAdapter = new ArrayAdapter(AddFamilyActivity.this,
						android.R.layout.simple_spinner_item, thanaNames);
				thanaAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spnThana.setAdapter(thanaAdapter);
				spnThana.setOnItemSelectedListener(new ThanaSelectListener());

			} else {
				Toast.makeText(getApplicationContext(),
						"Error To get Thanalist.", Toast.LENGTH_LONG).show();
			}
		}

	};

	// Sends the form values, together with the stored login phone and password, in one GET
	// request. The JSON text is URL-encoded and appended to the base URL from resources.
	class AddFamilyThread extends Thread {

		public void run() {
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				// JSONObject escapes the user supplied values
				String str = new JSONObject()
						.put("method", "addfamilymember")
						.put("loginphone", String.valueOf(userName))
						.put("password", String.valueOf(password))
						.put("usertype", "patient")
						.put("name", String.valueOf(name))
						.put("dob", String.valueOf(birthDate))
						.put("sex", String.valueOf(gender))
						.put("occupation", String.valueOf(occupation))
						.put("maritualstatus", String.valueOf(maritialStatus))
						.put("height", String.valueOf(height))
						.put("pemail", String.valueOf(email))
						.put("address", String.valueOf(address))
						.put("district", String.valueOf(districtid))
						.put("thana", String.valueOf(thanaid))
						.put("phone", String.valueOf(phone)).toString();
				String requestURL = res.getString(R.string.URL)
						+ URLEncoder.encode(str);

				HttpGet getReq = new HttpGet(requestURL);
				HttpResponse response = client.execute(getReq);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonStr = EntityUtils.toString(response.getEntity());

					Log.d("RESPONSE", jsonStr);

					JSONObject responseObj = new JSONObject(jsonStr);
					// Success needs both HTTP 200 and a "success" field equal to "true" in any
					// letter case. A missing field throws JSONException, which is reported as a
					// failure.
					if (responseObj.getString("success").equalsIgnoreCase(
							"true")) {
						AddFamilyThreadHandler.sendEmptyMessage(SUCCESS);
					} else {
						AddFamilyThreadHandler.sendEmptyMessage(FAILURE);
					}
				} else {
					AddFamilyThreadHandler.sendEmptyMessage(FAILURE);
				}
			} catch (ClientProtocolException e) {
				AddFamilyThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (IOException e) {
				AddFamilyThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (JSONException e) {
				AddFamilyThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			}
		}
	}

	// On success it returns to MainActivity and closes this screen. On any failure it stays open
	// with the form still filled and shows a generic error.
	Handler AddFamilyThreadHandler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == SUCCESS) {
				Toast.makeText(getApplicationContext(),
						"Family Member Added Successfully", Toast.LENGTH_LONG)
						.show();
				Intent intent = new Intent();
				startActivity(intent.setClass(AddFamilyActivity.this,
						MainActivity.class));
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "Server Error",
						Toast.LENGTH_LONG).show();

			}
		}
	};
	// The back key leads to MainActivity in the same way as Cancel, with the same slide animation.
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent();
		startActivity(intent.setClass(AddFamilyActivity.this,
				MainActivity.class));
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		finish();
	}
}
