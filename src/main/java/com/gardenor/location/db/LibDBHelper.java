/*
 * Database helper for database.db whose onCreate always creates a download table of url, save
 * path, total size and breakpoint rows, and gives subclasses createTables and deleteTables hooks
 * for their own tables. onUpgrade drops download, calls deleteTables, then onCreate rebuilds
 * download and calls createTables, so every upgrade discards the stored rows. getInstance keeps
 * one static object, created under the class lock.
 */
package com.gardenor.location.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class LibDBHelper extends CommonDB
{
	private static final String DATABASE_NAME = "database.db";
	public static LibDBHelper sDB = null;
	// 添加表请修改此版本号
	private static int DATABASE_VERSION = 4;
	public static final String TB_DOWNLOAD = "download";

	protected LibDBHelper(Application application)
	{
		super(application, DATABASE_NAME, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(Download.newCreateTableString());
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL(Download.newDeleteTableString());
		deleteTables(db);
		onCreate(db);
	}

	protected void createTables(SQLiteDatabase db)
	{
		// 继承类必须实现相应逻辑
	}

	protected void deleteTables(SQLiteDatabase db)
	{

	}

	public synchronized static LibDBHelper getInstance(Application application)
	{
		if (sDB == null)
		{
			sDB = new LibDBHelper(application);
		}
		return sDB;
	} 

	protected void setVersion(int version)
	{
		// The field is static, so the change is shared by all instances; a helper already built
		// got the value current at its construction.
		DATABASE_VERSION = version;
	}

	protected int getVersion()
	{
		return DATABASE_VERSION;
	}

	public static class Download
	{
		public static final String URL = "url";// 下载地址
		public static final String SAVE_PATH = "savePath";// 保存路径
		public static final String TOTAL_SIZE = "totalSize";// 文件总大小
		public static final String BREAKPOINT = "breakpoint";// 下载的大小

		public static String newCreateTableString()
		{
			StringBuffer sb = new StringBuffer(512);
			// Builds create table download (_id integer primary key autoincrement, url varchar,
			// savePath varchar, totalSize long, breakpoint long).
			sb.append("create table ").append(TB_DOWNLOAD).append(" (")
					.append(BaseColumns._ID).append(" ")
					.append("integer primary key autoincrement").append(",")
					.append(URL).append(" ").append("varchar")
					.append(",").append(SAVE_PATH).append(" ")
					.append("varchar").append(",")
					.append(TOTAL_SIZE).append(" ").append("long")
					.append(",").append(BREAKPOINT).append(" ")
					.append("long").append(")");
			return sb.toString();
		}

		public static String newDeleteTableString()
		{
			StringBuffer sb = new StringBuffer(64);
			sb.append("DROP TABLE IF EXISTS ").append(TB_DOWNLOAD);
			return sb.toString();
		}

	}

}
