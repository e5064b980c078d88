/*
 * Validates a name, phone and password form, then registers the account on a worker thread and
 * reports back on the UI thread through a Handler. The click handler copies the field texts into
 * name, phone and password before RegistrationThread reads them. The thread's result arrives as
 * SUCCESS or FAILURE, and success leaves for the login screen through onBackPressed.
 */
package com.renredex.mdoctor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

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

public class RegistrationActivity extends Activity {

	FormEditText etName, etPhone, etPassword, etConfirmPassword;
	Button btnRegister;
	String name, phone, password;

	private ProgressDialog pd;
	private Resources res;
	private Utils utils;

	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		res = getResources();
		utils = new Utils();
		// INITIALIZATION
		etName = (FormEditText) findViewById(R.id.etName);
		etPhone = (FormEditText) findViewById(R.id.etPhone);
		etPassword = (FormEditText) findViewById(R.id.etPassword);
		etConfirmPassword = (FormEditText) findViewById(R.id.etConfirmPassword);
		btnRegister = (Button) findViewById(R.id.btnRegister);

		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				name = etName.getText().toString();
				phone = etPhone.getText().toString();
				password = etPassword.getText().toString();

				// testValidity() sits before the && so it runs on every field even after one
				// fails, which lets each invalid field show its own error at once.
				FormEditText[] allFields = { etName, etPhone, etPassword, etConfirmPassword };
				boolean allValid = true;
				for (FormEditText field : allFields) {
					allValid = field.testValidity() && allValid;
				}
				// Field validity is checked before the passwords are compared, so an empty
				// confirmation gets the fill-all toast first.
				if (!allValid) {
					utils.toastNow("You Must Fill All Fields", getApplicationContext());
				} else if (!password.equals(etConfirmPassword.getText().toString())) {
					utils.toastNow("Password does not match", RegistrationActivity.this);
				} else if (utils.isNetwork(RegistrationActivity.this)) {
					// The dialog is shown before the thread starts, so the Handler always has one
					// to dismiss.
					pd = ProgressDialog.show(RegistrationActivity.this, "",
							"Registering....Please Wait");
					new RegistrationThread().start();
				} else {
					utils.ShowAlert(RegistrationActivity.this);
				}
			}
		});
	}

	/**
	 * Built on the main thread with the activity, so the dismiss and the toasts run there.
	 */
	Handler RegistrationThreadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			pd.dismiss();
			if (msg.what == SUCCESS) {
				utils.toastNow("Registration Successful. Please Log In", getApplicationContext());
				onBackPressed();
			} else {
				utils.toastNow("Registration Failed", getApplicationContext());
			}
		};
	};

	class RegistrationThread extends Thread {
		public void run() {

			// FORMING REQUEST
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				// The request is a JSON object with method registration and usertype patient. It
				// is URL-encoded onto the base URL and sent as a GET.
				String request = new JSONObject().put("method", "registration")
						.put("name", name).put("phone", phone)
						.put("password", password).put("usertype", "patient")
						.toString();
				// the full URL carries the password, so only the base is logged
				Log.i("REQUEST URL : ", res.getString(R.string.URL));
				HttpResponse response = httpClient.execute(new HttpGet(res
						.getString(R.string.URL) + URLEncoder.encode(request)));
				// Only an HTTP 200 whose success field equals "true", in any letter case, counts.
				// A missing field throws JSONException and, like any I/O error, ends as FAILURE.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String respJSON = EntityUtils.toString(response.getEntity());
					Log.d("RESPONSE", respJSON);
					if (new JSONObject(respJSON).getString("success")
							.equalsIgnoreCase("true")) {
						RegistrationThreadHandler.sendEmptyMessage(SUCCESS);
						return;
					}
				}
				RegistrationThreadHandler.sendEmptyMessage(FAILURE);
			} catch (ClientProtocolException e) {
				RegistrationThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (IOException e) {
				RegistrationThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (JSONException e) {
				RegistrationThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Goes to a fresh LoginActivity and finishes, whether reached by the back key or after a
		// successful registration.
		Intent intent = new Intent();
		startActivity(intent.setClass(this, LoginActivity.class));
		overridePendingTransition(R.anim.up_in, R.anim.up_out);
		finish();
	}
}
