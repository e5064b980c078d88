/*
 * Signs a patient in against the server, remembers the login, and links to registration, password
 * recovery and saved prescriptions. onCreate first reads the mDoctor shared preferences, and if
 * remember is set and a network is up it goes straight to MainActivity. Otherwise a login click
 * validates both fields and runs LoginThread, which sends the credentials as URL-encoded JSON and
 * posts SUCCESS or FAILURE to LoginThreadHandler on the main thread. On success the handler saves
 * the login and opens MainActivity. The class also acts as a media scanner client that scans
 * SCAN_PATH and opens the resulting URI.
 */
package com.renredex.mdoctor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.renredex.entity.DatabaseAdapter;
import com.renredex.entity.SavedPrescriptions;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements
		MediaScannerConnection.MediaScannerConnectionClient {

	FormEditText etUsername;
	FormEditText etPassword;
	Button btnLogin;
	Button btnRegistration;
	TextView tvForgot;
	/**
	 * userName and password are filled from stored preferences or the login click, read by
	 * LoginThread, and written back to preferences by the handler on success.
	 */
	String userName;
	String password;
	/**
	 * Set by LoginThread from the response before it sends the result message, so the handler
	 * already has it when it saves the login.
	 */
	String patientid;
	boolean remember = false;

	private ProgressDialog pd;
	private Resources res;
	private Utils utils;

	/**
	 * Codes for messages from LoginThread to LoginThreadHandler; any other what value takes the
	 * failure branch.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;

	// media scanner connection used to open a scanned file
	private MediaScannerConnection conn;
	private static final String FILE_TYPE = "*/*";
	private String SCAN_PATH;

	private ActionBar actionBar;
	DatabaseAdapter dbAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Resizes the layout when the keyboard opens, so the fields and buttons stay reachable.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		res = getResources();
		utils = new Utils();
		actionBar = getActionBar();

		dbAdapter = new DatabaseAdapter(this);

		// INITIALIZING
		etUsername = (FormEditText) findViewById(R.id.etUsername);
		etPassword = (FormEditText) findViewById(R.id.etPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegistration = (Button) findViewById(R.id.btnRegistration);
		tvForgot = (TextView) findViewById(R.id.tvForgot);

		// AUTO LOG IN FOR STORED USER
		SharedPreferences prefs = getSharedPreferences("mDoctor",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			patientid = prefs.getString("patientid", null);
			userName = prefs.getString("userName", null);
			password = prefs.getString("password", null);
			remember = prefs.getBoolean("remember", false);
			// Auto login depends only on the stored remember flag, and the saved credentials are
			// not sent to the server again. Without a network the alert shows and the login form
			// stays usable.
			if (remember) {

				if (utils.isNetwork(LoginActivity.this)) {
					// ON
					Intent intent = new Intent();
					startActivity(intent.setClass(this, MainActivity.class));
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
					// Finishing the activity keeps Back in MainActivity from returning to this
					// login screen.
					finish();
				} else {
					utils.ShowAlert(LoginActivity.this);
				}
			}
		}
		// LOGIN AUTHENTICATION THREAD
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userName = etUsername.getText().toString();
				password = etPassword.getText().toString();

				FormEditText[] allFields = { etUsername, etPassword };
				boolean allValid = true;
				for (FormEditText field : allFields) {
					// The call comes before && so both fields are tested and each shows its own
					// error, even when the first one fails.
					allValid = field.testValidity() && allValid;
				}
				if (allValid) {
					if (utils.isNetwork(LoginActivity.this)) {
						// pd must exist before the thread starts, because the handler dismisses it
						// on every result.
						pd = ProgressDialog.show(LoginActivity.this, "",
								"Loging in....Please Wait");
						new LoginThread().start();
					} else {
						utils.ShowAlert(LoginActivity.this);
					}
				} else {
					utils.toastNow("You Must Fill All Fields",getApplicationContext());
				}

			}
		});
		// REGISTRATION BUTTON TO OPEN REGISTRATION FORM
		btnRegistration.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				startActivity(intent.setClass(LoginActivity.this,
						RegistrationActivity.class));
				overridePendingTransition(R.anim.down_in, R.anim.down_out);
				// Each navigation finishes this activity; the target screens come back by starting
				// LoginActivity again, as ForgotActivity does on Back.
				finish();
			}
		});
		// FORGOT PASSWORD LINK TO OPEN FORGOT FORM
		tvForgot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				startActivity(intent.setClass(LoginActivity.this,
						ForgotActivity.class));
				overridePendingTransition(R.anim.down_in, R.anim.down_out);
				finish();
			}
		});

	}

	// AUTHENTICATION THREAD
	class LoginThread extends Thread {
		public void run() {

			// FORMING REQUEST
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// quote escapes quotes and backslashes inside the values, so a password containing "
			// cannot end its JSON string early before the whole body is URL-encoded.
			String loginURL = res.getString(R.string.URL)
					+ URLEncoder.encode("{\"method\":\"login\","
							+ "\"loginphone\":" + JSONObject.quote(userName) + ","
							+ "\"password\":" + JSONObject.quote(password) + ","
							+ "\"usertype\":\"patient\"}");
			// the full URL carries the password, so only the base is logged
			Log.i("REQUEST URL : ", res.getString(R.string.URL));
			HttpGet get = new HttpGet(loginURL);
			try {
				HttpResponse response = httpClient.execute(get);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String respJSON = EntityUtils
							.toString(response.getEntity());
					Log.d("RESPONSE", respJSON);
					JSONObject rootObject = new JSONObject(respJSON);
					String result = rootObject.getString("success");
					// patientid is read even on a failed login, so a reply without it throws
					// JSONException and is reported as FAILURE.
					patientid = rootObject.getString("patientid");
					Log.i("Login Patient ID : ", patientid);
					if (result.equalsIgnoreCase("true")) {
						LoginThreadHandler.sendEmptyMessage(SUCCESS);
					} else {
						LoginThreadHandler.sendEmptyMessage(FAILURE);
					}
				} else {
					// Checking failed
					LoginThreadHandler.sendEmptyMessage(FAILURE);
				}
			} catch (ClientProtocolException e) {
				// Checking failed
				LoginThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (IOException e) {
				// Checking failed
				LoginThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (JSONException e) {
				// Checking failed
				LoginThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			}

		}
	}

	Handler LoginThreadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// The dialog shown by the click is dismissed first on both outcomes.
			pd.dismiss();
			if (msg.what == SUCCESS) {

				// SUCCESS CODE
				// SAVING USER FOR NEXT LOG IN
				SharedPreferences prefs = getSharedPreferences("mDoctor",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("patientid", patientid);
				editor.putString("userName", userName);
				editor.putString("password", password);
				editor.putBoolean("remember", true);
				// commit writes synchronously on the main thread; with remember stored as true,
				// the next onCreate skips the form.
				editor.commit();
				// TAKE ME HOME
				Intent intent = new Intent();
				startActivity(intent.setClass(LoginActivity.this,
						MainActivity.class));
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				finish();
			} else {
				// FAILURE CODE
				utils.toastNow("Phone or Password Wrong",getApplicationContext());
			}
		};
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// handled starts true, so the prescriptions case returns true without the superclass; all
		// other items are passed to it.
		boolean handled = true;
		switch (item.getItemId()) {

		case R.id.action_prescriptions:
			// The database is open only for the read and closed before any activity starts; an
			// empty list shows a toast instead of opening SavedPrescriptionsActivity.
			dbAdapter.open();
			ArrayList<SavedPrescriptions> savedPrescriptions = dbAdapter
					.getPrescriptions();
			dbAdapter.close();
			if (savedPrescriptions.size() > 0) {
				Intent intent = new Intent();
				intent.setClass(this, SavedPrescriptionsActivity.class);
				startActivity(intent);
			} else {
				utils.toastNow("You have no Prescription", LoginActivity.this);
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;

		}
		return handled;
	}

	/**
	 * Disconnects any earlier connection before making a new one; the scan itself starts in
	 * onMediaScannerConnected once the connection is up.
	 */
	private void startScan() {
		Log.i("Connected", "success : " + conn);
		if (conn != null) {
			conn.disconnect();
		}
		conn = new MediaScannerConnection(this, this);
		conn.connect();
	}

	@Override
	public void onMediaScannerConnected() {

		Log.i("onMediaScannerConnected ", "success : " + conn);
		// The wildcard FILE_TYPE leaves the scanner to work out the file's type.
		conn.scanFile(SCAN_PATH, FILE_TYPE); // SCAN_PATH address of the file
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// The finally block disconnects and clears conn even if starting the viewer throws, so the
		// next startScan begins fresh; a null uri means nothing is opened.
		try {

			Log.i("onScanCompleted ", uri + "success : " + conn);
			System.out.println("URI " + uri);
			if (uri != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
			}
		} finally {
			conn.disconnect();
			conn = null;
		}
	}

	private boolean isNetwork() {
		// Counts any non-null active network as connected.
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null;
		return isConnected;
	}

	public String[] allFiles;
}
