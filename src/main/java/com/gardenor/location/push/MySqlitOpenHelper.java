/*
 * Owns the push.db SQLite file at schema version 3 and hands out one shared helper per process.
 * onCreate builds eight tables, each starting with an autoincrement _id plus userid, terminalid
 * and isread columns, then its own fields. onUpgrade only adds kickuser, so a database made at an
 * earlier version gains that table and keeps its other tables as they were.
 */
package com.gardenor.location.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqlitOpenHelper extends SQLiteOpenHelper {
	/**
	 * Created on the first getInstance call; the context from that call is the one kept, and later
	 * calls ignore their argument.
	 */
	private static MySqlitOpenHelper helper;

	public static MySqlitOpenHelper getInstance(Context context) {
		if (helper == null) {
			helper = new MySqlitOpenHelper(context);
		}
		return helper;
	}

	private MySqlitOpenHelper(Context context) {
		// SQLiteOpenHelper compares 3 with the version stored in the file: a new file runs
		// onCreate, and a lower stored version runs onUpgrade.
		super(context, "push.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE authpass( _id integer primary key autoincrement,"
				+ "userid text,terminalid text,isread integer,"
				+ " ispass integer,imei text "
				+ ",time text,date text)");
		db.execSQL("CREATE TABLE authphone( _id integer primary key autoincrement,"
				+ "userid text,terminalid text,isread integer,"
				+ " isauth integer,imei text ,time text,logid text,phone text,"
				+ "date text)");
		db.execSQL("CREATE TABLE ownerchange( _id integer primary key autoincrement,"
				+ "userid text,terminalid text,isread integer,"
				+ "imei text ,time text,date text)");
		db.execSQL("CREATE TABLE kickuser( _id integer primary key autoincrement,"
				+ "userid text,terminalid text,isread integer,"
				+ "imei text ,time text,date text)");
		db.execSQL("CREATE TABLE ischager( _id integer primary key autoincrement,"
				+ "userid text,terminalid text,isread integer,"
				+ "userterminalname text,ischager integer ,time text,date text)");
		db.execSQL("CREATE TABLE islowbat( _id integer primary key autoincrement,"
				+ "userid text,terminalid text,isread integer,"
				+ "userterminalname text,islowbat integer ,time text,date text)");
		// origilng and origilat hold integer coordinates; the detail screen divides them by
		// 1,000,000 to get degrees.
		db.execSQL("CREATE TABLE pushfencing( _id integer primary key autoincrement,"
				+ "userid text,terminalid text,isread integer,origilng integer,origilat integer,  userterminalname text,"
				+ "notice integer ,time text,pushdesc text,fencingid text,fencingname text,date text)");
		db.execSQL("CREATE TABLE sosmsg( _id integer primary key autoincrement,"
				+ "userid text,terminalid text,isread integer,"
				+ "userterminalname text,origilng integer ,origilat integer,pushdesc text ,time text,date text)");
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: a database stored at version 2 gets kickuser created here and nothing else
		// changed; a database already at 3 never reaches onUpgrade.
		if(oldVersion<3){
			db.execSQL("CREATE TABLE kickuser( _id integer primary key autoincrement,"
					+ "userid text,terminalid text,isread integer,"
					+ "imei text ,time text,date text)");
		}
		
	}

}
