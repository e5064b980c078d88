/*
 * Lists prescriptions saved in the local database. Rows show each record's type and date, and
 * tapping a row opens the image file named by that record. The list is read once in onCreate, and
 * the back button leads to the login screen.
 */
package com.renredex.mdoctor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renredex.entity.Appointments;
import com.renredex.entity.DatabaseAdapter;
import com.renredex.entity.SavedPrescriptions;

import java.util.ArrayList;

public class SavedPrescriptionsActivity extends Activity {

	private Resources res;
	private Utils utils;

	String patientid;
	String userName;
	String password;
	String appointmentid = "2";
	String cUserName;
	ListView lvAppointmentList;

	ActionBar actionBar;

	ArrayList<SavedPrescriptions> savedPrescriptions;

	private ProgressDialog pd;

	private ArrayList<Appointments> appointmentList;

	private static final String FILE_TYPE = "image/*";

	private String SCAN_PATH;

	private MediaScannerConnection conn;

	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;

	private CustomAdapter appointmentListAdapter;
	
	DatabaseAdapter dbAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointmentlist);
		res = getResources();
		utils = new Utils();
		dbAdapter = new DatabaseAdapter(this);

		// The title uses the member name passed by the caller and falls back to a generic title
		// when there is none.
		cUserName = getIntent().getStringExtra("cUserName");
		actionBar = getActionBar();
		if (cUserName != null) {
			actionBar.setTitle(cUserName + "'s Prescriptions");
		} else {
			actionBar.setTitle("Saved Prescriptions");
		}

		// The database is open only for this read; the list is kept in memory, so later database
		// changes are not shown until the activity is recreated.
		dbAdapter.open();
		savedPrescriptions = dbAdapter.getPrescriptions();
		dbAdapter.close();
		
		lvAppointmentList = (ListView) findViewById(R.id.lvAppointmentList);

		// The adapter and the click handler share savedPrescriptions, so a clicked position
		// indexes the same record that the row displays.
		appointmentListAdapter = new CustomAdapter(
				this, R.layout.appointmentlist_row, R.id.tvId,
				savedPrescriptions);

		lvAppointmentList.setAdapter(appointmentListAdapter);
		lvAppointmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				SCAN_PATH = Environment.getExternalStorageDirectory()
						.toString() + "/mDoctor Prescriptions/" + savedPrescriptions.get(position).getName();
				Log.i("SCAN PATH", "Scan Path " + SCAN_PATH);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + SCAN_PATH), FILE_TYPE);
				startActivity(intent);

			}

		});

	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the login screen is started and this activity finished,
		// so back always leads to login.
		super.onBackPressed();
		Intent intent = new Intent();
		startActivity(intent.setClass(SavedPrescriptionsActivity.this, LoginActivity.class));
		overridePendingTransition(R.anim.left_in,
				R.anim.left_out);
		finish();
	}
	
	/**
	 * Keeps its own reference to the list it was built with, and getView reads rows from that
	 * reference.
	 */
	class CustomAdapter extends ArrayAdapter<SavedPrescriptions> {

		Context context;
		ArrayList<SavedPrescriptions> lists;

		public CustomAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<SavedPrescriptions> objects) {
			super(context, resource, textViewResourceId, objects);
			lists = objects;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused and only a null convertView is inflated; both texts are set
			// on every call, so a reused row shows the current record.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.appointmentlist_row_prescription, parent, false);
			}
			TextView tvAppType = (TextView) v.findViewById(R.id.tvAppType);
			TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
			SavedPrescriptions app = lists.get(position);
			
			tvAppType.setText(app.getType());
			tvDate.setText(app.getDate());
			return v;
		}
	}

}
