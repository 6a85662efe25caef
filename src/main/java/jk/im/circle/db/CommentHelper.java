/*
 * Static helpers that save and read comment rows in the local DhDB store. Every query is scoped to
 * the client id in MyApplication.getInstance().mAnClientId. updateComment inserts a comment only
 * when no row with the same commentId exists for that client, so repeating a call leaves one row.
 * The readers return comments newest createdAt first, or filtered by post. They catch any
 * exception and return null, so callers must handle null as well as an empty result.
 */
package jk.im.circle.db;

import com.gardenor.ptacjyp.MyApplication;

import java.util.List;

import jk.im.circle.entity.CommentsEntity;

import net.duohuo.dhroid.db.DhDB;

public class CommentHelper {
	/**
	 * 评论不存在时保存到数据库
	 * @param mDhDB
	 * @param c
	 */
	public static void updateComment(DhDB mDhDB,CommentsEntity c){
		// The duplicate check is per client: the same commentId stored under another client id
		// does not block this insert. Unlike the readers, a query failure here is not caught and
		// reaches the caller.
		CommentsEntity comment = mDhDB.queryFrist(CommentsEntity.class, ":commentId = ? and :currentClientId = ?", c.commentId,MyApplication.getInstance().mAnClientId);
		if (comment == null) {
            //	            	创建新的CommentsEntity实例来保存到数据库中
			CommentsEntity newComment = new CommentsEntity();
			// The owning client id is set only when the incoming comment carries a commentId.
			if (c.commentId != null) {
				newComment.currentClientId = MyApplication.getInstance().mAnClientId;
         	}
			// Each field is copied only when it is non-null and non-empty, so blank incoming
			// values keep the new entity's defaults.
			if (c.postId != null && !"".equals(c.postId)) {
				newComment.postId = c.postId;
        	}
			if (c.commentId != null && !"".equals(c.commentId)) {
				newComment.commentId = c.commentId;
        	}
			if(c.userId != null && !"".equals(c.userId)){
				newComment.userId = c.userId;
			}
			if (c.createdAt != null && !"".equals(c.createdAt)) {
				newComment.createdAt = c.createdAt;
        	}
			if(c.content != null && !"".equals(c.content)){
				newComment.content = c.content;
			}
			if(c.replyUserId != null && !"".equals(c.replyUserId)){
				newComment.replyUserId = c.replyUserId;
			}
			if(c.username !=null && !"".equals(c.username)){
				newComment.username =c.username;
			}
			if(c.replyUser!=null && !"".equals(c.replyUser)){
				newComment.replyUser = c.replyUser;
			}
			mDhDB.save(newComment);
        }
	}
	/**
	 * 根据clientid获取评论
	 * @param mDhDB
	 * @return
	 */
	public static List<CommentsEntity> getAllComments(DhDB mDhDB){
		List<CommentsEntity> comments = null;
        try {
        	comments = mDhDB.queryList(CommentsEntity.class, ":currentClientId = ? ORDER BY createdAt DESC",MyApplication.getInstance().mAnClientId);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return comments;
	}
	/**
	 * 根据clientid分页获取评论
	 * @param mDhDB
	 * @return
	 */
	public static List<CommentsEntity> getAllComments(DhDB mDhDB,int limit,int offset){
		List<CommentsEntity> comments = null;
        try {
        	// Example: limit 10 with offset 20 skips the 20 newest comments and returns the 21st
        	// to 30th. An offset past the end gives no rows.
        	comments = mDhDB.queryList(CommentsEntity.class, ":currentClientId = ? ORDER BY createdAt DESC  limit ? offset ?",MyApplication.getInstance().mAnClientId,limit,offset);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return comments;
	}
	/**
	 * 根据clientid和PostID获取对应Post下的评论
	 * @param mDhDB
	 * @param PostId
	 * @return
	 */
	public static List<CommentsEntity> getCommentsByPostid(DhDB mDhDB,String PostId){
		List<CommentsEntity> comments = null;
        try {
        	// No ORDER BY is given, so callers should not rely on createdAt order in this list.
        	comments = mDhDB.queryList(CommentsEntity.class, ":currentClientId = ? and postId = ? ",MyApplication.getInstance().mAnClientId,PostId);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return comments;
	}
	/**
	 * 获取最新的评论
	 * @param mDhDB
	 * @return
	 */
	public static CommentsEntity getLatestComment(DhDB mDhDB){
		CommentsEntity comment = null;
        try {
        	comment = mDhDB.queryFrist(CommentsEntity.class, ":currentClientId = ? ORDER BY createdAt DESC  limit 1",MyApplication.getInstance().mAnClientId);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return comment;
	}
}
