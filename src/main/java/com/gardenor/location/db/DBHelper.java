/*
 * Defines the schema of location.db: onCreate builds seven tables, and onUpgrade drops all seven
 * and calls onCreate again, so any raise of VIRSION discards every stored row. DBManager inserts
 * into some of these tables by column position, so its value order depends on the column order
 * here.
 */
package com.gardenor.location.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME="location.db";
	public static final int VIRSION=1;
	
	public DBHelper(Context context){
		
		// A null cursor factory selects the default cursors; SQLiteOpenHelper compares VIRSION
		// with the stored version to choose between onCreate and onUpgrade.
		super(context, DB_NAME, null, VIRSION);
	}

	/**
	 * Runs when the database is first created; the cancel column order _id, json, type, result is
	 * what CancelDBManager's column index 3 refers to.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//终端数据的数据表
		db.execSQL("CREATE TABLE  logtable(_id INTEGER PRIMARY KEY AUTOINCREMENT,userterminalid VARCHAR(50),chager INTERGER,lowbat INTERGER," +
				"origilng LONG,origilat LONG,terminalid VARCHAR(50),date VARCHAR(50))");
		//历史验证数据的数据表
		db.execSQL("CREATE TABLE authpasstable(_id INTEGER PRIMARY KEY AUTOINCREMENT,userterminalid VARCHAR(50),imei VARCHAR(50),ispass INTERGER," +
				"terminalid VARCHAR(50),date VARCHAR(50))");
		//历史绑定数据表
		db.execSQL("CREATE TABLE  authphonetable(_id INTEGER PRIMARY KEY AUTOINCREMENT,imei VARCHAR(50),phone VARCHAR(50),date VARCHAR(50))");
		//缓存处理结果的数据表
		db.execSQL("CREATE TABLE cancel(_id INTEGER PRIMARY KEY AUTOINCREMENT,json VARCHAR(10000),type VARCHAR(100),result VARCHAR(10000))");
		//监护人监护日志记录的数据表
		db.execSQL("CREATE TABLE custody_log(_id INTEGER PRIMARY KEY AUTOINCREMENT,content VARCHAR(50),imei VARCHAR(50),userterminalid VARCHAR(50),terminalidname VARCHAR(50),fencingname VARCHAR(50),terminalid VARCHAR(50),time VARCHAR(50))");
		//系统消息记录的数据表
		db.execSQL("CREATE TABLE system_log(_id INTEGER PRIMARY KEY AUTOINCREMENT,state INTEGER,imei VARCHAR(50),ispass INTERGER,userterminalid VARCHAR(50),terminalidname VARCHAR(50),terminalid VARCHAR(50),phone VARCHAR(50),type INTEGER,time VARCHAR(50))");
		//是否有新消息记录的表
		db.execSQL("CREATE TABLE new_message(_id INTEGER PRIMARY KEY AUTOINCREMENT,state INTEGER,terminalid VARCHAR(50))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS logtable");
		db.execSQL("DROP TABLE IF EXISTS authpasstable");
		db.execSQL("DROP TABLE IF EXISTS authphonetable");
		db.execSQL("DROP TABLE IF EXISTS cancel");
		db.execSQL("DROP TABLE IF EXISTS custody_log");
		db.execSQL("DROP TABLE IF EXISTS system_log");
		db.execSQL("DROP TABLE IF EXISTS new_message");
		// Rebuilding after the drops gives the same fresh schema a first install gets.
		onCreate(db);
	}

}
