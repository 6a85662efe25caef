/*
 * Saves and reads image rows in DhDB, each tied to the current client id from MyApplication.
 * updateImage inserts an image only when no row with that photoId exists for the client, copying
 * only non-empty fields and logging after the save. The readers find one image by photoId, all
 * images of a post, or a user's images newest first. Each reader catches any exception and returns
 * null instead.
 */
package jk.im.circle.db;

import android.util.Log;

import com.gardenor.ptacjyp.MyApplication;

import java.util.List;

import jk.im.circle.entity.ImageEntity;

import net.duohuo.dhroid.db.DhDB;

public class ImageHelper {
	public static void updateImage(DhDB mDhDB,ImageEntity i){
		// This lookup is not wrapped in try/catch, so a query failure reaches the caller and
		// nothing is saved.
		ImageEntity image = mDhDB.queryFrist(ImageEntity.class, ":photoId = ? and :currentClientId = ? ", i.photoId,MyApplication.getInstance().mAnClientId);
		if (image == null) {
            	ImageEntity newImage = new ImageEntity();
            	if(i.photoId!=null){
            		newImage.photoId = i.photoId;
            	}
            	newImage.currentClientId = MyApplication.getInstance().mAnClientId;
            	if(i.userId != null && !"".equals(i.userId)){
            		newImage.userId = i.userId;
            	}
            	if(i.postId != null && !"".equals(i.postId)){
            		newImage.postId = i.postId;
            	}
            	if(i.url != null && !"".equals(i.url)){
            		newImage.url = i.url;
            	}
            	if(i.smallUrl != null && !"".equals(i.smallUrl)){
            		newImage.smallUrl = i.smallUrl;
            	}
            	if(i.smallLocalUrl != null && !"".equals(i.smallLocalUrl)){
            		newImage.smallLocalUrl = i.smallLocalUrl;
            	}
            	if(i.localUrl != null && !"".equals(i.localUrl)){
            		newImage.localUrl = i.localUrl;
            	}
            	if(i.createdAt!=null&&!"".equals(i.createdAt)){
            		newImage.createdAt = i.createdAt;
            	}
            	mDhDB.save(newImage);
            	// The log runs only on the insert path; a photo that is already present returns
            	// silently.
            	Log.i("------CCCCCCCCCCCCCCCCCCCCCC-", "插入成功");
		}
	}
	
	/**
	 * 根据PhotoID查询图片
	 * @param mDhDB
	 * @param PhotoID
	 * @return
	 */
	public static ImageEntity getImageByPhotoId(DhDB mDhDB,String PhotoID){
		ImageEntity image = null;
        try {
        	// If several rows share this photoId for the client, only the first row returned is
        	// used.
        	image = mDhDB.queryFrist(ImageEntity.class, ":currentClientId = ? and :photoId = ? " , MyApplication.getInstance().mAnClientId,PhotoID);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return image;
	}
	/**
	 * 根据post_id和clientid查询图片
	 * @param mDhDB
	 * @param post_id
	 * @return
	 */
	public static List<ImageEntity> getAllImages(DhDB mDhDB,String post_id){
		List<ImageEntity> images = null;
        try {
        	images = mDhDB.queryList(ImageEntity.class, ":currentClientId = ? and :postId = ? " , MyApplication.getInstance().mAnClientId,post_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return images;
	}
	/**
	 * 查询用户的所有图片，按照创建时间降序排序
	 */
	public static List<ImageEntity> getAllImage(DhDB mDhDB,String userId){
		List<ImageEntity> images = null;
        try {
        	// The concatenation needs the trailing space before ORDER BY; without it the clause
        	// would run into the last parameter marker.
        	images = mDhDB.queryList(ImageEntity.class, ":currentClientId = ? and :userId = ? " +
        			"ORDER BY createdAt DESC" , MyApplication.getInstance().mAnClientId,userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return images;
	}
}
