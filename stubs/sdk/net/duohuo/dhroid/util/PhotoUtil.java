// Stand-in for dhroid's PhotoUtil (dhroid is served by no registry): taking or picking a photo,
// cropping it, and scaling the result.
package net.duohuo.dhroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoUtil {

	/** Asks camera or gallery; the camera writes into out, the gallery answers with a Uri. */
	public static void getPhoto(final Activity activity, final int cameraCode, final int pickCode, final File out) {
		new AlertDialog.Builder(activity).setTitle("选择图片")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
							activity.startActivityForResult(intent, cameraCode);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							activity.startActivityForResult(intent, pickCode);
						}
					}
				}).show();
	}

	/** Crops the picked image into path. */
	public static void onPhotoFromPick(Activity activity, int zoomCode, String path, Intent data, int w, int h, int aspect) {
		if (data == null || data.getData() == null) {
			return;
		}
		crop(activity, zoomCode, data.getData(), path, w, h, aspect);
	}

	/** Crops the camera's file at path into the same path. */
	public static void onPhotoFromCamera(Activity activity, int zoomCode, String path, int w, int h, int aspect) {
		crop(activity, zoomCode, Uri.fromFile(new File(path)), path, w, h, aspect);
	}

	private static void crop(Activity activity, int zoomCode, Uri in, String path, int w, int h, int aspect) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(in, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspect);
		intent.putExtra("aspectY", aspect);
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, zoomCode);
	}

	/** Scales the image at path to fit w x h and writes it back as JPEG of that quality. */
	public static File onPhotoZoom(String path, int w, int h, int quality) {
		File file = new File(path);
		Bitmap bitmap = getLocalImage(file, w, h);
		if (bitmap == null) {
			return file;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// the file stays as it was
		}
		return file;
	}

	/** The image of the file scaled down to fit w x h, or null. */
	public static Bitmap getLocalImage(File file, int w, int h) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
		int sample = 1;
		while (opt.outWidth / (sample * 2) >= w && opt.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opt = new BitmapFactory.Options();
		opt.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}

	/** The file the user picked, or null. */
	public static File checkFile(Activity activity, Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		String path = FileUtil.getPath2(activity, data.getData());
		return path == null ? null : new File(path);
	}
}
