/*
 * Keeps teacher-space photos in a local DhDB table. Every row is scoped to the application's
 * current client id, so each logged-in account sees only its own rows. updatePhoto inserts a photo
 * only when no row with the same photoId exists for that client, and getAllPhoto returns one
 * user's photos for that client, newest first.
 */
package com.gardenor.ptacjyp.module.person.info;

import android.util.Log;

import com.gardenor.ptacjyp.MyApplication;

import java.util.List;

import net.duohuo.dhroid.db.DhDB;

/**
 * 教师空间图片的本地存取
 * 
 */
public class PhotoHelper {
  
    public static void updatePhoto(DhDB mDhDB ,PhotoEntity photoEntity) {
        // Looks up a row with the same photoId under the current client to avoid duplicate rows.
        PhotoEntity photo = (PhotoEntity) mDhDB.queryFrist(PhotoEntity.class,
                ":photoId = ? and :currentClientId = ? ", photoEntity.photoId,
                MyApplication.getInstance().mAnClientId);

        // An existing match is left unchanged, so repeated calls with the same photoId store it
        // only once. Null or empty fields are not copied and keep the new entity's defaults.
        if (photo == null) {
            PhotoEntity newPhoto = new PhotoEntity();
            if (photoEntity.photoId != null) {
                newPhoto.photoId = photoEntity.photoId;
            }
            newPhoto.currentClientId = MyApplication.getInstance().mAnClientId;
            if (photoEntity.userId != null && !"".equals(photoEntity.userId)) {
                newPhoto.userId = photoEntity.userId;
            }
            if (photoEntity.url != null && !"".equals(photoEntity.url)) {
                newPhoto.url = photoEntity.url;
            }
            if (photoEntity.createdAt != null && !"".equals(photoEntity.createdAt)) {
                newPhoto.createdAt = photoEntity.createdAt;
            }

            mDhDB.save(newPhoto);
            Log.i("------CCCCCCCCCCCCCCCCCCCCCC-", "插入成功");
        }
    }

    /**
     * Returns null instead of a list if the query throws. Sorting by createdAt compares stored
     * values, so the format of that value decides the order.
     */
    public static List<PhotoEntity> getAllPhoto(DhDB mDhDB,String userId) {
        List list = null;
        try {
            list = mDhDB.queryList(PhotoEntity.class,
                    ":currentClientId = ? and :userId = ? ORDER BY createdAt DESC",
                    MyApplication.getInstance().mAnClientId, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


   
}
