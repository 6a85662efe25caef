/*
 * Exposes the eight push-message tables of one SQLite database through a ContentProvider, choosing
 * the table from the URI path. The static matcher turns each path into a code, and query, insert,
 * bulkInsert, delete and update each switch on that code to act on the matching table through a
 * single database handle opened in onCreate. Inserts into every table except kickuser send one
 * change notification on the root MSG_URI, not on the table's own URI, so observers listen on the
 * root. A URI that matches no path falls through each switch without touching the database.
 */
package com.gardenor.location.push;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MyContentProvider extends ContentProvider {
	/**
	 * Opened once in onCreate from the shared helper; every query, insert, delete and update in
	 * this class goes through this one handle.
	 */
	private SQLiteDatabase db;
	/**
	 * The root URI has no table segment, so it matches none of the codes below; in this class it
	 * is only the target of change notifications.
	 */
	public static final Uri MSG_URI = Uri
			.parse("content://com.gardenor.location.push/");
	public static final Uri AUTHPASS_URI = Uri
			.parse("content://com.gardenor.location.push/authpass");
	public static final Uri AUTHPHONE_URI = Uri
			.parse("content://com.gardenor.location.push/authphone");
	public static final Uri OWNERCHANGE_URI = Uri
			.parse("content://com.gardenor.location.push/ownerchange");
	public static final Uri KICKUSER_URI = Uri
			.parse("content://com.gardenor.location.push/kickuser");
	public static final Uri ISCHAGER_URI = Uri
			.parse("content://com.gardenor.location.push/ischager");
	public static final Uri ISLOWBAT_URI = Uri
			.parse("content://com.gardenor.location.push/islowbat");
	public static final Uri PUSHFENCING_URI = Uri
			.parse("content://com.gardenor.location.push/pushfencing");
	public static final Uri SOSMSG_URI = Uri
			.parse("content://com.gardenor.location.push/sosmsg");
	/**
	 * Each code is written again as a case in all five data methods, so a new table needs an
	 * addURI line here plus a case in each switch; kickuser takes code 8 even though it is
	 * registered fourth.
	 */
	private static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Only the exact single-segment paths match; a URI with a row id appended, such as
		// .../authpass/5, gets NO_MATCH because no "#" pattern is registered.
		matcher.addURI("com.gardenor.location.push", "authpass", 1);
		matcher.addURI("com.gardenor.location.push", "authphone", 2);
		matcher.addURI("com.gardenor.location.push", "ownerchange", 3);
		matcher.addURI("com.gardenor.location.push", "kickuser", 8);

		matcher.addURI("com.gardenor.location.push", "ischager", 4);
		matcher.addURI("com.gardenor.location.push", "islowbat", 5);
		matcher.addURI("com.gardenor.location.push", "pushfencing", 6);
		matcher.addURI("com.gardenor.location.push", "sosmsg", 7);
	}

	@Override
	public boolean onCreate() {
		// The first getWritableDatabase call makes the helper create or upgrade the schema, so all
		// eight tables exist before any other provider method runs.
		db = MySqlitOpenHelper.getInstance(getContext()).getWritableDatabase();
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Stays null for an unmatched URI, so callers must check the result for null.
		Cursor cursor = null;
		int code = matcher.match(uri);
		// groupBy and having are always null here; projection, selection, arguments and sort order
		// go straight to SQLite.
		switch (code) {
		case 1:
			cursor = db.query("authpass", projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case 2:
			cursor = db.query("authphone", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case 3:
			cursor = db.query("ownerchange", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;

		case 4:
			cursor = db.query("ischager", projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case 5:
			cursor = db.query("islowbat", projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case 6:
			cursor = db.query("pushfencing", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case 7:
			cursor = db.query("sosmsg", projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case 8:
			cursor = db.query("kickuser", projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		default:
			break;
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId;
		int code = matcher.match(uri);
		switch (code) {
		case 1:
			rowId = db.insert("authpass", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 2:
			rowId = db.insert("authphone", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 3:
			rowId = db.insert("ownerchange", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		// kickuser rows are stored without notifying MSG_URI observers, unlike every other table.
		case 8:
			rowId = db.insert("kickuser", "", values);
			break;
		case 4:
			rowId = db.insert("ischager", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 5:
			rowId = db.insert("islowbat", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 6:
			rowId = db.insert("pushfencing", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 7:
			rowId = db.insert("sosmsg", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		default:
			break;
		}
		// The URI passed in is returned as it came; the row id from db.insert is not added to it.
		return uri;
	}

	/**
	 * Observers are notified once the batch has been committed.
	 */
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = 0;
		int code = matcher.match(uri);
		// This first pass only picks the table and whether to notify; the single transaction loop
		// below then serves every table.
		String table = null;
		boolean notifyObservers = false;
		switch (code) {
		case 1:
			table = "authpass";
			notifyObservers = true;
			break;
		case 2:
			table = "authphone";
			notifyObservers = true;
			break;
		case 3:
			table = "ownerchange";
			notifyObservers = true;
			break;
		case 4:
			table = "ischager";
			notifyObservers = true;
			break;
		case 5:
			table = "islowbat";
			notifyObservers = true;
			break;
		case 6:
			table = "pushfencing";
			notifyObservers = true;
			break;
		case 8:
			table = "kickuser";
			break;
		case 7:
			table = "sosmsg";
			notifyObservers = true;
			break;
		default:
			break;
		}
		// An unmatched URI leaves table null and returns 0 without opening a transaction.
		if (table != null) {
			db.beginTransaction();
			try {
				// A null array throws at values.length inside the try, and the finally block still
				// ends the transaction.
				int size = values.length;
				long rowId;
				for (int i = 0; i < size; i++) {
					rowId = db.insert(table, "", values[i]);
					// db.insert reports failure as -1. Returning here skips
					// setTransactionSuccessful, so endTransaction rolls back the rows already
					// added and the caller gets 0. Example: three values where the second fails
					// returns 0 and keeps no rows.
					if (rowId < 0) {
						return count;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// Reached only after every row went in, so count equals the array length; an empty
			// array gives 0 and skips the notification.
			count = values.length;
			if (notifyObservers && count > 0) {
				getContext().getContentResolver().notifyChange(MSG_URI, null);
			}
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = matcher.match(uri);
		switch (code) {
		case 1:
			db.delete("authpass", selection, selectionArgs);
			break;
		case 2:
			db.delete("authphone", selection, selectionArgs);
			break;
		case 3:
			db.delete("ownerchange", selection, selectionArgs);
			break;

		case 4:
			db.delete("ischager", selection, selectionArgs);
			break;
		case 5:
			db.delete("islowbat", selection, selectionArgs);
			break;
		case 6:
			db.delete("pushfencing", selection, selectionArgs);
			break;
		case 7:
			db.delete("sosmsg", selection, selectionArgs);
			break;
		case 8:
			db.delete("kickuser", selection, selectionArgs);
			break;
		default:
			break;
		}
		// Callers get 0 for every URI whatever db.delete removed, and no change notification is
		// sent, so screens watching MSG_URI refresh only on inserts.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int code = matcher.match(uri);
		switch (code) {
		case 1:
			db.update("authpass", values, selection, selectionArgs);
			break;
		case 2:
			db.update("authphone", values, selection, selectionArgs);
			break;
		case 3:
			db.update("ownerchange", values, selection, selectionArgs);
			break;

		case 4:
			db.update("ischager", values, selection, selectionArgs);
			break;
		case 5:
			db.update("islowbat", values, selection, selectionArgs);
			break;
		case 6:
			db.update("pushfencing", values, selection, selectionArgs);
			break;
		case 7:
			db.update("sosmsg", values, selection, selectionArgs);
			break;
		case 8:
			db.update("kickuser", values, selection, selectionArgs);
			break;
		default:
			break;
		}
		// As with delete, the row count from db.update is not passed back and observers are not
		// notified.
		return 0;
	}

}
