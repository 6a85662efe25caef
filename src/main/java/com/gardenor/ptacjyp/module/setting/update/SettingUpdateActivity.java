/*
 * Shows the newest version's details from the server on a full screen, using the same layout and
 * request as the update dialog. onCreate sets the layout and posts the request. The reply either
 * fills the views and wires the download button, or closes the screen with an error toast. Unlike
 * the dialog, it shows the details without comparing version codes, so they appear even when the
 * app is already current. A download click hands a download entity to DownloadService through the
 * shared application object, starts the service and closes the screen.
 */
package com.gardenor.ptacjyp.module.setting.update;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.module.download.CommonValue;
import com.gardenor.ptacjyp.module.download.DownloadEntity;
import com.gardenor.ptacjyp.module.download.DownloadService;
import com.gardenor.ptacjyp.module.setting.update.entity.JSVersionEntity;
import com.gardenor.ptacjyp.module.setting.update.entity.VersionEntity;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import jk.im.util.CommonUtils;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

/**
 * 检查更新界面
 */
public class SettingUpdateActivity extends BaseActivity implements CommonValue {

	private Context mContext;
	private SettingUpdateActivity mActivity;
	@InjectView(id = R.id.dialog_update_requirement)
	private TextView mUpdateRequiremen;
	@InjectView(id = R.id.dialog_update_version)
	private TextView mUpdateVersion;
	@InjectView(id = R.id.tv_update_version_size)
	private TextView mUpdateSize;
	@InjectView(id = R.id.dialog_update_update_date)
	private TextView mUpdateDate;
	@InjectView(id = R.id.dialog_update_descn)
	private TextView mUpdateDescn;
	@InjectView(id = R.id.update_download_btn)
	private Button mUpdateDownload;
	@Inject
	private DhDB mDhDB;
	private MyApplication mApplication;

	/**
	 * 描述：初始化界面,设置布局等
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placed before setContentView, as Android requires window features to be requested before
		// any content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_update_download);
		mActivity = this;
		mContext = mActivity;
		mApplication = MyApplication.getInstance();
		// The check starts at once, and the text views are set only when the reply arrives.
		getcheckSoftUpdate();
	}

	/**
	 * 获取最新版本
	 */
	private void getcheckSoftUpdate() {

		String getNumURL = HttpConfig.HOST_API_URL + "/appuser/checkSoftUpdate.do";
		DhNet dhNet = new DhNet(getNumURL);
		dhNet.addParam("type", "1");
		NetTask task = new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {

				Gson ggson = new Gson();
				JSVersionEntity jsVersionEntity = response.jSON() == null ? null
						: ggson.fromJson(response.jSON().toString(), JSVersionEntity.class);
				final VersionEntity versionEntity = jsVersionEntity == null ? null
						: jsVersionEntity.getEdition();
				// A null body or a null edition closes the screen right after the toast, so an
				// unfilled form is never left open.
				if (jsVersionEntity == null
						|| jsVersionEntity.getEdition() == null) {
					Toast.makeText(mContext, "获取更新异常,请稍候再试",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					mUpdateRequiremen.setText(versionEntity.getEditno());
					mUpdateVersion.setText(versionEntity.getName());
					mUpdateSize.setText(versionEntity.getApp_size());
					mUpdateDate.setText(CommonUtils.DateFormat(versionEntity
							.getUpday()));
					mUpdateDescn.setText(versionEntity.getDescn());
					final DownloadEntity downloadEntity = new DownloadEntity();
					downloadEntity.setUrl(HttpConfig.HOST_URL + versionEntity.getDownpath());
					// The file name is the version name plus ".apk"; for example, a name of "2.1"
					// gives "2.1.apk".
					downloadEntity.setFileName(versionEntity.getName() + ".apk");
					downloadEntity.setFileSize(versionEntity.getApp_size());
					mUpdateDownload.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity,
									DownloadService.class);

							MyApplication myApplication = mApplication;
							// The intent carries only operation code 3, so the entity is passed by
							// setting this shared field before the service starts.
							myApplication.operation_entity = downloadEntity;

							intent.putExtra("OPERATION_CODE", 3);

							startService(intent);
							// The screen closes as soon as the service has been started.
							finish();
						}
					});
				}
			}

			@Override
			public void onErray(Response response) {
				super.onErray(response);

			}

		};
		dhNet.useCache(CachePolicy.POLICY_NOCACHE);
		dhNet.doPost(task);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		// Ends the analytics page started in onResume under the same name; the start and end calls
		// must match to be paired.
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

}
