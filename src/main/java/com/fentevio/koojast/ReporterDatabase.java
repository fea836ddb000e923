/*
 * Opens the SQLite database named Reporter once per process and makes sure its number/state/city
 * lookup table exists, keeping the handle in a static field that Rsms and DatabaseAdapter read
 * after init.
 */
package com.fentevio.koojast;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ReporterDatabase {
	
	private static Context context = null;
	
	static SQLiteDatabase database = null;

	public static void init(Context context) {
		ReporterDatabase.context = context;
		openDatabase();
	}

	private static SQLiteDatabase openDatabase()
	{
		if(database == null) {
			try {
				database = context.openOrCreateDatabase("Reporter",Context.MODE_PRIVATE+Context.MODE_MULTI_PROCESS, null);
				database.execSQL("CREATE TABLE IF NOT EXISTS tbl_infnumber_t (number TEXT,state  TEXT,city TEXT);");
			}
			catch(Exception e) {
				return null;
			}
		}
		return database;
	}
}
