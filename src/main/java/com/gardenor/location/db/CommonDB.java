package com.gardenor.location.db;

import android.app.Application;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the module's database helpers: one database file of the application, opened by name
 * and version; subclasses create and upgrade the tables.
 */
public abstract class CommonDB extends SQLiteOpenHelper {

	public CommonDB(Application application, String name, int version) {
		super(application, name, null, version);
	}
}
