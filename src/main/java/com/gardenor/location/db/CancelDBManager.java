/*
 * Caches a result string in the cancel table under each pair of json and type, so a later lookup
 * with the same pair can return it. addRecord keeps one row per pair by updating a match or
 * inserting, getResultRecord reads it back, and deleteRecord clears the table. These three hold
 * one ReentrantLock while they touch the database. The instance from getInstance keeps the
 * writable database opened in its constructor until closeDB.
 */
package com.gardenor.location.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.locks.ReentrantLock;

public class CancelDBManager {
	 public static CancelDBManager instance = null;
	 private ReentrantLock mLock = new ReentrantLock();
	 private SQLiteDatabase db;   
	 private DBHelper dbHelper;  
	  
	 public CancelDBManager (Context context) {  
	        //获取一个DBHelper对象  
	        dbHelper = new DBHelper(context);  
	        //得到一个可写入的SQLiteDatabase对象  
	        db = dbHelper.getWritableDatabase();  
	    }  
	  
	    public static CancelDBManager getInstance(Context context) {  
	        if (instance == null) {  
	            // The first Context passed in builds the instance; later calls ignore their
	            // argument and return that same object.
	            instance = new CancelDBManager(context);  
	            return instance;  
	        } else {  
	            return instance;  
	        }  
	    } 
	    
	    
	    /** 
	     * 添加历史记录 
	     *  
	     * @param json 
	     * @param type 
	     * @param result 
	     */  
	    public void addRecord(String json,String type,String result) {  
	    	mLock.lock();
	    	try {
	        if (db != null) { 
	        	// The check and the write that follows both run under the lock, so two callers
	        	// going through this method on the shared instance cannot both see no row and
	        	// insert the same pair twice.
	        	boolean hasRecord = this.hasRecord(json, type);
	        	if(hasRecord){
	        		this.updateRecord(json, type, result);
	        	}else {
	        		String sql = "insert into cancel (json,type,result) values (?,?,?)";  
		            Object[] bindArgs = {json,type,result};  
		            try {  
		                db.execSQL(sql, bindArgs);  
		            } catch (Exception e) {  
		            	e.printStackTrace();
		            }  
				}
	        }  
	    	} finally {
	    		mLock.unlock();
	    	}
	    }
	    /**
	     *判断是否有该记录 
	     *  
	     * @param json 
	     * @param type 
	     */ 
	    public boolean hasRecord(String json,String type) {
	        // Takes no lock itself and relies on its caller; addRecord calls it while holding
	        // mLock.
	        boolean flag = false;  
	        String querySQL = "select  * from cancel where json=? and type=?";   
	        Cursor cursor = db.rawQuery(querySQL,new String[]{json,type});  
	        if (cursor != null && cursor.getCount() > 0) {  
	            flag = true;  
	            cursor.close();
	        }else{
	        	 cursor.close();
	        }  
	        return flag;  
	    }
	    
        /**
	     * 更新服务端返回结果
	     *  
	     * @param json 
	     * @param type 
	     * @param result 
	     */  
	    public void updateRecord(String json,String type,String result) {  
	        String sql = "update cancel set result=? where json=? and type=?";  
	        Object[] bindArgs = {result,json,type};  
	        try {  
	            db.execSQL(sql, bindArgs);  
	        } catch (Exception e) {  
	        	e.printStackTrace();
	        }  
	    }  
	    /**
	     * 获取结果
	     * @param json
	     * @param type
	     * @return
	     */
	    public String getResultRecord(String json,String type) {  
	    	String result = null;
	    	mLock.lock();
	    	try {
	    		 String querySQL = "select * from cancel where json=? and type=?";   
	 	        Cursor cursor = db.rawQuery(querySQL,new String[]{json,type});  
	 	        if (cursor != null && cursor.getCount() > 0) {  
	 	            while (cursor.moveToNext()){
	 	            	// Column 3 is result in the cancel table (_id, json, type, result); if
	 	            	// several rows match, the last one read wins, and null comes back when
	 	            	// none match or the query throws.
	 	            	result = cursor.getString(3);
					}
	 	        }
	 	        cursor.close();
			} catch (Exception e) {
			    e.printStackTrace();
			}
	        mLock.unlock();
	        return result;  
	    }
	    
	/**删除所有数据*/
	    public void deleteRecord(){
	    	mLock.lock();
			if(db!=null){
				try {
					// Removes every row, so the cached results for all pairs are gone.
					db.execSQL("delete from cancel");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	    	mLock.unlock();
		}
	    
	    public void closeDB() {  
	        if ((db != null) && (db.isOpen())) {  
	            db.close();  
	            dbHelper.close();  
	        }  
	    }  
}
