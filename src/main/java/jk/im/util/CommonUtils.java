/*
 * Collects static helpers for the chat client: epoch-millisecond times and their display strings,
 * comma-joined sorted participant lists, bitmap scaling and JPEG recompression, and writing
 * received byte arrays to voice, image or cache files. The image path runs through
 * decodeSampledBitmapFromInput, which asks getNewWIdthAndHeight for a target size and then
 * calculateInSampleSize for a decode factor. The three static byte-saving methods share one shape:
 * each wraps a FileOutputStream in a buffer and passes the raw stream to close in a finally block.
 * The only state carried between calls is the image counter kept in SystemMap.
 */
package jk.im.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import net.duohuo.dhroid.util.FileUtil;

public class CommonUtils {
	/**
	 * 获取当前时间戳
	 * 
	 * @return
	 */
	public static long getTimeForChinaTimeZone() {
		// Calendar.getInstance uses the default zone, but getTimeInMillis is zone-independent
		// epoch milliseconds, so the result equals System.currentTimeMillis at that moment.
		Calendar c = Calendar.getInstance();
		return c.getTimeInMillis();
	}

	/**
	 * 返回给定时间戳对应的毫秒值
	 * 
	 * @return
	 */
	public static long getTimeForChinaTimeZone(long time) {
		// Setting and reading back the same epoch value returns the argument unchanged; the zone
		// has no effect on it.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.getTimeInMillis();
	}

	/**
	 * 群、会话用户按字母排序
	 * 
	 * @param str
	 * @return
	 */
	public static String sortParties(String[] str) {
		StringBuilder parties = new StringBuilder();
		// Sorts the caller's array in place, so the caller sees it reordered; for {"b","a"} the
		// result is "a,b".
		Arrays.sort(str);
		for (int i = 0; i < str.length; i++) {
			parties.append(str[i]).append(",");
		}
		// An empty array leaves the builder empty, and trimming the trailing comma would call
		// substring(0, -1), so "" is returned first.
		if (parties.length() == 0) {
			return "";
		}
		return parties.substring(0, parties.length() - 1);
	}

	/**
	 * 群、会话用户按字母排序
	 * 
	 * @param set
	 * @return
	 */
	public static String sortParties(Set<String> set) {
		// Null and empty sets return "" early, which also keeps the final substring from getting
		// an end index of -1.
		if (set == null || set.isEmpty()) {
			return "";
		}
		// Copies the set into an array because a Set has no order to sort by; the output matches
		// sortParties(String[]) for the same members.
		Iterator<String> it = set.iterator();
		String[] str = new String[set.size()];
		int count = 0;
		while (it.hasNext()) {
			str[count++] = it.next();
		}
		Arrays.sort(str);
		StringBuilder parties = new StringBuilder();
		for (int i = 0; i < str.length; i++) {
			parties.append(str[i]).append(",");
		}
		return parties.substring(0, parties.length() - 1);
	}

	/**
	 * 格式化时间戳
	 * 
	 * @param timeMills
	 * @return
	 */
	public static String DateFormat(String timeMills) {
		String s = "";

		// A null, empty or literal "null" value yields ""; any other text must parse as a long, or
		// Long.valueOf throws NumberFormatException to the caller.
		if (timeMills != null && !"".equals(timeMills)
				&& !"null".equals(timeMills)) {
			Date time = new Date();
			time.setTime(Long.valueOf(timeMills));

			// Formats in the device's default time zone, giving text such as "2014-04-22
			// 17:27:27".
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			s = formatter.format(time);
		}

		return s;

	}

	/**
	 * 格式化时间戳
	 * 
	 * @param timeMills
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String timeFormat(String timeMills) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			String time = "";
		try {
			long msgTime = Long.parseLong(timeMills);
			String msgDayString = formatter.format(msgTime);
			// Formatting to yyyyMMdd and parsing back drops the time of day, giving local midnight
			// of the message's day; the same is done for now, so the two days can be compared as
			// plain numbers.
			long msgDayMills = formatter.parse(msgDayString).getTime();

			long curTime = System.currentTimeMillis();
			String curDayString = formatter.format(curTime);
			long curDayMills = formatter.parse(curDayString).getTime();
			if (msgDayMills == curDayMills) {

				SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
				// Milliseconds since local midnight; 43200000 is 12 hours, so 11:59 gives 上午 and
				// 12:00:00.001 gives 下午, with the HH:mm text appended.
				long differTime = msgTime - msgDayMills;
				String timeStr = timeFormatter.format(msgTime);
				if (differTime <= 43200000) {// 上午
					time = "上午" + timeStr;
				} else {
					time = "下午" + timeStr;
				}
			} else if (msgDayMills + 24 * 60 * 60 * 1000 == curDayMills) {// 昨天
				time = "昨天";
			} else if (curDayMills - msgDayMills <= 7 * 24 * 60 * 60 * 1000) {// 一周内
				Date msgDate = new Date(msgTime);
				SimpleDateFormat weekFormatter = new SimpleDateFormat("EEEE");
				String weekStr = weekFormatter.format(msgDate);
				time = weekStr;
			} else {
				// Older messages show a short date such as "14/04/22".
				SimpleDateFormat dateFormatter = new SimpleDateFormat(
						"yy/MM/dd");
				String timeStr = dateFormatter.format(msgTime);
				time = timeStr;
			}
		} catch (Exception e) {
			time = "未知";
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 按指定宽高缩放图片
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		// Scale factors are target over source per axis, so 100x50 to 200x100 gives 2.0 and 2.0;
		// the axes are scaled independently, so the aspect ratio is kept only if the targets share
		// it.
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}

	/**
	 * 压缩图片
	 * 
	 * @param bitMap
	 * @param size
	 * @return
	 */
	public static Bitmap convertBmp(Bitmap bitMap, float size) {
		// Encodes at JPEG quality 100, lowers the quality by 10 until the encoded size is at most
		// size kilobytes, then decodes those bytes into a new bitmap.
		Bitmap bitmap = bitMap;
		int quality = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		float imageSize;
		do {
			// Bytes are divided by 1024, so size is compared in kilobytes.
			imageSize = baos.toByteArray().length / 1024f;
			if (imageSize <= size)
				break;
			quality -= 10;
			baos.reset();
		} while (quality > 0 && (bitmap.compress(Bitmap.CompressFormat.JPEG, quality,
				baos) || true));
		// When quality drops from 10 to 0 the loop exits with a just-reset, empty buffer; this
		// re-encodes at 10, so 10 is the lowest quality used even if size is still exceeded.
		if (baos.size() == 0)
			bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
		bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 根据Uri解码出缩放后的图片
	 * 
	 * @param resolver
	 * @param uri
	 * @return
	 * @throws Exception
	 */
	public static Bitmap decodeSampledBitmapFromInput(ContentResolver resolver,
			Uri uri) throws Exception {
		InputStream mInput = null;
		Bitmap bmp = null;
		// 先只返回图片的宽高
		mInput = resolver.openInputStream(uri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(mInput, null, options);// 加载bitmap (getWidth)
		if (mInput != null) mInput.close();
		// 取出宽和高
		int width = options.outWidth;
		int height = options.outHeight;

		// BitmapFactory reports -1 for the dimensions when the stream cannot be decoded, and then
		// null is returned.
		if (width != -1 && height != -1) {
			// 根据原图的大小，获取需要转换的宽
			int[] newWIdthAndHeight = getNewWIdthAndHeight(width, height);
			// 计算缩放的比例
			options.inSampleSize = calculateInSampleSize(options,
					newWIdthAndHeight[0], newWIdthAndHeight[1]);
			// 开始读入图片，此时把options.inJustDecodeBounds 设回false了
			options.inJustDecodeBounds = false;
			mInput = resolver.openInputStream(uri);
			bmp = BitmapFactory.decodeStream(mInput, null, options);
			if (mInput != null) mInput.close();
		}
		return bmp;
	}

	/**
	 * 根据原图的大小，获取最终需要缩放的宽和高
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	public static int[] getNewWIdthAndHeight(int width, int height) {
		// Widths above 200 are capped at 200 and heights above 1000 become 300 whatever the width;
		// otherwise height follows the width's ratio: 400x300 gives 200x150, 400x2000 gives
		// 200x300, and 100x500 stays 100x500.
		int[] widthAndHeight = new int[2];
		int newWidth = 0;
		int newHeight = 0;
		// 缩放后的图片超过最大宽或高的时候
		if (width > 200) {
			newWidth = 200;
			if (height > 1000) {
				newHeight = 300;
			} else {
				// Float division keeps the aspect ratio and the int cast truncates, so 300x200
				// gives 200x133.
				float scaleNum = (float) width / height;
				newHeight = (int) (newWidth / scaleNum);
			}
		} else {
			newWidth = width;
			if (height > 1000) {
				newHeight = 300;
			} else {
				newHeight = height;
			}
		}

		widthAndHeight[0] = newWidth;
		widthAndHeight[1] = newHeight;
		return widthAndHeight;
	}

	/**
	 * 计算图片的缩放比例
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		// 原图的宽高
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// Only a source larger than the target in either dimension is subsampled; otherwise 1
		// keeps full size.
		if (height > reqHeight || width > reqWidth) {
			// 根据高度来算需要缩放的比例
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				// 根据宽度来算缩放的比例
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/** Closes a stream or socket, if it was opened; a failed close is only logged. */
	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 存储语音
	 * 
	 * @param ct
	 * @param bt
	 * @param voiceName
	 * @return
	 */
	public static String saveByteIntoVoiceFile(Context ct, byte[] bt,
			String voiceName) {
		// The file goes into FileUtil's record directory as <voiceName>.m4a, replacing any file of
		// that name.
		File dir = FileUtil.getRecordDir();
		File f = new File(dir.getAbsolutePath(), voiceName + ".m4a");
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			bos = new BufferedOutputStream(fos);
			bos.write(bt);

			bos.flush();
			bos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// bos.close already closes fos; closing the raw stream here still releases the file
			// when write or flush threw first.
			close(fos);
		}
		// The path is returned even when writing failed, since every exception is only logged.
		return f.getAbsolutePath();
	}

	/**
	 * 存储图片
	 * 
	 * @param ct
	 * @param bt
	 * @param imgName
	 * @return
	 */
	public static String saveByteIntoImgFile(Context ct, byte[] bt,
			String imgName) {
		File dir = FileUtil.getImageDir();
		// Saved as <imgName>.png in FileUtil's image directory whatever format the bytes hold.
		File f = new File(dir.getAbsolutePath(), imgName + ".png");
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			bos = new BufferedOutputStream(fos);
			bos.write(bt);

			bos.flush();
			bos.close();
			return f.getAbsolutePath();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(fos);
		}
		// Null is returned when the write failed.
		return null;
	}

	/**
	 * Unlike the other helpers this is an instance method, so it needs a CommonUtils object;
	 * arrays under three bytes and an empty path are skipped without notice.
	 */
	public void byte2image(byte[] data, String path) {
		if (data.length < 3 || path.equals(""))
			return;
		try {
			// Errors are printed and swallowed, so the caller cannot tell whether the file was
			// written.
			FileOutputStream imageOutput = new FileOutputStream(new File(path));
			imageOutput.write(data, 0, data.length);
			imageOutput.close();
		} catch (Exception ex) {
			System.out.println("Exception: " + ex);
			ex.printStackTrace();
		}
	}

	public static String getDiskCacheDir(Context context) {
		String cachePath = null;
		// Returns the path of the app-private cache directory from the Context, which the system
		// may clear when storage runs low.
		cachePath = context.getCacheDir().getPath();
		return cachePath;
	}

	/**
	 * 格式化时间戳
	 * 
	 * @param time
	 *            2014-04-22T17:27:27.000Z
	 * @return 对应的毫秒数字符串，为空或解析失败时返回""
	 */
	public static String DateFormatForT(String time) {
		String s = "";

		if (time != null && !"".equals(time)) {
			// Turns the literal Z suffix into " UTC" so the text fits the pattern's
			// space-separated zone field: "2014-04-22T17:27:27.000Z" becomes
			// "2014-04-22T17:27:27.000 UTC" before parsing.
			time = time.replace("Z", " UTC");
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS Z");
			Date dt;
			try {
				dt = format.parse(time);
			} catch (ParseException e) {
				return s;
			}
			// The parsed Date becomes its epoch milliseconds written as a decimal string.
			s = dt.getTime() + "";
		}
		return s;
	}

	/**
	 * 存储图片
	 * 
	 * @param ct
	 * @param bt
	 * @param messageId
	 * @return
	 */
	public static String saveByteIntoImageFile(Context ct, byte[] bt,
			String messageId) {
		// Images go into the app cache directory, created with any missing parents.
		String path = getDiskCacheDir(ct);
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The counter kept in SystemMap under "image_count" gives each call a new name,
		// chatImage_1.jpeg, chatImage_2.jpeg and so on; it is stored before the write, so a failed
		// write still uses up its number.
		int count = SystemMap.getInt("image_count", 0);
		count++;
		// File(parent, child) joins the leading slash onto the parent, so the file sits directly
		// inside the cache directory.
		File f = new File(path, "/chatImage_" + count + ".jpeg");
		SystemMap.setInt("image_count", count);
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			bos = new BufferedOutputStream(fos);
			bos.write(bt);
			bos.flush();
			bos.close();
			return f.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(fos);
		}
		return null;
	}
}
