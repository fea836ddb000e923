/*
 * Captures ReporterDatabase's shared database handle when constructed; the field is null if init
 * has not yet succeeded.
 */
package com.fentevio.koojast;

import android.database.sqlite.SQLiteDatabase;

public final class DatabaseAdapter {
	private String tag = "DataBaseAdapter";
	private SQLiteDatabase database = null;

	public DatabaseAdapter() 
	{
		database = ReporterDatabase.database;
	

	}

}
