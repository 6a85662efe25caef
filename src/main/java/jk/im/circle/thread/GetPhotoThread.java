/*
 * Loads the newest photos of one user from photos/query.json in a single request and saves each
 * one as a PhotoEntity. It then reports success, no data or failure to the Handler using
 * OtherPersionInfoActivity codes. The constructor sets up params and starts the thread. run issues
 * the request, and the callback parses and saves the result.
 */
package jk.im.circle.thread;

import android.os.Handler;
import android.util.Log;

import com.arrownock.exception.ArrownockException;
import com.arrownock.social.AnSocialMethod;
import com.arrownock.social.IAnSocialCallback;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.module.person.info.OtherPersionInfoActivity;
import com.gardenor.ptacjyp.module.person.info.PhotoEntity;
import com.gardenor.ptacjyp.module.person.info.PhotoHelper;
import com.gardenor.ptacjyp.perference.AccountPerference;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPhotoThread  extends Thread{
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
	DhDB mDhDB;
	/**
	 * At most four photos are requested, newest first by the -created_at sort. page stays 1, so no
	 * later pages are fetched.
	 */
	private static final  int LIMIT=4;
	private int page=1;

	public GetPhotoThread(MyApplication application, Handler handler,String user_id) {
		if (Const.auto_inject) {
			InjectUtil.inject(this);
		}
		this.application=application;
		this.handler=handler;
		mAccountPerference.account = application.mAccount;
		mAccountPerference.load();
		params = new HashMap<String, Object>();
		Map<String, String> customFields = new HashMap<String, String>();
		customFields.put("wallid", mAccountPerference.anwallid);
		params.put("sort", "-created_at");
		params.put("user_id", user_id);
		params.put("limit", LIMIT);
		params.put("page", page);
		// Started from the constructor, so a second start call would throw.
		this.start();
	}
	
	@Override
	public void run() {
		super.run();
		getPost();
	}
	
	/**
	 * 查询用户的照片
	 */
	private void getPost() {
		try {
			application.getAnSocial().sendRequest("photos/query.json",
					AnSocialMethod.GET, params, new IAnSocialCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							Log.e("=============ADSJKFL",response.toString());
							try {
								JSONArray photosArray = response
										.getJSONObject("response")
										.getJSONArray("photos");
								// An empty array sends the no-data code. A missing response or
								// photos key throws and is caught below.
								if (photosArray.length() > 0) {
									savePostToDB(photosArray);
									handler.sendEmptyMessage(OtherPersionInfoActivity.PERSON_GET_PHOTO_SUCCESS);
								}else{
									handler.sendEmptyMessage(OtherPersionInfoActivity.PERSON_GET_PHOTO_DATA_NULL);
									return;
								}
								
							} catch (Exception e) {
								e.printStackTrace();
								// 解析JSON出错
								handler.sendEmptyMessage(OtherPersionInfoActivity.PERSON_GET_PHOTO_SUCCESS_FAILED);
							}
						}

						@Override
						public void onFailure(JSONObject response) {
							handler.sendEmptyMessage(OtherPersionInfoActivity.PERSON_GET_PHOTO_SUCCESS_FAILED);
						}
					});

		} catch (ArrownockException e) {
			e.printStackTrace();
			// 发送服务器出错
			handler.sendEmptyMessage(2001);
		}

	}
	
	/**
	 * 把照片存储到本地
	 */
	private void savePostToDB(final JSONArray photosArray) throws JSONException {
			// Each entry needs id, url, created_at and user.id. created_at is stored exactly as
			// received, whereas the post and comment threads pass it through
			// CommonUtils.DateFormatForT.
			for (int i = 0; i < photosArray.length(); i++) {
				JSONObject photosJsonObject = (JSONObject) photosArray.get(i);
				String photoId = photosJsonObject.getString("id");
				String url = photosJsonObject.getString("url");
				String created_at = photosJsonObject.getString("created_at");
				String user_id = photosJsonObject.getJSONObject("user").getString("id");
				PhotoEntity photoEntity=new PhotoEntity();
				photoEntity.photoId=photoId;
				photoEntity.url=url;
				photoEntity.userId=user_id;
				photoEntity.createdAt=created_at;
				PhotoHelper.updatePhoto(mDhDB, photoEntity);
			}
	}
}
