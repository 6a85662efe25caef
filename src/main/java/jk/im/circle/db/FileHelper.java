/*
 * Saves and reads file attachment rows in DhDB, scoped to the current client id from
 * MyApplication. updateFile inserts a file only when no row with the same fileId exists for that
 * client, and it copies only the non-empty postId, url and fileName. getFile lists the files of
 * one post for that client and returns null if the query throws.
 */
package jk.im.circle.db;

import com.gardenor.ptacjyp.MyApplication;

import java.util.List;

import jk.im.circle.entity.FileEntity;

import net.duohuo.dhroid.db.DhDB;

public class FileHelper {
	public static void updateFile(DhDB mDhDB,FileEntity i){
		FileEntity file = mDhDB.queryFrist(FileEntity.class, ":fileId = ? and :currentClientId = ? ", i.fileId,MyApplication.getInstance().mAnClientId);
		if (file == null) {
            	FileEntity newFile = new FileEntity();
            	if(i.fileId!=null){
            		newFile.fileId = i.fileId;
            	}
            	// The client id is always set, so getFile can find the row by post and client.
            	newFile.currentClientId = MyApplication.getInstance().mAnClientId;
            	if(i.postId != null && !"".equals(i.postId)){
            		newFile.postId = i.postId;
            	}
            	if(i.url != null && !"".equals(i.url)){
            		newFile.url = i.url;
            	}
            	if(i.fileName !=null && !"".equals(i.fileName)){
            		newFile.fileName = i.fileName;
            	}
            	mDhDB.save(newFile);
		}
	}
	/**
	 * 根据post_id和clientid查询文件、
	 * @param mDhDB
	 * @param post_id
	 * @return
	 */
	public static List<FileEntity> getFile(DhDB mDhDB,String post_id){
		List<FileEntity> file = null;
        try {
        	file = mDhDB.queryList(FileEntity.class, ":postId = ? and :currentClientId = ? ",post_id,MyApplication.getInstance().mAnClientId);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return file;
	}
}
