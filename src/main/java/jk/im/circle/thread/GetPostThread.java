/*
 * Fetches posts of the account's wall between two times, newest first, from posts/query.json. Each
 * post by a known user is stored together with its photos and its attached file, and the outcome
 * is sent to the Handler as a SpaceFragment code. The constructor fills params and starts the
 * thread. run calls getPost, whose success callback saves a page and may call getPost again; page,
 * hasData and isFirstTime are shared across those calls. For each post, the ImageEntity rows and
 * the FileEntity row are written before the PostEntity itself.
 */
package jk.im.circle.thread;

import android.os.Handler;

import com.arrownock.exception.ArrownockException;
import com.arrownock.social.AnSocialMethod;
import com.arrownock.social.IAnSocialCallback;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.entity.UserEntity;
import com.gardenor.ptacjyp.perference.AccountPerference;

import java.util.HashMap;
import java.util.Map;

import jk.im.circle.SpaceFragment;
import jk.im.circle.db.FileHelper;
import jk.im.circle.db.ImageHelper;
import jk.im.circle.db.PostHelper;
import jk.im.circle.entity.FileEntity;
import jk.im.circle.entity.ImageEntity;
import jk.im.circle.entity.PostEntity;
import jk.im.util.CommonUtils;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * get new post
 * 
 */
public class GetPostThread extends Thread {
	/**
	 * True when begin_time is "0". In that case only the first page is fetched, even if it is
	 * full.
	 */
	private boolean isFirstTime=false;
	private MyApplication application;
	private Handler handler;
	private Map<String, Object> params;
	@Inject
	private AccountPerference mAccountPerference;
	@Inject
	DhDB mDhDB;
	/**
	 * Incremented before each request, so the first request asks for page 1.
	 */
	private int page = 0;
	private boolean hasData = false;
	private static final int LIMIT = 20;

	public GetPostThread(MyApplication application, Handler handler,
			String begin_time, String end_time) {
		if (Const.auto_inject) {
			InjectUtil.inject(this);
		}
		this.application = application;
		this.handler = handler;
		// Needs Const.auto_inject, because mAccountPerference is set only by injection.
		mAccountPerference.account = application.mAccount;
		mAccountPerference.load();
		params = new HashMap<String, Object>();
		params.put("wall_id", mAccountPerference.anwallid);
		params.put("sort", "-created_at");
		params.put("begin_time", begin_time);
		params.put("end_time", end_time);
		params.put("limit", LIMIT);
		if("0".equals(begin_time)){
			isFirstTime=true;
		}
		// Started from the constructor, so callers must not call start again.
		this.start();
	}

	@Override
	public void run() {
		super.run();
		getPost();
	}

	/**
	 * get mycircle
	 */
	private void getPost() {
		// Worked example with LIMIT 20 and 45 matching posts on a later refresh: pages 1 and 2 are
		// full and recurse, then page 3 holds 5 posts and success is sent. On a first load
		// (begin_time "0"), page 1's 20 posts are saved and success is sent at once.
		page++;
		params.put("page", page);
		try {
			application.getAnSocial().sendRequest("posts/query.json",
					AnSocialMethod.GET, params, new IAnSocialCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							System.out.println("post.response---"+response.toString());
							try {
								JSONArray postsArray = response
										.getJSONObject("response")
										.getJSONArray("posts");
								if (postsArray.length() > 0&&postsArray.length()<LIMIT) {
									hasData = true;
									savePostToDB(postsArray);
									handler.sendEmptyMessage(SpaceFragment.SPACE_GET_POST_SUCCESS);
								} else if (postsArray.length() >= LIMIT) {
									hasData = true;
									savePostToDB(postsArray);
									if(isFirstTime){
										handler.sendEmptyMessage(SpaceFragment.SPACE_GET_POST_SUCCESS);
									}else{
										getPost();
									}
								} else{
									if(hasData){
										handler.sendEmptyMessage(SpaceFragment.SPACE_GET_POST_SUCCESS);
									}else{
										handler.sendEmptyMessage(SpaceFragment.SPACE_GET_POST_DATA_NULL);
									}
								} 

							} catch (Exception e) {
								e.printStackTrace();
								// 解析JSON出错
								handler.sendEmptyMessage(SpaceFragment.SPACE_GET_POST_FAILED);
							}
						}

						@Override
						public void onFailure(JSONObject response) {
							handler.sendEmptyMessage(SpaceFragment.SPACE_GET_POST_FAILED);
						}
					});

		} catch (ArrownockException e) {
			e.printStackTrace();
			// 发送服务器出错
			handler.sendEmptyMessage(SpaceFragment.SPACE_GET_POST_FAILED);
		}

	}

	/**
	 * 把Post存储到本地
	 */
	private void savePostToDB(final JSONArray postsJson) throws JSONException {
		// Reloads the account so that anwallid matches the current account for the posts saved
		// below.
		mAccountPerference.account = application.mAccount;
		mAccountPerference.load();
		// 获取customFields里面的key直接取value
		for (int i = 0; i < postsJson.length(); i++) {
			JSONObject postJson = (JSONObject) postsJson.get(i);
			String clientId = postJson.getJSONObject("user").getString(
					"clientId");
			// Posts by users not in mAllUsers are skipped, which also ensures the getName and
			// getImage lookups below find an entry.
			if (MyApplication.getInstance().mAllUsers.get(clientId) == null){
				continue;
			}else{
				PostEntity postEntity = new PostEntity();
				postEntity.setWallID(mAccountPerference.anwallid);
				postEntity.setPostID(postJson.getString("id"));
				postEntity.setContent(postJson.getString("content"));
				postEntity.setCommentCount(postJson.getString("commentCount"));
				postEntity.setTime(CommonUtils.DateFormatForT(postJson
						.getString("created_at")));
				postEntity.setUserID(postJson.getJSONObject("user").getString(
						"id"));
				postEntity.setClientID(postJson.getJSONObject("user").getString(
						"clientId"));
				postEntity.setUserName(MyApplication.getInstance().mAllUsers.get(
						postJson.getJSONObject("user").getString("clientId"))
						.getName());
				postEntity.setUserIcon(MyApplication.getInstance().mAllUsers.get(
						postJson.getJSONObject("user").getString("clientId"))
						.getImage());
				postEntity.setCurrentClientId(application.mAnClientId);
				if (postJson.has("customFields")) {
					JSONObject customFields = postJson
							.getJSONObject("customFields");
					// photo if has photo
					if (customFields.has("photoIds")
							&& customFields.has("photoUrls")
							&& customFields.has("smallPhotoUrls")) {
						// photoIds, photoUrls and smallPhotoUrls are comma-separated lists paired
						// by index, so both URL lists need at least as many entries as photoIds.
						// For example, ids "a,b" with urls "u1" throws at j = 1.
						String[] photoIds = customFields.getString("photoIds")
								.split(",");
						// imageCount is the number of ids after splitting; an id string without
						// commas gives 1.
						postEntity.imageCount = photoIds.length;
						String[] photoUrls = customFields.getString("photoUrls")
								.split(",");
						String[] smallPhotoUrls = customFields.getString(
								"smallPhotoUrls").split(",");
						for (int j = 0; j < photoIds.length; j++) {
							String photoId = photoIds[j];
							String photoUrl = photoUrls[j];
							String smallPhotoUrl = smallPhotoUrls[j];
							ImageEntity image = new ImageEntity();
							image.photoId = photoId;
							image.url = photoUrl;
							image.smallUrl = smallPhotoUrl;
							image.postId = postJson.getString("id");
							image.userId = postJson.getJSONObject("user")
									.getString("id");
							image.createdAt = CommonUtils.DateFormatForT(postJson
									.getString("created_at"));
							ImageHelper.updateImage(mDhDB, image);

						}
					}

					// file if has file
					if (customFields.has("fileName")
							&& customFields.has("fileId")
							&& customFields.has("fileUrl")) {
						postEntity.fileId = customFields.getString("fileId");
						postEntity.filename = customFields
								.getString("fileName");
						postEntity.url = customFields.getString("fileUrl");
						FileEntity fileEntity = new FileEntity();
						fileEntity.postId = postJson.getString("id");
						fileEntity.fileId = customFields.getString("fileId");
						fileEntity.fileName = customFields.getString("fileName");
						fileEntity.url = customFields.getString("fileUrl");
						FileHelper.updateFile(mDhDB, fileEntity);
					}
				}

				// The post row is written last, after its images and file.
				PostHelper.updatePost(mDhDB, postEntity);
				
			}
		}

	}
}
