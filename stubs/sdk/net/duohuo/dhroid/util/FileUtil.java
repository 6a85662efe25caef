// Stand-in for dhroid's FileUtil (dhroid is served by no registry): the app's directories (from the
// application context in IocContainer, so usable before any activity), file sizes and names,
// opening a file with the viewer of its type, and the file-type icon.
package net.duohuo.dhroid.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.gardenor.ptacjyp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.duohuo.dhroid.ioc.IocContainer;

public class FileUtil {

	private static File base() {
		Context context = IocContainer.getShare().getApplication();
		if (context == null) {
			return new File(System.getProperty("java.io.tmpdir"), "dhroid");
		}
		File dir = context.getExternalFilesDir(null);
		return dir != null ? dir : context.getFilesDir();
	}

	private static File dir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File getCacheDir() {
		Context context = IocContainer.getShare().getApplication();
		return dir(context == null ? new File(base(), "cache") : new File(context.getCacheDir(), "dhroid"));
	}

	public static File getDownloadDir() {
		return dir(new File(base(), "download"));
	}

	public static File getImageDir() {
		return dir(new File(base(), "image"));
	}

	public static File getRecordDir() {
		return dir(new File(base(), "record"));
	}

	/** The files in a directory, by name; empty when there is none. */
	public static List<File> getFileListByPath(String path) {
		List<File> list = new ArrayList<File>();
		File[] files = new File(path).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile()) {
					list.add(f);
				}
			}
		}
		return list;
	}

	/** A size given in bytes as text: "512B", "12.00KB", "1.50MB". */
	public static String formatFileSize(long bytes) {
		return getFileSize(Double.valueOf(bytes));
	}

	/** A size given in bytes as text: "512B", "12.00KB", "1.50MB". */
	public static String getFileSize(Double bytes) {
		double b = bytes == null ? 0 : bytes;
		DecimalFormat df = new DecimalFormat("0.00");
		if (b < 1024) {
			return (long) b + "B";
		}
		if (b < 1024 * 1024) {
			return df.format(b / 1024) + "KB";
		}
		if (b < 1024.0 * 1024 * 1024) {
			return df.format(b / (1024 * 1024)) + "MB";
		}
		return df.format(b / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** The last path segment of a URL, without query, decoded. */
	public static String getNetFileName(String url) {
		if (url == null) {
			return null;
		}
		String s = url;
		int q = s.indexOf('?');
		if (q >= 0) {
			s = s.substring(0, q);
		}
		s = s.substring(s.lastIndexOf('/') + 1);
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** The Content-Length the server gives for the URL, or -1. */
	public static int getContentLengthFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			return conn.getResponseCode() / 100 == 2 ? conn.getContentLength() : -1;
		} catch (Exception e) {
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The extension without the dot, or "". */
	public static String getFileExtension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** The file path behind a file: or content: Uri. */
	public static String getPath2(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int i = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (i >= 0 && cursor.getString(i) != null) {
					return cursor.getString(i);
				}
			}
		} catch (Exception e) {
			// no data column: copy the content below
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		try {
			File out = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + "_" + uri.getLastPathSegment());
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				copy(in, new FileOutputStream(out));
			} finally {
				in.close();
			}
			return out.getAbsolutePath();
		} catch (Exception e) {
			return uri.getPath();
		}
	}

	public static String getFilePath(Context context, Uri uri) {
		return getPath2(context, uri);
	}

	/** Opens the file with an app that views its type; false when none can. */
	public static boolean openFile(Context context, String fileName, String path) {
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		String ext = getFileExtension(new File(fileName == null ? path : fileName)).toLowerCase(Locale.US);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
			return false;
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The icon of the file's type. */
	public static void setFileImg(ImageView view, String fileName) {
		String ext = fileName == null ? "" : getFileExtension(new File(fileName)).toLowerCase(Locale.US);
		int res;
		if (ext.equals("pdf")) {
			res = R.drawable.pdf_resource_down;
		} else if (ext.startsWith("ppt")) {
			res = R.drawable.ppt_resource_down;
		} else if (ext.equals("txt")) {
			res = R.drawable.txt_resource_down;
		} else {
			res = R.drawable.doc_resource_down;
		}
		view.setImageResource(res);
	}

	/** Writes a base64 image into the image directory; the file's path. */
	public static String GenerateImage(Context context, String base64, String name) {
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			File out = new File(getImageDir(), name + "_" + Integer.toHexString(base64.hashCode()) + ".png");
			OutputStream os = new FileOutputStream(out);
			try {
				os.write(bytes);
			} finally {
				os.close();
			}
			return out.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] File2Bytes(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				copy(in, out);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
