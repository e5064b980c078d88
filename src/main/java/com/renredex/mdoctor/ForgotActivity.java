/*
 * Asks the server to send a forgotten password to a phone number, then returns to the login
 * screen. A click on the send button validates the single phone field, checks connectivity through
 * Utils, shows a progress dialog and starts PhoneCheckingThread. That thread sends a GET request
 * built from R.string.URL plus a URL-encoded JSON body and reads the reply's success field. It
 * never touches views: it posts SUCCESS or FAILURE to PhoneCheckingThreadHandler, which on the
 * main thread dismisses the dialog and either opens LoginActivity or shows an error toast.
 */
package com.renredex.mdoctor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotActivity extends Activity {

	FormEditText etPhone;
	Button btnSend;
	Button btnRegistration;
	TextView tvForgot;
	/**
	 * Written by the click listener just before PhoneCheckingThread starts and read by that thread
	 * when it builds the request, so the thread sees the number as it was at the click.
	 */
	String phoneno;
	String userName;
	String password;
	String patientid;
	boolean remember = false;

	private ProgressDialog pd;
	private Resources res;
	private Utils utils;

	/**
	 * Message codes sent from the worker thread to the handler; the handler treats any what value
	 * other than SUCCESS as a failure.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot);
		res = getResources();
		utils = new Utils();
		// INITIALIZATION
		etPhone = (FormEditText) findViewById(R.id.etPhone);
		btnSend = (Button) findViewById(R.id.btnSend);

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneno = etPhone.getText().toString();

				FormEditText[] allFields = { etPhone };
				boolean allValid = true;
				for (FormEditText field : allFields) {
					// The call comes before && so testValidity runs on every field even after one
					// fails, letting each field show its own error.
					allValid = field.testValidity() && allValid;
				}
				if (allValid) {
					if (utils.isNetwork(ForgotActivity.this)) {
						// pd is created here and dismissed by the handler, so it must exist before
						// the thread can post a result.
						pd = ProgressDialog.show(ForgotActivity.this, "",
								"Checking....Please Wait");
						new PhoneCheckingThread().start();
					} else {
						utils.ShowAlert(ForgotActivity.this);
					}
				} else {
					Toast.makeText(ForgotActivity.this,
							"You Must Fill All Fields", Toast.LENGTH_LONG)
							.show();
				}

			}
		});
	}

	/**
	 * Created on the main thread along with the activity, so handleMessage runs on the UI thread
	 * and can dismiss the dialog, toast and start activities, none of which the worker thread may
	 * do.
	 */
	Handler PhoneCheckingThreadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			pd.dismiss();
			if (msg.what == SUCCESS) {

				//SUCCESS CODE
				utils.toastNow("Password sent to your mobile. You will receive an SMS very soon",getApplicationContext());
				
				// TAKE ME HOME
				Intent intent = new Intent();
				startActivity(intent.setClass(ForgotActivity.this,
						LoginActivity.class));
				overridePendingTransition(R.anim.up_in, R.anim.up_out);
				finish();
			} else {

				//FAILURE CODE
				utils.toastNow("Wrong Phone No.",getApplicationContext());
			}
		};
	};

	class PhoneCheckingThread extends Thread {
		public void run() {

			// FORMING REQUEST
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// The JSON body is URL-encoded and appended to the base URL; JSONObject.quote adds
			// quotes and escapes the phone, so 98 76 becomes "98 76" and then %2298+76%22 after
			// encoding.
			String requestURL = res.getString(R.string.URL)
					+ URLEncoder.encode("{\"method\":\"forgotpassword\","
							+ "\"email\":\"info@company.example\","
							+ "\"password\":\"1234\","
							+ "\"phone\":" + JSONObject.quote(phoneno)
							+ "}");
			Log.i("REQUEST URL : ", requestURL);
			HttpGet get = new HttpGet(requestURL);

			try {
				HttpResponse response = httpClient.execute(get);

				// Any status other than 200 counts as a failure and the body is not read.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String respJSON = EntityUtils
							.toString(response.getEntity());
					Log.d("RESPONSE", respJSON);
					JSONObject rootObject = new JSONObject(respJSON);
					// A missing success key makes getString throw JSONException, which the catch
					// below also reports as FAILURE; true in any letter case counts as success.
					if (rootObject.getString("success").equalsIgnoreCase(
							"true")) {
						PhoneCheckingThreadHandler.sendEmptyMessage(SUCCESS);
					} else {
						PhoneCheckingThreadHandler.sendEmptyMessage(FAILURE);
					}
				} else {
					// Checking failed
					PhoneCheckingThreadHandler.sendEmptyMessage(FAILURE);
				}
			} catch (ClientProtocolException e) {
				// Checking failed
				PhoneCheckingThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (IOException e) {
				// Checking failed
				PhoneCheckingThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (JSONException e) {
				// Checking failed
				PhoneCheckingThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onBackPressed() {
		// Back opens LoginActivity and finishes this screen, because LoginActivity finished itself
		// when it opened this one, so nothing is left beneath it.
		Intent intent = new Intent();
		startActivity(intent.setClass(this, LoginActivity.class));
		overridePendingTransition(R.anim.up_in, R.anim.up_out);
		finish();
	}

	private boolean isNetwork() {
		// Counts any non-null active network as connected.
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null;
		return isConnected;
	}
}
