/*
 * Home screen for a logged-in patient. onCreate restores the session from the "mDoctor"
 * preferences and finishes if no patient id is stored. With a network it sets up GCM, and if a
 * registration id exists but was never saved it posts that id on a background thread. It then
 * loads the family members on GetUserThread, whose parsed lists reach GetUserThreadHandler on the
 * main thread to fill the spinner. The spinner choice sets patientid and cUserName, which are
 * stored and passed to later screens. Logout and a failed load both clear the stored credentials
 * and go back to login.
 */
package com.renredex.mdoctor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.renredex.entity.NameId;
import com.renredex.gcm.WakeLocker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	public static String gcm_name = "mDoctor";
	public static String gcm_email = "contact@mail.example";
	
	private Utils utils;
	private Resources res;
	
	/**
	 * Message 'what' codes that both worker threads send to their handlers; any value other than
	 * SUCCESS takes the error branch.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;
	
	Button btnTakeAppointment;
	Button btnPrescriptions;
	Button btnAppointmentlist;
	Button btnAddFamily;
	Button btnTutorial;
	Button btnContact;
	TextView lblMessage;
	String userName;
	String patientid;
	String password;
	private ProgressDialog pd;
	
	/**
	 * Display name of the member chosen in the spinner; null until the first selection, so a
	 * button pressed before then passes a null extra.
	 */
	String cUserName;
	
	private ActionBar actionBar;
	
	Spinner userSpinner;
	/**
	 * GetUserThread fills userNames and userList in the same order, so a spinner position also
	 * indexes the matching NameId in userList.
	 */
	private List userNames;
	private ArrayList<NameId> userList;
    private ArrayAdapter userAdapter;
	
	
    String gcmID;
    /**
     * Mirrors the stored flag; once true, the server-side GCM step is skipped on later launches.
     */
    Boolean regToServer = false;
    AsyncTask<Void, Void, Void> mRegisterTask;
       
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		res = getResources();
		utils = new Utils();
		actionBar = getActionBar();
		
		SharedPreferences prefs = getSharedPreferences(
				"mDoctor", Context.MODE_PRIVATE);
		if (prefs != null) {
			patientid = prefs.getString("patientid",
					null);
			userName = prefs.getString("userName",
					null);
			password = prefs.getString("password",
					null);
			regToServer =  prefs.getBoolean("regToServer", false);
			gcmID = prefs.getString("gcmID", null);
			// No stored patient id means no session, and the return stops the rest of setup for an
			// activity that is already finishing.
			if(patientid==null) {
				finish();
				return;
			}
			
		} else {
			finish();
		}
		
		userSpinner = (Spinner) findViewById(R.id.userSpinner);
		btnTakeAppointment =(Button) findViewById(R.id.button1);
		btnPrescriptions =(Button) findViewById(R.id.button2);
		btnAppointmentlist = (Button) findViewById(R.id.btnAppointmentlist);
		btnAddFamily = (Button) findViewById(R.id.btnAddFamily);
		btnTutorial = (Button) findViewById(R.id.btnTutorial);
		btnContact = (Button) findViewById(R.id.btnContact);
		
		
		
		// The broadcast receiver is only registered inside this branch, so onDestroy wraps
		// unregisterReceiver in a try for launches that had no network.
		if (utils.isNetwork(MainActivity.this)) {
			GCMRegistrar.checkDevice(this);
			registerReceiver(mHandleMessageReceiver,
	                new IntentFilter("com.renredex.mdoctor.DISPLAY_MESSAGE"));
			final String regId = GCMRegistrar.getRegistrationId(this);
			
			if (!regToServer) {
				// An empty id means the device has no registration yet, so one is requested;
				// otherwise the existing id is sent to the server.
				if (regId.equals("")) {
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				} else {
					// The thread reports to GCMRegistrationThreadhandler, which sets regToServer
					// only on success, so a failed send is tried again on the next launch.
					new GCMRegistrationThread(userName, password, regId).start();
					
					// Placeholder task; it only clears its own reference when done
					mRegisterTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							mRegisterTask = null;
						}
					};
					mRegisterTask.execute(null, null, null);
				}
			}
			
		}
		
		// Each navigation button starts its screen and finishes this one, so going back from that
		// screen does not return to this instance.
		btnTakeAppointment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.putExtra("cUserName", cUserName);
				startActivity(intent.setClass(MainActivity.this, AppointmentActivity.class));
				overridePendingTransition(R.anim.right_in,
						R.anim.right_out);
				finish();
			}
		});
		
		btnAppointmentlist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("cUserName", cUserName);
				startActivity(intent.setClass(MainActivity.this, AppointmentListPendingActivity.class));
				overridePendingTransition(R.anim.right_in,
						R.anim.right_out);
				finish();
			}
			
			
			
		});
		
		btnPrescriptions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("cUserName", cUserName);
				startActivity(intent.setClass(MainActivity.this, AppointmentListReadyActivity.class));
				overridePendingTransition(R.anim.right_in,
						R.anim.right_out);
				finish();
			}			
			
		});
		
		// Unlike the appointment and prescription buttons, this one passes no cUserName extra.
		btnAddFamily.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				startActivity(intent.setClass(MainActivity.this, AddFamilyActivity.class));
				overridePendingTransition(R.anim.right_in,
						R.anim.right_out);
				finish();
			}
		});
		
		btnTutorial.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				
				ShowTutorial();
				
			}
		});
		
		btnContact.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				startActivity(intent.setClass(MainActivity.this, ContactUsActivity.class));
				overridePendingTransition(R.anim.right_in,
						R.anim.right_out);
				finish();
			}
		});
		
		// The progress dialog stays up until GetUserThreadHandler dismisses it. Without a network,
		// the alert and the login screen are shown but this activity is not finished.
		if (utils.isNetwork(MainActivity.this)) {

			pd = ProgressDialog.show(MainActivity.this, "",
					"Getting user's data...Please Wait");
			new GetUserThread().start();

		}else {
			utils.ShowAlert(MainActivity.this);
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
		}
		
	}
	
	/**
	 * Copies the bundled PDF asset into internal storage and then opens it with a PDF viewer by
	 * file URI. A failed copy is logged and nothing is opened; a missing viewer only shows a
	 * toast.
	 */
	private void ShowTutorial() {
		//Open the asset and get an InputStream
		AssetManager assetManager = getAssets();
        // Only the file name is used: openFileOutput writes into getFilesDir, which is the same
        // path the view Intent builds below.
        File file = new File(this.getFilesDir(), "mDoctor.pdf");
        try (InputStream in = assetManager.open("mDoctor.pdf");
            OutputStream out = openFileOutput(file.getName(), Context.MODE_WORLD_READABLE)) {
            copyFile(in, out);
            out.flush();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            return;
        }
		
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://"+getFilesDir()+"/mDoctor.pdf"), "application/pdf");
        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            utils.toastNow("No PDF viewer found", this);
        }
	}
	
	
	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the count read, so a final
	 * 300-byte chunk writes 300 bytes. The caller's try-with-resources closes both streams.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}
	
	/**
	 * Shows the "message" extra of each DISPLAY_MESSAGE broadcast as a long toast, holding a wake
	 * lock while the toast is posted.
	 */
	private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString("message");
            //Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());
			Toast.makeText(getApplicationContext(), "mDoctor News: " + newMessage, Toast.LENGTH_LONG)
				.show();

			// Releasing wake lock
			WakeLocker.release();
        }
    };
    
    @Override
    protected void onDestroy() {
    	// Cancels the registration task if it is still running; onPostExecute clears the field
    	// once the task finishes.
    	if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
        try {
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
        super.onDestroy();
    }

	
    /**
     * Posts the GCM registration id to the server with the "savegcmid" method. The credentials and
     * id are copied into fields when the thread is built.
     */
    public class GCMRegistrationThread extends Thread {
    	String userName,password,gcmid;
    	
    	public GCMRegistrationThread(String userName,String  password,String registrationId) {
    		this.userName = userName;
    		this.password = password;
    		this.gcmid = registrationId;
    	}
		   public void run() {
		    DefaultHttpClient client = new DefaultHttpClient();
		    Log.i("GCMID : ",gcmid);
		    String requestURL;
		    // This string has a masked password and is used only for the log line below.
		    requestURL = res.getString(R.string.URL)
					+ "{\"method\":\"savegcmid\",\"loginphone\":\""+userName+"\",\"password\":\"****\",\"gcmid\":\""+gcmid+"\",\"usertype\":\"patient\"}";
			Log.i("REQUEST URL : ", requestURL);
			// The request that is sent. JSONObject.quote escapes each value, so a name such as a"b
			// becomes "a\"b" and the JSON stays valid. The whole object is then URL-encoded and
			// appended to the base URL resource.
			HttpGet getReq = new HttpGet(res.getString(R.string.URL)
					+ URLEncoder.encode("{\"method\":\"savegcmid\",\"loginphone\":"+JSONObject.quote(userName)+",\"password\":"+JSONObject.quote(password)+",\"gcmid\":"+JSONObject.quote(gcmid)+",\"usertype\":\"patient\"}"));
		    try {
		     HttpResponse getResponse = client.execute(getReq);
		     
		     if( getResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ){
		    	 String jsonStr = EntityUtils.toString(getResponse.getEntity());
		    	 Log.d("RESPONSE",jsonStr);
		    	 
		    	 // Success is a plain substring test on the body. A body without that exact text,
		    	 // even valid JSON spaced differently, is reported as FAILURE.
		    	 if(jsonStr.contains("\"success\":\"true\"")) {
		    		 GCMRegistrationThreadhandler.sendEmptyMessage(SUCCESS);
		    	 }
		    	 else {
		    		 GCMRegistrationThreadhandler.sendEmptyMessage(FAILURE);
		    	 }
		     } else {
		    	 GCMRegistrationThreadhandler.sendEmptyMessage(FAILURE);
		     }
		    } catch (ClientProtocolException e) {
		    	GCMRegistrationThreadhandler.sendEmptyMessage(FAILURE);
		    	e.printStackTrace();
		    } catch (IOException e) {
		    	GCMRegistrationThreadhandler.sendEmptyMessage(FAILURE);
		    	e.printStackTrace();
		    }
		   }
    }
    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread. Only SUCCESS persists regToServer.
     */
    Handler GCMRegistrationThreadhandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SUCCESS) {
            	Log.i("GCM ID SAVED","GCM Saved On SERVER");
            	SharedPreferences prefs = getSharedPreferences(
    					"mDoctor", Context.MODE_PRIVATE);
            	SharedPreferences.Editor editor = prefs.edit();
            	editor.putBoolean("regToServer",true);
            	editor.commit();
            } else {
            	Log.i("GCM ID SAVED","ERROR to Save GCMID");
            }
        }
    };
    
    /**
     * Fetches the family members with the "getfamilymembers" method. It parses the "familymembers"
     * array into the parallel userNames and userList fields, which the handler reads.
     */
    class GetUserThread extends Thread {

		@Override
		public void run() {
			DefaultHttpClient client = new DefaultHttpClient();

			String requestURL;
			requestURL = res.getString(R.string.URL)
					+ "{\"method\":\"getfamilymembers\",\"loginphone\":\""
					+ userName
					+ "\",\"password\":\"****"
					+ "\",\"usertype\":\"patient\"}";
			Log.i("REQUEST URL : ", requestURL);

			HttpGet getReq = new HttpGet(res.getString(R.string.URL)
					+ URLEncoder.encode("{\"method\":\"getfamilymembers\",\"loginphone\":"
					+ JSONObject.quote(userName)
					+ ",\"password\":"
					+ JSONObject.quote(password)
					+ ",\"usertype\":\"patient\"}"));
			try {
				HttpResponse getResponse = client.execute(getReq);

				if (getResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonStr = EntityUtils.toString(getResponse
							.getEntity());
					Log.d("RESPONSE", jsonStr);

					JSONObject jsonObj = new JSONObject(jsonStr);
					JSONArray jsonArray = jsonObj.getJSONArray("familymembers");
					
					// Fresh lists are built and fully filled before sendEmptyMessage, because the
					// handler reads these fields as soon as the message arrives. An empty array
					// gives an empty spinner.
					userList = new ArrayList<NameId>();
					userNames = new ArrayList<String>();

					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject j = jsonArray.getJSONObject(i);
						
						// getString throws JSONException if any member lacks "name" or
						// "patientid", which turns the whole fetch into FAILURE and logs the user
						// out.
						String name = j.getString("name");
						String id = j.getString("patientid");
						
						NameId nameId = new NameId(name, id);
						
						userNames.add(name);
						userList.add(nameId);
					}
					GetUserThreadHandler.sendEmptyMessage(SUCCESS);
				} else {
					GetUserThreadHandler.sendEmptyMessage(FAILURE);
				}
			} catch (ClientProtocolException e) {
				GetUserThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (IOException e) {
				GetUserThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (JSONException e) {
				GetUserThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			}
		} // run
	}
    
    Handler GetUserThreadHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed on both branches, because the thread sends exactly one
			// message on every path.
			pd.dismiss();
			if (msg.what == SUCCESS) {

				userAdapter = new ArrayAdapter(MainActivity.this,
						android.R.layout.simple_spinner_item, userNames);
				userAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				userSpinner.setAdapter(userAdapter);
				userSpinner.setOnItemSelectedListener(new UserSelectListener());
				
				// Finds the member whose id matches the stored patientid, ignoring case; the last
				// match wins and none leaves 0. For ids [p1, p2, p3] and a stored "P2", the
				// selection is 1.
				int currentUser = 0;
				for(int i = 0; i<userList.size(); i++ ) {
					if (userList.get(i).getId()
							.equalsIgnoreCase(patientid)) {
						currentUser = i;
					}
				}
				// The listener was attached above, so the selection made here is reported to it.
				userSpinner.setSelection(currentUser);
				
				
			} else {
				// On failure the same keys as logout are cleared, including "remember", and the
				// user is sent back to login.
				utils.toastNow("Error to get User Info", getApplicationContext());
				SharedPreferences prefs = getSharedPreferences(
						"mDoctor", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("patientid", null);
				editor.putString("userName", null);
				editor.putString("password", null);
				editor.putBoolean("remember", false);
				editor.commit();
				Intent intent = new Intent();
				startActivity(intent.setClass(MainActivity.this,LoginActivity.class));
				overridePendingTransition(R.anim.left_in,
						R.anim.left_out);
				finish();
			}
		}
	};
	
	/**
	 * Uses position to index userList directly, which relies on the adapter being built from the
	 * parallel userNames list. Only patientid is written back; the login name stays the same.
	 */
	private class UserSelectListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
			patientid = userList.get(position).getId();
			cUserName = (String) parent.getItemAtPosition(position);
			Log.i("Selected Patient ID : ", patientid+"    "+cUserName);
			
			SharedPreferences prefs = getSharedPreferences("mDoctor", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("patientid", patientid);
			editor.commit();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * The profile item passes cUserName like the home buttons; logout clears the same keys as a
	 * failed member load.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_profile:
			Intent i = new Intent();
			i.putExtra("cUserName", cUserName);
			startActivity(i.setClass(MainActivity.this,
					ProfileActivity.class));
			overridePendingTransition(R.anim.up_in,
					R.anim.up_out);
			finish();
			return true;
		case R.id.action_logout:
			SharedPreferences prefs = getSharedPreferences(
					"mDoctor", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("patientid", null);
			editor.putString("userName", null);
			editor.putString("password", null);
			editor.putBoolean("remember", false);
			editor.commit();
			Intent intent = new Intent();
			startActivity(intent.setClass(MainActivity.this,
					LoginActivity.class));
			overridePendingTransition(R.anim.up_in,
					R.anim.up_out);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
