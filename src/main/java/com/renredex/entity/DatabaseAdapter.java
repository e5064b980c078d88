/*
 * Wraps one SQLite table of saved prescriptions. The constructor only builds the open helper, and
 * db stays null until open() runs, so open() must come before any query or insert; close() shuts
 * the helper. Rows go in through updatePrescriptions and come back either as SavedPrescriptions
 * objects or as a yes/no lookup by image name.
 */
package com.renredex.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and records the prescriptions saved on this device.
 */
public class DatabaseAdapter {

	private DatabaseOpenHelper helper;
	private SQLiteDatabase db;

	public DatabaseAdapter(Context context) {
		helper = new DatabaseOpenHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * Reads type, date and image name in that order, so column indexes 0, 1 and 2 match the
	 * SavedPrescriptions constructor. Rows are sorted by the id column, and an empty table gives
	 * an empty list.
	 */
	public ArrayList<SavedPrescriptions> getPrescriptions() {
		ArrayList<SavedPrescriptions> list = new ArrayList<SavedPrescriptions>();
		Cursor c = db.query(DatabaseOpenHelper.TABLE_PRESCRIPTIONS, new String[] {
				DatabaseOpenHelper.PRES_TYPE, DatabaseOpenHelper.PRES_DATE,
				DatabaseOpenHelper.PRES_IMAGE_NAME }, null, null, null, null,
				DatabaseOpenHelper.PRES_ID);
		while (c.moveToNext()) {
			list.add(new SavedPrescriptions(c.getString(0), c.getString(1), c.getString(2)));
		}
		c.close();
		return list;
	}

	public boolean hasPrescriptions(String name) {
		Cursor c = db.query(DatabaseOpenHelper.TABLE_PRESCRIPTIONS, null,
				DatabaseOpenHelper.PRES_IMAGE_NAME + " = ?", new String[] { name },
				null, null, null);
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}

	public void updatePrescriptions(String type, String date, String name) {
		ContentValues values = new ContentValues();
		values.put(DatabaseOpenHelper.PRES_TYPE, type);
		values.put(DatabaseOpenHelper.PRES_DATE, date);
		values.put(DatabaseOpenHelper.PRES_IMAGE_NAME, name);
		db.insert(DatabaseOpenHelper.TABLE_PRESCRIPTIONS, null, values);
	}
}
