/*
 * Builds an update dialog that asks the server for the newest app version as soon as it is
 * constructed. It shows itself only if that version is newer than the installed one. The
 * constructor inflates the layout, injects the views, shows a checking toast and posts the
 * request. The reply fills the text views and wires the download button, and a click stores a
 * download entity on the shared application object and starts DownloadService. If the reply is
 * unusable or the app is already current, the dialog stays hidden and only a toast appears.
 */
package com.gardenor.ptacjyp.module.setting.update;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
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

import jk.im.util.CommonUtils;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

/**
 * 自定义下载对话框
 */
public class CheckUpdateDialog extends Dialog implements CommonValue {

	private Context context;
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
	 * Callers only need to construct the dialog: the network check starts here, and the reply
	 * handler decides whether to call show.
	 */
	public CheckUpdateDialog(Context context) {
		super(context, R.style.updateDialog);
		this.context = context;
		initDialog();
		setCancelable(true);
	}

	/**
	 * 描述：初始化Dialog,设置布局等
	 * 
	 */
	private void initDialog() {
		mApplication = MyApplication.getInstance();
		View v = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_update_download, null);
		setContentView(v);
		// View fields are filled only when auto injection is on, and the reply handler writes to
		// all of them.
		if (Const.auto_inject)
			InjectUtil.inject(this);
		// Runs after setContentView and injection, so the text views exist before the reply
		// arrives.
		checkUpdate();
	}

	/**
	 * 描述：检测升级
	 * 
	 */
	private void checkUpdate() {
		Toast.makeText(context, "正在检测更新...", Toast.LENGTH_SHORT).show();
		getcheckSoftUpdate();
	}

	/**
	 * 获取最新版本
	 */
	private void getcheckSoftUpdate() {

		String getNumURL = HttpConfig.HOST_API_URL + "/appuser/checkSoftUpdate.do";
		DhNet dhNet = new DhNet(getNumURL);
		dhNet.addParam("type", "1");
		NetTask task = new NetTask(context) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				// Hides any earlier display before new data is filled in; the version comparison
				// below decides whether it appears again.
				if (isShowing())
					dismiss();
				Gson ggson = new Gson();
				// A null JSON body and a null edition are both treated as failure and only produce
				// a toast.
				JSVersionEntity jsVersionEntity = response.jSON() == null ? null
						: ggson.fromJson(response.jSON().toString(), JSVersionEntity.class);
				final VersionEntity versionEntity = jsVersionEntity == null ? null
						: jsVersionEntity.getEdition();
				if (jsVersionEntity == null|| jsVersionEntity.getEdition() == null) {
					Toast.makeText(context, "获取更新失败,请稍候再试",Toast.LENGTH_SHORT).show();
				} else {
					mUpdateRequiremen.setText(versionEntity.getEditno());
					mUpdateVersion.setText(versionEntity.getName());
					mUpdateSize.setText(versionEntity.getApp_size());
					mUpdateDate.setText(CommonUtils.DateFormat(versionEntity
							.getUpday()));
					mUpdateDescn.setText(versionEntity.getDescn());
					final DownloadEntity downloadEntity = new DownloadEntity();
					// The download URL is the server host joined to the relative path from the
					// reply.
					downloadEntity.setUrl(HttpConfig.HOST_URL+versionEntity.getDownpath());
					downloadEntity.setFileName("知了树家长端"+versionEntity.getName()+ ".apk");
					downloadEntity.setFileSize(versionEntity.getApp_size());
					mUpdateDownload.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
							Intent intent = new Intent(context,
									DownloadService.class);

							MyApplication myApplication = mApplication;
							// The entity reaches DownloadService through this shared application
							// field, because the intent carries only operation code 3.
							myApplication.operation_entity = downloadEntity;

							intent.putExtra("OPERATION_CODE", 3);

							context.startService(intent);
						}
					});
					// For example, editno "12" with an installed versionCode of 10 gives 12 > 10,
					// so the dialog is shown. Editno "10" against 10 shows the latest-version
					// toast instead.
					if (needUpdate(versionEntity.getEditno())) {
						show();
					} else {
						Toast.makeText(context, "当前版本已是最新", Toast.LENGTH_SHORT)
								.show();
					}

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

	/**
	 * 比较时候需要升级
	 * 
	 * @param netVersion
	 * @return
	 */
	private boolean needUpdate(String netVersion) {
		// Parses the server code as an int and compares it with the installed versionCode. A
		// non-numeric code such as "1.2" throws, is caught, and leaves the result false.
		boolean needUpdate = false;
		try {
			int netVersionInt = Integer.parseInt(netVersion);
			int currentVersion = getAppVersionCode(context);
			if (netVersionInt > currentVersion) {
				needUpdate = true;
			} else {
				needUpdate = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return needUpdate;

	}

	/**
	 * 获取本地软件版本号
	 */
	private int getAppVersionCode(Context context) {
		// If the package lookup fails the code stays 0, so any positive server code then counts as
		// newer.
		int versioncode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versioncode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versioncode;
	}
}
