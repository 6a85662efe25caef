/*
 * Posts one comment, optionally a reply, to comments/create.json for a post on the account's wall.
 * The created comment is saved locally, and the Handler receives SpaceFragment success with the
 * post id, or failure. The constructor fills params from its arguments and the loaded account,
 * then starts the thread. run sends the request, and the success callback stores and reports the
 * result.
 */
package jk.im.circle.thread;

import android.os.Handler;
import android.os.Message;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * send a comment on a post
 */

public class SendCommentThread extends Thread {
	private String TAG = "SendCommentThread-------------------------";
	private Handler handler;
	private MyApplication application;
	private Map<String, Object> params;
	/**
	 * Filled only by InjectUtil.inject. The constructor dereferences it, so Const.auto_inject must
	 * be on.
	 */
	@Inject
	private AccountPerference mAccountPerference;
	@Inject
	public DhDB mDhDB;

	/**
	 * postId becomes object_id and reply_user_id names the user being replied to. The comment is
	 * posted as the account's anuserid.
	 */
	public SendCommentThread(MyApplication application, Handler handler,
			String postId, String reply_user_id, String content) {
		if (Const.auto_inject) {
			InjectUtil.inject(this);
		}
		this.application = application;
		this.handler = handler;
		mAccountPerference.account = application.mAccount;
		mAccountPerference.load();
		params = new HashMap<String, Object>();
		Map<String, String> customFields = new HashMap<String, String>();
		customFields.put("wallid", mAccountPerference.anwallid);
		params.put("custom_fields", customFields);
		params.put("object_type", "Post");
		params.put("object_id", postId);
		params.put("reply_user_id", reply_user_id);
		params.put("user_id", mAccountPerference.anuserid);
		params.put("content", content);
		// Started from the constructor, so a second start call would throw.
		this.start();
	}

	@Override
	public void run() {
		super.run();
		sendComment();
	}

	private void sendComment() {
		try {
			application.mAnSocial.sendRequest("comments/create.json",
					AnSocialMethod.POST, params, new IAnSocialCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							Log.i(TAG, response.toString());
							try {
								// org.json's getJSONObject throws rather than returning null when
								// the key is missing, so that case goes to the catch below.
								JSONObject commentJson = response
										.getJSONObject("response")
										.getJSONObject("comment");
								if (commentJson != null) {
									insertCommentToDB(commentJson, null);
									Message message = handler
											.obtainMessage();
									// The post id travels in message.obj so the receiver knows
									// which post gained a comment.
									message.obj = commentJson
											.getString("parentId");
									message.what = SpaceFragment.SPACE_SEND_COMMENT_SUCCESS;
									handler.sendMessage(message);
								}
							} catch (JSONException e) {
								handler.sendEmptyMessage(SpaceFragment.SPACE_SEND_COMMENT_FAILED);
							}
						}

						@Override
						public void onFailure(JSONObject response) {
							handler.sendEmptyMessage(SpaceFragment.SPACE_SEND_COMMENT_FAILED);
						}
					});
		} catch (ArrownockException e) {
			handler.sendEmptyMessage(SpaceFragment.SPACE_SEND_COMMENT_FAILED);
		}
	}

	/**
	 * store comment to db
	 */
	private void insertCommentToDB(JSONObject commentJson, String replayUser)
			throws JSONException {
		mAccountPerference.account = application.mAccount;
		mAccountPerference.load();
		String commentId = commentJson.getString("id");
		String createAt = commentJson.getString("created_at");
		String postId = commentJson.getString("parentId");
		String content = commentJson.getString("content");
		CommentsEntity comment = new CommentsEntity();
		// replyUser is filled only when the reply target's clientId is in mAllUsers; otherwise it
		// stays unset.
		if (commentJson.has("replyUser")) {
			UserEntity replyUser = MyApplication.getInstance().mAllUsers
					.get(commentJson.getJSONObject("replyUser").getString(
							"clientId"));
			if (replyUser != null) {
				comment.replyUser = replyUser.name;
			}
		}
		UserEntity commentsUserEntity = MyApplication.getInstance().mAllUsers
				.get(commentJson.getJSONObject("user").getString("clientId"));
		// username stays unset when the author is unknown, but the comment is still stored, unlike
		// GetCommentThread, which skips such comments.
		if (commentsUserEntity != null) {
			comment.username = commentsUserEntity.getName();
		}

		comment.commentId = commentId;
		// userId is taken from the account's anuserid, not from the response's user field.
		comment.userId =mAccountPerference.anuserid;
		comment.postId = postId;
		comment.content = content;
		comment.createdAt = CommonUtils.DateFormatForT(createAt);
		CommentHelper.updateComment(mDhDB, comment);

	}
}
