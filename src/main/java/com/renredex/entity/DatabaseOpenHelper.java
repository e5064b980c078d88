/*
 * Opens or creates the local SQLite database mdoctor.db, which holds one prescriptions table whose
 * column names match the PRES_* constants.
 */
package com.renredex.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper{

	public static final String DB_NAME = "mdoctor.db";
	
	public static final String TABLE_PRESCRIPTIONS = "prescriptions";
	public static final String PRES_ID= "id";
	public static final String PRES_TYPE = "type";
	public static final String PRES_DATE= "date";
	public static final String PRES_IMAGE_NAME = "name";
	
	public static final String PRESCRIPTIONS_TABLE_SQL = "CREATE TABLE IF NOT EXISTS prescriptions (" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			" type TEXT, " +
			" date TEXT, " +
			" name TEXT" +
			");";
	
	public DatabaseOpenHelper(Context context) {
		// Passes a null cursor factory, which selects the default cursor, and schema version 1.
		// SQLiteOpenHelper compares this number with the stored version to choose between onCreate
		// and onUpgrade.
		super(context, DB_NAME, null, 1);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. The id column autoincrements, so
		// inserts can leave it out.
		db.execSQL(PRESCRIPTIONS_TABLE_SQL);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
