package com.gardenor.ptacjyp.module.download;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gardenor.ptacjyp.MyApplication;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * What the download tests share: the app's startService calls are only recorded under
 * Robolectric, so this hands each recorded DownloadService intent to one live service, as the
 * system would. Also lays out lists and lets a viewer app answer ACTION_VIEW for a file.
 */
public class DownloadDriver {

	private ServiceController<DownloadService> mService;
	private int mStartId;

	/**
	 * Starts with an empty download directory: DownloadMgr's directory is fixed once per process
	 * (CommonValue.DOWNLOAD_PATH), so files of earlier tests would be taken as complete (416).
	 */
	public DownloadDriver() {
		clean();
	}

	private static void clean() {
		File[] files = new File(CommonValue.DOWNLOAD_PATH).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** Delivers every DownloadService intent started so far; returns how many. */
	public int deliver() {
		int n = 0;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() == null
					|| !DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
				continue;
			}
			if (mService == null) {
				mService = Robolectric.buildService(DownloadService.class, intent).create();
			}
			mService.withIntent(intent).startCommand(0, ++mStartId);
			n++;
		}
		return n;
	}

	/** Ends the service (it pauses what still runs, as on a stop) and empties the directory. */
	public void destroy() {
		if (mService != null) {
			mService.destroy();
			mService = null;
		}
		clean();
	}

	/** The download directory's file of this name. */
	public static File downloaded(String name) {
		return new File(CommonValue.DOWNLOAD_PATH + name);
	}

	/** The rows of the download table in one state. */
	public static int rows(int state) {
		return MyApplication.getInstance().mDhDB.queryList(DownloadEntity.class, "state = ?", state).size();
	}

	/** Measures and lays out a list so that its rows exist as child views. */
	public static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 1600);
	}

	/** The row view of a list at an adapter position (after a layout). */
	public static View row(ListView list, int position) {
		layout(list);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Lets a viewer app answer ACTION_VIEW of this file, as FileUtil.openFile asks. */
	public static void viewerFor(File file) {
		String name = file.getName();
		String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "viewer";
		info.activityInfo.name = "viewer.View";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	/** The text of every TextView under a view, for checks on what a row shows. */
	public static String text(View view) {
		if (view instanceof android.widget.TextView) {
			return ((android.widget.TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
					sb.append(text(group.getChildAt(i))).append(' ');
				}
			}
		}
		return sb.toString();
	}
}
