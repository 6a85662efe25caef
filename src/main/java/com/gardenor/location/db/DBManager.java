/*
 * Reads and writes the tables defined by DBHelper through one writable database opened in the
 * constructor. Batch savers wrap every insert of a list in one transaction, query methods turn
 * cursor rows into entity objects and close the cursor, and the new_message table holds a state
 * per terminal id that the red dot methods insert, update, read, count and delete. getInstance
 * hands out one shared object.
 */
package com.gardenor.location.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardenor.location.entity.Authpass;
import com.gardenor.location.entity.Authphone;
import com.gardenor.location.entity.CustodyLog;
import com.gardenor.location.entity.SystemLog;
import com.gardenor.location.service.InformationService;

import java.util.ArrayList;

/**
* <p>功能描述:该类用于对本地数据库进行数据管理操作</p>
 */

public class DBManager {
	private SQLiteDatabase db;
	private DBHelper helper;
	private static DBManager dBManager=null;

	
	/**
	 * Only the first Context is used; later calls return the same object whatever they pass.
	 */
	public static DBManager getInstance(Context context) {
		if (dBManager==null) {
			dBManager=new DBManager(context);
		}
		return dBManager;
	}
	public DBManager(Context context) {
		helper=new DBHelper(context);
		db=helper.getWritableDatabase();

	}
	
	/**向数据库添加补传的数据**/
	public void Authpass(ArrayList<Authpass> authpass) {
		// If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
		// the whole list, so a batch is stored entirely or not at all.
		db.beginTransaction();
		try {
			for (Authpass authpasses: authpass) {
				// Values bind by position into _id, userterminalid, imei, ispass, terminalid,
				// date; the null lets AUTOINCREMENT pick _id, and the ispauth field fills the
				// ispass column.
				db.execSQL("INSERT INTO authpasstable VALUES(null,?,?,?,?,?)",
						new Object[] {authpasses.userterminalid,authpasses.imei,authpasses.ispauth,authpasses.terminalid,authpasses.date});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	/**向数据库添加历史绑定记录**/
	public void Authphone(ArrayList<Authphone> authphone) {
		db.beginTransaction();
		try {
			for (Authphone authphones: authphone) {
				db.execSQL("INSERT INTO authphonetable VALUES(null,?,?,?)",
						new Object[] {authphones.imei,authphones.phone,authphones.date});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	
	/** 返回cursor*/

	public Cursor queryTheCursor(String state) {
		// The state text is placed after the table name unchanged, so it must be a full SQL
		// clause; the caller owns the returned cursor and must close it.
		Cursor c = db.rawQuery("SELECT * FROM sport "+ state, null);
		return c;
	}
	
	/**
	 * 返回cursor
	 * @return
	 */
	public Cursor queryTheCursor() {
		Cursor c = db.rawQuery("SELECT * FROM authpasstable",null);
		return c;
	}
	
	/**获取补传的条目**/
	public ArrayList<Authpass> QueryAuthpass() {
		ArrayList<Authpass> authpass = new ArrayList<Authpass>();
		// Reads every authpasstable row; ispass comes back as ispauth, while userterminalid is
		// left unset on the entity.
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			Authpass auth = new Authpass();
			auth.imei = c.getString(c.getColumnIndex("imei"));
			auth.terminalid = c.getString(c.getColumnIndex("terminalid"));
			auth.ispauth = c.getInt(c.getColumnIndex("ispass"));
			auth.date = c.getString(c.getColumnIndex("date"));
			authpass.add(auth);
		}
		c.close();
		return authpass;
	}
	/**获取绑定了的条目**/
	public ArrayList<Authphone> QueryAuthphone() {
		ArrayList<Authphone> authphone = new ArrayList<Authphone>();
		// Only imei and date are copied back; the phone column is not read here.
		Cursor c = db.rawQuery("SELECT * FROM authphonetable",null);
		while (c.moveToNext()) {
			Authphone auth = new Authphone();
			auth.imei = c.getString(c.getColumnIndex("imei"));
			auth.date = c.getString(c.getColumnIndex("date"));
			authphone.add(auth);
		}
		c.close();
		return authphone;
	}
	
	/**
	 * 向数据库的监护人日志表中存储数据
	 * @param custodyLogList 数据列表
	 */
	public void saveCustodyLogToDB(ArrayList<CustodyLog> custodyLogList){
		db.beginTransaction();
		try {
			for(CustodyLog log : custodyLogList){
				// Argument order follows the custody_log columns: content, imei, userterminalid,
				// terminalidname, fencingname, terminalid, time.
				db.execSQL("INSERT INTO custody_log VALUES(null,?,?,?,?,?,?,?)",new Object[]{log.getContent(),log.getImei(),log.getUserterminalid(), log.getTerminalname(),log.getFencingname(),log.getTerminalid(),log.getTime()});
			}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * 从数据库获取监护日志数据
	 * @return 返回监护日志的列表
	 */
	public ArrayList<CustodyLog> getCustodyLogFromDB(boolean ischeck,String terminalid){
		Cursor c = null;
		ArrayList<CustodyLog> custodyLogList = new ArrayList<CustodyLog>();
		// The filter applies only when ischeck is true and terminalid is non-null; otherwise every
		// row returns, so ischeck false with terminal T1 still lists all terminals. Sorting is by
		// the time column as stored text, descending.
		if(ischeck && terminalid != null){
			c = db.query("custody_log", null, "terminalid=?",new String[]{terminalid}, null, null, "time desc");
		}else{
			c = db.query("custody_log", null, null, null, null, null, "time desc");
		}
		while (c.moveToNext()){
			// Only _id, content and time are copied into each CustodyLog.
			CustodyLog bean = new CustodyLog();
			bean.setId(c.getInt(c.getColumnIndex("_id")));
			bean.setContent(c.getString(c.getColumnIndex("content")));
			bean.setTime(c.getString(c.getColumnIndex("time")));
			custodyLogList.add(bean);
		}
		c.close();
		return custodyLogList;
	}
	
	/**
	 * 根据id删除监护日志数据库中对应id的信息
	 * @param id 要删除条目在数据库中的id
	 */
	public void deleteOneCustodyLogFromDb(int id){
		db.delete("custody_log","_id=?", new String[]{String.valueOf(id)});
	}
	
	/**
	 * 删除监护数据库中的所有数据
	 */
	public void deleteAllCustodyLogFromDb(){
		// A null where clause deletes every row in custody_log.
		db.delete("custody_log", null, null);
	}
	
	/**
	 * 向数据库的系统消息日志表中存储数据
	 * @param systemLogList 数据列表
	 */
	public void saveSystemLogToDB(ArrayList<SystemLog> systemLogList){
		db.beginTransaction();
		try {
			for(SystemLog log : systemLogList){
				// The date getter fills the time column, and the nine values follow the system_log
				// order from state to time.
				db.execSQL("INSERT INTO system_log VALUES(null,?,?,?,?,?,?,?,?,?)",new Object[]{
						log.getState(),log.getImei(),log.getIspass(),log.getUserterminalid(),log.getTerminalname(),
						log.getTerminalid(),log.getPhone(),log.getType(),log.getDate() 	
				});
			}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * 从数据库获取系统消息数据
	 * @return 返回系统消息的列表
	 */
	public ArrayList<SystemLog> getSystemLogFromDB(boolean ischeck,String terminalid){
		Cursor c = null;
		ArrayList<SystemLog> systemLogList = new ArrayList<SystemLog>();
		if(ischeck && terminalid != null){
			// Besides the given terminal, rows with an empty terminalid also match, so they appear
			// in every terminal's filtered list.
			c = db.query("system_log", null, "terminalid=? or terminalid=''",new String[]{terminalid}, null, null, "time desc");
		}else{
			c = db.query("system_log", null, null, null, null, null, "time desc");
		}
		while (c.moveToNext()){
			SystemLog bean = new SystemLog();
			bean.setId(c.getInt(c.getColumnIndex("_id")));
			bean.setState(c.getInt(c.getColumnIndex("state")));
			bean.setImei(c.getString(c.getColumnIndex("imei")));
			bean.setIspass(c.getInt(c.getColumnIndex("ispass")));
			bean.setUserterminalid(c.getString(c.getColumnIndex("userterminalid")));
			bean.setTerminalid(c.getString(c.getColumnIndex("terminalid")));
			bean.setTerminalname(c.getString(c.getColumnIndex("terminalidname")));
			bean.setPhone(c.getString(c.getColumnIndex("phone")));
			bean.setType(c.getInt(c.getColumnIndex("type")));
			bean.setDate(c.getString(c.getColumnIndex("time")));
			systemLogList.add(bean);
		}
		c.close();
		return systemLogList;
	}
	
	/**
	 * 根据id删除系统消息数据库中对应id的信息
	 * @param id 要删除条目在数据库中的id
	 */
	public void deleteOneSystemLogFromDb(int id){
		db.delete("system_log","_id=?", new String[]{String.valueOf(id)});
	}
	
	/**
	 * 删除系统消息数据库中的所有数据
	 */
	public void deleteAllSystemLogFromDb(){
		db.delete("system_log", null, null);
	}
	
	/**
	 * 根据id和具体状态值，更新处理完的同意或者拒绝后的消息状态
	 * @param id 更新的那条消息在数据库的id值
	 * @param state 需要更改的状态值
	 */
	public void updateAceeptRejectState(int id,int state){
		ContentValues values = new ContentValues();
		values.put("state",state);
		db.update("system_log", values, "_id=?", new String[]{String.valueOf(id)});
	}
	
	/**
	 * 根据是否有监护消息设置数据库查询显示还是隐藏
	 * @param state 1有，0没有
	 */
	public void insertNewMessageInfo(String terminalid,int state){
		// The lookup and the insert or update share one transaction, keeping one row per
		// terminalid when called through here; calling with T1 and 1 inserts a row, and calling
		// again with T1 and 0 sets that row's state to 0.
		db.beginTransaction();
		try {
			Cursor c = db.query("new_message",null, "terminalid=?", new String[]{terminalid}, null, null, null);
			if(c != null && c.getCount() > 0){
				// This update runs on the same database object, so it joins the open transaction.
				updateTargetNewMessageState(terminalid, state);
			}else{
				db.execSQL("INSERT INTO new_message VALUES(null,?,?)",new Object[]{
						state,terminalid	
				});
			}
			c.close();
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * 根据是否获取最新数据更改其监护红点提示情况
	 */
	public void updateNewMessageState(){
		ContentValues values = new ContentValues();
		values.put("state",0);
		// Only the row keyed by InformationService.ALL_HAVE is reset to 0; rows for single
		// terminals keep their state.
		db.update("new_message", values, "terminalid=?", new String[]{InformationService.ALL_HAVE});
	}
	
	/**
	 * 根据终端编号更新红点提示状态
	 */
	public void updateTargetNewMessageState(String terminalid,int state){
		ContentValues values = new ContentValues();
		values.put("state",state);
		db.update("new_message", values, "terminalid=?", new String[]{terminalid});
	}
	
	/**
	 * 删除数据库中消息是否已读的数据
	 */
	public void deleteNewMessageInfo(String terminalid){
		db.beginTransaction();
		try {
			db.delete("new_message","terminalid=?", new String[]{terminalid});
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 *根据终端编号查询数据库中的红点提示状态
	 * @return 返回红点提示状态值
	 */
	public int getTargetNewMessageState(String terminalid){
		// Stays 0 when the terminal has no row; if several rows match, the last one read is
		// returned.
		int state = 0;
		Cursor c = db.query("new_message", null,"terminalid=?", new String[]{terminalid}, null, null, null);
		while (c.moveToNext()){
			state = c.getInt(c.getColumnIndex("state"));
		}
		c.close();
		return state;
	}
	
	/**
	 * 查询新消息表中的记录条数
	 * @return 新消息表中的记录条数
	 */
	public int getHaveNewMessageCount(){
		Cursor c = db.query("new_message", null, null, null, null, null, null);
		while (c.moveToNext()){}
		// Counts every row whatever its state, so a terminal whose state is 0 still adds one.
		int count = c.getCount();
		c.close();
		return count;
	}
	
	public boolean getHaveNewMessage(){
		return false;
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDB(){
		db.close();
	}
}
