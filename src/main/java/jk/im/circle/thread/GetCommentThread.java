/*
 * Fetches the comments on posts of the current account's wall within a time range, one page at a
 * time from comments/query.json. It stores each comment by a known user locally and reports the
 * outcome to the caller's Handler as a SpaceFragment code. The constructor builds the shared
 * params map and starts the thread itself. run calls getComment, whose success callback saves the
 * page and calls getComment again when the page was full. The page counter and the hasData flag
 * live on the instance and carry across those calls.
 */
package jk.im.circle.thread;

import android.os.Handler;
import android.util.Log;

import com.arrownock.exception.ArrownockException;
import com.arrownock.social.AnSocialMethod;
import com.arrownock.social.IAnSocialCallback;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.entity.UserEntity;
import com.gardenor.ptacjyp.perference.AccountPerference;

import java.util.HashMap;
import java.util.Map;

import jk.im.circle.SpaceFragment;
import jk.im.circle.db.CommentHelper;
import jk.im.circle.entity.CommentsEntity;
import jk.im.util.CommonUtils;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取留言的线程
 * 
 * 
 */
public class GetCommentThread extends Thread {
	private String TAG = "GetCommentThread-------------------------";
	
	/**
	 * Set once any page has returned comments, so an empty final page still reports success rather
	 * than no data.
	 */
	private boolean hasData=false;
	
	private MyApplication application;
	private Handler handler;
	private Map<String, Object> params;
	/**
	 * Filled only by InjectUtil.inject. The constructor dereferences it, so it needs
	 * Const.auto_inject to be on.
	 */
	@Inject
	private AccountPerference mAccountPerference;
	@Inject
	public DhDB mDhDB;
	/**
	 * Starts at 0 because getComment increments it before each request, so the first request asks
	 * for page 1.
	 */
	private int page=0;
	/**
	 * The page size. A page with exactly this many comments is taken to mean more may follow.
	 */
	private static final int LIMIT=100;
	
	public GetCommentThread(MyApplication application, Handler handler,
			String begin_time,String end_time) {
		if (Const.auto_inject) {
			InjectUtil.inject(this);
		}
		this.application = application;
		this.handler = handler;
		// The account must be set before load so that the preference reads that account's wall id.
		mAccountPerference.account = application.mAccount;
		mAccountPerference.load();
		params = new HashMap<String, Object>();
		Map<String, String> customFields = new HashMap<String, String>();
		customFields.put("wallid", mAccountPerference.anwallid);
		params.put("custom_fields", customFields);
		params.put("object_type", "Post");
		params.put("limit", LIMIT);
		params.put("begin_time", begin_time);
		params.put("end_time", end_time);
		// The constructor starts the thread, so callers must not call start again; a Thread can be
		// started only once.
		this.start();

	}

	@Override
	public void run() {
		super.run();
		getComment();
	}
	/**
	 * 分页查询评论
	 */
	private void getComment() {
		// Worked example with LIMIT 100 and 250 matching comments: pages 1 and 2 return 100 each
		// and recurse, then page 3 returns 50, which is saved and reported as success. With
		// exactly 200 comments, page 3 comes back empty and hasData turns that into success.
		page++;
		params.put("page", page);
		Log.i(TAG, params.toString());
		try {
			application.getAnSocial().sendRequest("comments/query.json",
					AnSocialMethod.GET, params, new IAnSocialCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							try {
								Log.i(TAG+"评论", response.toString());
								JSONArray commentsJson = response
										.getJSONObject("response")
										.getJSONArray("comments");
								if (commentsJson != null) {
									if(commentsJson.length()>0&&commentsJson.length()<LIMIT){
										hasData=true;
										insertCommentToDB(commentsJson);
										handler.sendEmptyMessage(SpaceFragment.SPACE_GET_COMMENT_SUCCESS);
									}else if(commentsJson.length()>=LIMIT){
										hasData=true;
										insertCommentToDB(commentsJson);
										getComment();
									}else{
										if(hasData){
											handler.sendEmptyMessage(SpaceFragment.SPACE_GET_COMMENT_SUCCESS);
										}else{
											handler.sendEmptyMessage(SpaceFragment.SPACE_GET_COMMENT_DATA_NULL);
										}
									}

								} else {
									handler.sendEmptyMessage(SpaceFragment.SPACE_GET_COMMENT_DATA_NULL);
								}
							} catch (JSONException e) {
								Log.e("queryComment", "queryComment=="
										+ "JSONException" + e.toString());
								// 解析JSON出错
								handler.sendEmptyMessage(SpaceFragment.SPACE_GET_COMMENT_FAILED);
							}
						}

						@Override
						public void onFailure(JSONObject response) {
							Log.e("queryComment", "queryComment==" + response);
							handler.sendEmptyMessage(SpaceFragment.SPACE_GET_COMMENT_FAILED);
						}
					});

		} catch (ArrownockException e) {
			Log.e("queryComment", "queryComment=="+"JSONException"+e.toString());
			handler.sendEmptyMessage(SpaceFragment.SPACE_GET_COMMENT_FAILED);
		}

	}

	/**
	 * 把comment存储到本地数据表中
	 */
	private void insertCommentToDB(final JSONArray commentsJson)
			throws JSONException {
		// Builds one CommentsEntity per JSON entry. getString throws if any of these fields is
		// absent, which aborts the rest of the page.
		for (int i = 0; i < commentsJson.length(); i++) {
			JSONObject commentJson = commentsJson.getJSONObject(i);
			String postId = commentJson.getString("parentId");
			String commentId = commentJson.getString("id");
			String createAt = commentJson.getString("created_at");
			String content = commentJson.getString("content");
			String userId = commentJson.getJSONObject("user").getString("id");
			String commentClientId = commentJson.getJSONObject("user")
					.getString("clientId");
			String username = null;
			CommentsEntity comment = new CommentsEntity();
			UserEntity commentUserEntity = MyApplication.getInstance().mAllUsers
					.get(commentClientId);
			// A comment whose author clientId is not in mAllUsers is skipped entirely.
			if (commentUserEntity != null) {
				// username stays null when the author's name is null or empty.
				if (!"".equals(commentUserEntity.getName())
						&& commentUserEntity.getName() != null) {
					username = commentUserEntity.getName();
				}
				// A reply is stored only when its target clientId is also found in mAllUsers, with
				// that user's name as replyUser.
				if (commentJson.has("replyUser")) {
					String replyClientId = commentJson
							.getJSONObject("replyUser").getString("clientId");
					UserEntity replyUserEntity = MyApplication.getInstance().mAllUsers
							.get(replyClientId);
					if (replyUserEntity != null) {
						if (!"".equals(replyUserEntity.getName())
								|| replyUserEntity.getName() != null) {
							comment.replyUser = replyUserEntity.getName();
							comment.commentId = commentId;
							comment.userId = userId;
							comment.username = username;
							comment.postId = postId;
							comment.content = content;
							comment.currentClientId=application.mAnClientId;
							comment.createdAt = CommonUtils.DateFormatForT(createAt);
							CommentHelper.updateComment(mDhDB, comment);
						}
					}
				}else{
					comment.commentId = commentId;
					comment.userId = userId;
					comment.username = username;
					comment.postId = postId;
					comment.content = content;
					comment.currentClientId=application.mAnClientId;
					comment.createdAt = CommonUtils.DateFormatForT(createAt);
					CommentHelper.updateComment(mDhDB, comment);
				}
			}
		}
	}
}
