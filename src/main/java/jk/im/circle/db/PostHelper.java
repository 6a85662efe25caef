/*
 * Saves and reads post rows in DhDB for the client id held by MyApplication, with full lists,
 * offset paging and time-based paging. updatePost inserts a post only when no row with the same
 * postID exists for the current client. Most readers filter on currentClientId and sort on time,
 * while getLatestPost matches the clientID field against a caller-supplied id.
 * getLatestPostByTime(mDhDB, time) and getPostsByTime return only posts strictly before a given
 * time, newest first. Every reader catches exceptions and returns null.
 */
package jk.im.circle.db;

import android.text.TextUtils;

import com.gardenor.ptacjyp.MyApplication;

import java.util.List;

import jk.im.circle.entity.PostEntity;

import net.duohuo.dhroid.db.DhDB;

public class PostHelper {

	private static final String TAG = "PostHelper";
	
	//帖子不存在时保存到数据库
	public static void updatePost(DhDB mDhDB,PostEntity p){
		// The lookup runs outside any try/catch, so a query error reaches the caller. A match for
		// this postID and client means nothing is written.
		PostEntity postEntity = mDhDB.queryFrist(PostEntity.class, ":postID = ? and :currentClientId = ?", p.postID,MyApplication.getInstance().mAnClientId);
		if (postEntity == null) {
            //	创建新的PostEntity实例来保存到数据库中
		PostEntity newPost = new PostEntity();
		if(p.postID!=null){
			newPost.postID = p.postID;
		}
		// clientID is copied as it stands, even when null or empty; the later check copies it
		// again only when it is non-empty.
		newPost.clientID = p.clientID;
		// currentClientId comes from the application rather than from p, so the stored row belongs
		// to the current client whatever p.currentClientId holds.
		newPost.currentClientId = MyApplication.getInstance().mAnClientId;
		if(p.content != null && !"".equals(p.content)){
			newPost.content = p.content;
		}
		if(p.wallID != null && !"".equals(p.wallID)){
			newPost.wallID = p.wallID;
		}
		if(p.clientID != null && !"".equals(p.clientID)){
			newPost.clientID = p.clientID; 
		}
		if(p.userID != null && !"".equals(p.userID)){
			newPost.userID = p.userID;
		}
		if(p.commentCount != null && !"".equals(p.commentCount)){
			newPost.commentCount = p.commentCount;
		}
		if(p.time != null && !"".equals(p.time)){
			newPost.time = p.time;
		}
		if (p.userName != null && !"".equals(p.userName)) {
			newPost.userName = p.userName;
		}
		if (p.userIcon != null && !"".equals(p.userIcon)) {
			newPost.userIcon = p.userIcon;
		}
		if(p.currentClientId != null && !"".equals(p.currentClientId)){
			newPost.currentClientId = MyApplication.getInstance().mAnClientId;
		}
		if(!TextUtils.isEmpty(p.imageCount +"")){
			newPost.imageCount = p.imageCount;
		}
		if(p.fileId != null && !"".equals(p.fileId)){
			newPost.fileId = p.fileId;
		}
		if(p.filename != null && !"".equals(p.filename)){
			newPost.filename = p.filename;
		}
		if(p.url != null && !"".equals(p.url)){
			newPost.url = p.url;
		}
		mDhDB.save(newPost);
        }
	}
	/**
	 * 根据clientid获取帖子
	 * @param mDhDB
	 * @return 列表
	 */
	public static List<PostEntity> getAllPosts(DhDB mDhDB){
		List<PostEntity> posts = null;
        try {
        	posts = mDhDB.queryList(PostEntity.class, ":currentClientId = ? ORDER BY time DESC",MyApplication.getInstance().mAnClientId);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return posts;
	}
	/**
	 * 根据limit和offset获取帖子
	 * @param mDhDB
	 * @return
	 */
	public static List<PostEntity> getAllPosts(DhDB mDhDB,int limit,int offset){
		List<PostEntity> posts = null;
        try {
        	// Example: limit 20 with offset 0 gives the 20 newest posts, and offset 20 gives the
        	// next 20.
        	posts = mDhDB.queryList(PostEntity.class, ":currentClientId = ? ORDER BY time DESC limit ? offset ?",MyApplication.getInstance().mAnClientId,limit,offset);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return posts;
	}
	
	
	/**
	 * 获取最新的帖子
	 * @param mDhDB
	 * @param anclientid
	 * @return
	 */
	public static PostEntity getLatestPost(String anclientid,DhDB mDhDB){
		PostEntity post = null;
        try {
        	// This filters on clientID rather than currentClientId, so the result is the newest
        	// post whose clientID equals anclientid, whichever current client stored it.
        	post = mDhDB.queryFrist(PostEntity.class, ":clientID = ? ORDER BY time DESC limit 1",anclientid);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return post;
	}
	/**
	 * 获取时间最早的Post
	 * @param mDhDB
	 * @return
	 */
	public static PostEntity getEarliestPostByTime(DhDB mDhDB){
		PostEntity post = null;
        try {
        	// Ascending time order with limit 1 yields the oldest stored post for the current
        	// client.
        	post = mDhDB.queryFrist(PostEntity.class, ":currentClientId = ? ORDER BY time ASC limit 1",MyApplication.getInstance().mAnClientId);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return post;
	}
	/**
	 * 获取时间最新的Post
	 * @param mDhDB
	 * @return
	 */
	public static PostEntity getLatestPostByTime(DhDB mDhDB){
		PostEntity post = null;
        try {
        	post = mDhDB.queryFrist(PostEntity.class, ":currentClientId = ? ORDER BY time DESC limit 1",MyApplication.getInstance().mAnClientId);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return post;
	}
	/**
	 * 获取指定时间之前最新的一个Post
	 * @param mDhDB
	 * @return
	 */
	public static PostEntity getLatestPostByTime(DhDB mDhDB,String time){
		PostEntity post = null;
        try {
        	// The strict less-than excludes a post whose time equals the argument, so passing the
        	// time of a known post returns the post just before it.
        	post = mDhDB.queryFrist(PostEntity.class, ":currentClientId = ?  and :time < ? ORDER BY time DESC limit 1",MyApplication.getInstance().mAnClientId,time);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return post;
	}
	
	/**
	 * 根据时间获取在输入时间之前的指定数量的Post
	 * @param mDhDB
	 * @param time
	 * @param limit
	 * @param offset
	 * @return
	 */
	public static List<PostEntity> getPostsByTime(DhDB mDhDB,String time,int limit,int offset){
		List<PostEntity> posts = null;
        try {
        	// Example: passing the time of the oldest post already held, with limit 10 and offset
        	// 0, returns up to 10 posts strictly older than it, newest first.
        	posts = mDhDB.queryList(PostEntity.class, "currentClientId = ? and time < ? ORDER BY time DESC limit ? offset ?",MyApplication.getInstance().mAnClientId,time,limit,offset);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return posts;
	}
}
