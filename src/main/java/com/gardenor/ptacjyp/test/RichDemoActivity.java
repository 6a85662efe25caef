/*
 * Lets a user compose a title and a rich-text body: the attachment, image, camera and record
 * buttons start other activities for a result, and onActivityResult splices HTML fragments into
 * the body at the cursor through Html.fromHtml, with imageGetter decoding local URIs into bitmaps
 * scaled toward the screen size. Picked images instead go through UploadFileToJkUtil and come back
 * in transferred as a URL that is inserted as a remote image. Saving checks for empty or oversized
 * input, converts the body to HTML and posts it with DhNet, while filepathes collects the paths
 * and URLs gathered along the way.
 */
package com.gardenor.ptacjyp.test;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import jk.im.util.UploadFileToJkUtil;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.PhotoUtil;
import net.duohuo.dhroid.util.URLImageParserUtil;

/**
 * 富文本编辑Demo
 */
public class RichDemoActivity extends BaseActivity implements
		UploadFileToJkUtil.UploadFileToJkListener {

	private SimpleDateFormat simpledateformat;

	/**
	 * Stays 0 unless assigned, and 0 makes saveDemand call insert rather than update.
	 */
	private long id;// 课程表记录ID

	private String time;// 获取当前时间

	private String status = "新建";// 标记课程表的执行判定

	private int screeWidth;

	private int screeHeight;

	/**
	 * Upper limit on the body's character count checked in saveDemand, derived from the heap limit
	 * in onCreate.
	 */
	private float MAXSIZE;// 允许的最大Drawable的大小

	private ContentResolver contentresolver;

	private String title;

	private String content;

	private EditText titleET;// 需求的标题EditText

	private EditText contentET;// 需求显示EditText

	private Button attachmentButton;// 附件Button

	private Intent fileChooserIntent;// 附件Button用到的Intent

	/**
	 * Intent extra key read for the chosen path when an attachment result carries no data URI.
	 */
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";

	/**
	 * The four request codes are distinct so onActivityResult can tell which activity returned;
	 * each branch there also requires RESULT_OK.
	 */
	private final int AttachmentCode = 501;// 为附件上传制作标记

	private final int INSERTIMG_CODE = 502;// 为图片上传制作标记

	private final int PictureButtonCode = 504;// 为拍照上传制作标记

	private final int RecordButtonCode = 503;// 为录音上传制作标记

	private Button insertImgButton;// 上传图片

	private Button pictureButton;// 拍照Button

	private Button recordButton;// 录音Button

	private String path;

	/**
	 * Accumulates local paths of attachments, photos and recordings plus URLs of uploaded images,
	 * in the order they arrive.
	 */
	private ArrayList<String> filepathes = new ArrayList<>();

	/**
	 * 保存Button
	 */
	private Button saveButton;

	/**
	 * 教师ID
	 */
	@InjectView(id = R.id.teacherId)
	private EditText teacherId;

	private RichDemoActivity mActivity;
	private Context mContext;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp_rich_edit_activity);
		
		mActivity = this;
		mContext = this;

		mApplication = MyApplication
				.getInstanceToInitIm(mContext);

		// Created after mApplication is set because it is passed in; registering this activity as
		// listener routes upload results to transferred.
		mUploadFileToJkUtil = new UploadFileToJkUtil(mContext,
				mApplication, mActivity);
		mUploadFileToJkUtil.setListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screeWidth = dm.widthPixels;
		screeHeight = dm.heightPixels;
		// maxMemory is in bytes, so dividing by 1024 gives kilobytes, and the integer division by
		// 8 sets MAXSIZE; e.g. a 64 MB heap gives 65536 / 8 = 8192, so bodies over 8192 characters
		// are refused.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		MAXSIZE = maxMemory / 8;
		contentresolver = getContentResolver();
		// Runs after setContentView so the findViewById lookups find the layout's views.
		setListener();
	}

	private void setListener() {
		saveButton = (Button) this.findViewById(R.id.savedemand);
		attachmentButton = (Button) this.findViewById(R.id.attachment);
		pictureButton = (Button) this.findViewById(R.id.takepicture);
		insertImgButton = (Button) this.findViewById(R.id.insertimg);
		recordButton = (Button) this.findViewById(R.id.record);
		titleET = (EditText) this.findViewById(R.id.editTitle);
		contentET = (EditText) this.findViewById(R.id.editContent);
		saveButton.setOnClickListener(new SaveButtonListener());// 首先注册监听事件

		attachmentButton.setOnClickListener(new AttachmentButtonListener());// 监听附件按钮事件

		pictureButton.setOnClickListener(new PictureButtonListener());// 监听拍照按钮事件

		recordButton.setOnClickListener(new RecordButtonListener());// 监听录音按钮事件

		insertImgButton.setOnClickListener(new InsertImgButtonListener());// 监听插入图片按钮事件
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0 放弃，正常 -1
		if (resultCode != 0) {
			// A result code of 0 (cancelled) skips everything; other codes reach the branches
			// below, each of which proceeds only on RESULT_OK with its own request code.
			if (resultCode == RESULT_OK && requestCode == AttachmentCode) {
				// Prefers the returned data URI resolved to a path, otherwise falls back to the
				// EXTRA_FILE_CHOOSER string extra; a null from either leads to the failure toast.
				String filePath = data.getData() != null ? FileUtil.getPath2(this, data.getData()) : data
						.getStringExtra(RichDemoActivity.EXTRA_FILE_CHOOSER);
				if (filePath != null) {
					toast("选择文件为: " + filePath);
					filepathes.add(filePath);

					// The body shows a fixed download icon linked to that icon's own resource URI;
					// the chosen file's path is kept only in filepathes.
					Uri uri = getDrawableURI(R.drawable.act_work_download);
					Editable eb = contentET.getEditableText();
					int startPosition = contentET.getSelectionStart();
					// Html.fromHtml calls imageGetter for each img src, so the icon is decoded
					// through the content resolver before the fragment is inserted at the cursor.
					eb.insert(startPosition, Html.fromHtml("<br/><a href='"
							+ uri.toString() + "'>附件<img src='"
							+ uri.toString() + "'/></a><br/>", imageGetter,
							null));
				} else {
					toast("打开文件管理器失败");
				}
			}
			if (resultCode == RESULT_OK && requestCode == INSERTIMG_CODE) {
				// The upload runs through mUploadFileToJkUtil, and the image reaches the body only
				// later, when transferred receives its URL.
				File file = PhotoUtil.checkFile(mActivity, data);
				mUploadFileToJkUtil.upLoadFile(FileUtil.File2Bytes(file),
						file.getName());
			}
			// 拍照
			if (resultCode == RESULT_OK && requestCode == PictureButtonCode) {
				// 拿到照片地址
				Uri uri = data.getData();
				// With no returned URI there is nothing to insert, so the method returns without
				// touching the body.
				if (uri == null) {
					return;
				}
				// 获得上传绝对路径
				filepathes.add(getRealPathFromURI(uri));
				System.out.println("拍照:" + uri);
				// Resolves the same URI again through managedQuery; the result is only printed.
				String filestr = getAbsoluteImagePath(uri);
				System.out.println("filestr" + filestr);

				Editable eb = contentET.getEditableText();
				int startPosition = contentET.getSelectionStart();
				// Unlike attachments, the photo's own content URI is the img source, so
				// imageGetter decodes the actual picture scaled to the screen.
				eb.insert(startPosition, Html.fromHtml("<br/><img src='"
						+ uri.toString() + "'/><br/>", imageGetter, null));
			}
			// 录音
			if (resultCode == RESULT_OK && requestCode == RecordButtonCode) {
				Uri uri = data.getData();
				if (uri == null) {
					return;
				}
				// 获得上传绝对路径
				filepathes.add(getRealPathFromURI(uri));
				System.out.println("录音:" + uri);
				String filestr = getAbsoluteImagePath(uri);
				System.out.println("filestr" + filestr);
				// Recordings are shown like attachments, with the download icon rather than
				// anything taken from the audio.
				Uri drawableURI = getDrawableURI(R.drawable.act_work_download);
				Editable eb = contentET.getEditableText();
				int startPosition = contentET.getSelectionStart();
				eb.insert(startPosition, Html.fromHtml("<br/><a href='"
						+ drawableURI.toString() + "'>录音文件<img src='"
						+ drawableURI.toString() + "'/></a><br/>", imageGetter,
						null));
			}
		}
	}

	private Uri getDrawableURI(int resourcesid) {
		Resources r = getResources();
		Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
				+ r.getResourcePackageName(resourcesid) + "/"
				+ r.getResourceTypeName(resourcesid) + "/"
				+ r.getResourceEntryName(resourcesid));

		return uri;
	}

	/**
	 * Used for every local img inserted by onActivityResult; any failure in parsing, decoding or
	 * wrapping is caught and yields a null Drawable.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {
				Uri uri = Uri.parse(source);
				Bitmap bitmap = getimage(contentresolver, uri);
				drawable = getMyDrawable(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return drawable;
		}
	};

	/**
	 * 根据Bitmap得到Drawable资源
	 * 
	 * @param bitmap
	 * @return
	 */
	private static Drawable getMyDrawable(Bitmap bitmap) {
		// Bounds are set to the intrinsic size because the span Html creates sizes the image from
		// its bounds; with none set it would take up no space.
		Drawable drawable = new BitmapDrawable(bitmap);

		int imgHeight = drawable.getIntrinsicHeight();
		int imgWidth = drawable.getIntrinsicWidth();
		drawable.setBounds(0, 0, imgWidth, imgHeight);

		return drawable;
	}

	/**
	 * 得到Bitmap
	 * 
	 * @param cr
	 *            ContentResolver
	 * @param uri
	 *            获取图片的URI
	 * @return Bitmap
	 */
	private Bitmap getimage(ContentResolver cr, Uri uri) {
		Bitmap bitmap;
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// First pass decodes only the header, filling outWidth and outHeight without
			// allocating pixels.
			newOpts.inJustDecodeBounds = true;
			InputStream in = cr.openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, newOpts);
			} finally {
				in.close();
			}
			// Reset so the second pass returns a bitmap rather than only the dimensions.
			newOpts.inJustDecodeBounds = false;
			int imgWidth = newOpts.outWidth;
			int imgHeight = newOpts.outHeight;
			// Only the larger side decides the factor, by integer division against the matching
			// screen side; e.g. a 3000x2000 image on a 1080-wide screen gets 3000 / 1080 = 2.
			// Square images and images within the screen keep 1, and the decoder rounds the factor
			// down to a power of two, so 3 acts as 2.
			int scale = 1;
			// 缩放的比例,通过inSampleSize来进行缩放，其值表明缩放的倍数
			if (imgWidth > imgHeight && imgWidth > screeWidth)
				scale = imgWidth / screeWidth;
			else if (imgHeight > imgWidth && imgHeight > screeHeight)
				scale = imgHeight / screeHeight;
			newOpts.inSampleSize = scale;
			// 解码文件
			in = cr.openInputStream(uri);
			// The first stream was consumed and closed by the bounds pass, so a fresh one is
			// opened for the real decode.
			try {
				bitmap = BitmapFactory.decodeStream(in, null, newOpts);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, including a URI that cannot be opened, returns null to imageGetter.
			System.out.println("文件不存在");
			bitmap = null;
		}
		return bitmap;
	}

	private class AttachmentButtonListener implements View.OnClickListener {// 附件图片
		@Override
		public void onClick(View v) {
			// The picker is offered only when external storage is mounted; otherwise a toast says
			// the feature is unavailable.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {// 手机存在SD卡时
				// Only builds the intent into fileChooserIntent, so it has to run before the next
				// line, which launches that field.
				startChooseFileActivity();
				startActivityForResult(fileChooserIntent, AttachmentCode);
			} else {
				toast("手机未安装SD卡,该功能不可用");
			}
		}

		private void startChooseFileActivity() {
			fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
		}
	}

	private class InsertImgButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, INSERTIMG_CODE);

		}
	}

	class PictureButtonListener implements View.OnClickListener {// 拍照图片
		@Override
		public void onClick(View v) {
			// No output location is passed to the camera, so the result is used only when it
			// carries a data URI.
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(intent, PictureButtonCode);
		}
	}

	class RecordButtonListener implements View.OnClickListener {// 录音按钮监听事件
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(
					"android.provider.MediaStore.RECORD_SOUND");
			startActivityForResult(intent, RecordButtonCode);
		}
	}

	class SaveButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			saveDemand();//  保存需求
		}
	}

	private void toast(CharSequence hint) {
		Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 保存需求
	 * 
	 * @Title: saveDemand
	 * @return void 返回类型
	 */
	private void saveDemand() {
		// 使软键盘失去焦点
		hideSoftInputWin();
		// 得到内容的数据
		content = contentET.getText().toString();// 得到需求的内容
		// 得到标题的数据
		title = titleET.getText().toString();// 得到需求的标题
		// Either field being empty shows the failure dialog instead of saving.
		if (title == null || title.equals("") || content == null
				|| content.equals("")) {// 判定传入的标题和内容是否为空
			prompt("保存失败", "标题或内容为空");
		} else {
			// 判定内容大小是否超过允许的最大值
			if (content.length() > MAXSIZE) {
				// Length is counted in characters of the plain text and compared with MAXSIZE,
				// e.g. 9000 characters against 8192 refuses the save.
				Toast.makeText(this.getApplicationContext(), "数据太大,保存失败",
						Toast.LENGTH_LONG).show();
			} else {
				// insert converts the body to HTML and posts it, update only converts and toasts,
				// and uploadDataToWeb runs after either.
				if (id == 0) {
					insert();
				} else {
					update();
				}
				uploadDataToWeb();// 上传数据到服务器
			}
		}
	}

	/**
	 * 将数据上传到服务器
	 * 
	 * @Title: uploadDataToWeb
	 * @return void 返回类型
	 */
	private void uploadDataToWeb() {

	}

	/**
	 * 返回到主页面
	 */
	private void backtoMainTab() {
	}

	/**
	 * 将内容转为Html并发送通知
	 * 
	 * @Title: insert
	 * @return void 返回类型
	 */
	private void insert() {
		Editable eb = contentET.getEditableText();
		// Replaces the plain text read in saveDemand with the HTML form of the editable, which
		// keeps inserted images and links as markup.
		content = Html.toHtml(eb);
		Log.i("RichDemo", "富文本的转换content>>>" + title + content);
		DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/appNotice/teacherSendNotice.do");
		// The class grade id is the fixed value 31, and the customer id is whatever is typed in
		// the teacherId field.
		dhNet.addParam("classGradeid", "31");
		dhNet.addParam("content", content);
		dhNet.addParam("title", title);
		dhNet.addParam("fileUrl", "");
		dhNet.addParam("customerId", teacherId.getText().toString());
		NetTask task = new NetTask(mActivity) {

			@Override
			public void doInBackground(Response response) {
				// The response body is only logged, and doInUI does nothing, so the screen does
				// not reflect the server's answer.
				Log.i(RichDemoActivity.this.TAG, response.plain());
			}

			@Override
			public void onErray(Response response) {
				super.onErray(response);
			}

			@Override
			public void doInUI(Response response, Integer transfer) {
			}
		};
		dhNet.setProgressMsg("正在获取联系人信息");
		// 禁止本地缓存
		dhNet.useCache(CachePolicy.POLICY_NOCACHE);
		dhNet.doPost(task);
		time = getTime();
		// This toast is unconditional: it does not depend on anything task receives.
		Toast.makeText(this.getApplicationContext(), "需求数据已经保存",
				Toast.LENGTH_LONG).show();
	}

	private String getTime() {
		// The pattern yields year, month, day, hour, minute and second with Chinese unit markers
		// and a trailing space; a new formatter is built on each call.
		simpledateformat = new SimpleDateFormat("yyyy年MM月dd日HH时:mm分:ss秒 ");
		return simpledateformat.format(new Date());
	}

	private void update() {
		Editable eb = contentET.getEditableText();
		content = Html.toHtml(eb);
		Toast.makeText(this.getApplicationContext(), "文件已经保存",
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPause() {// 离开前台时隐藏软键盘
		super.onPause();
		// Hides the keyboard whenever the activity leaves the foreground.
		hideSoftInputWin();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void hideSoftInputWin() {// 使软键盘失去焦点
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses contentET's window token, which the title field shares, so the keyboard is hidden
		// whichever field has focus.
		imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 点击返回键执行
		// Back is consumed here and always goes through the exit dialog instead of the default
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void exit() {// 提示是否结束程序
		new AlertDialog.Builder(RichDemoActivity.this)
				.setTitle("退出")
				.setMessage("你确定要退出程序吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finish follows saveDemand unconditionally, so the activity closes even
						// when the save is refused for empty or oversized input.
						saveDemand();
						finish();
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	private void prompt(String title, String proinfo) {// 提示框
		new AlertDialog.Builder(RichDemoActivity.this)
				.setTitle(title)
				.setMessage(proinfo)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * 
	 * @Title: prompt2
	 * @param: title
	 * @param: proinfo
	 * @return void 返回类型
	 */
	private void prompt2(String title, String proinfo) {
		new AlertDialog.Builder(RichDemoActivity.this)
				.setTitle(title)
				.setMessage(proinfo)
				.setPositiveButton("同步", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sync runs startService before the same two steps the cancel button runs.
						startService();
						loadsqlite();
						backtoMainTab();
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								loadsqlite();
								backtoMainTab();
							}
						}).show();
	}

	/**
	 * 
	 * @Title: startService
	 * @return void 返回类型
	 */
	private void startService() {

	}

	/**
	 * 
	 * @Title: loadsqlite
	 * @return void 返回类型
	 */
	private void loadsqlite() {

	}

	/**
	 * uri转绝对路径
	 * 
	 * @Title: getAbsoluteImagePath
	 * @param uri
	 * @return String 返回类型
	 */
	private String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery hands the cursor's lifecycle to the activity, so it is not closed here; the
		// DATA column of the first row is returned.
		Cursor cursor = this.managedQuery(uri, proj, // Which columns to return
				null, // WHERE clause; which rows to return (all rows)
				null, // WHERE clause selection arguments (none)
				null); // Order-by clause (default order)
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);

	}

	/**
	 * uri转绝对路径
	 * 
	 * @Title: getRealPathFromURI
	 * @param contentUri
	 * @return String 返回类型
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(this.getApplicationContext(),
				contentUri, proj, null, null, null);
		// loadInBackground runs the query synchronously on the calling thread, here the UI thread
		// in onActivityResult; the cursor is closed in finally after DATA is read from the first
		// row.
		Cursor cursor = loader.loadInBackground();
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	}

	private MyApplication mApplication;
	private UploadFileToJkUtil mUploadFileToJkUtil;

	@Override
	public void transferred(Map<String, String> upLoadRespose) {
		// Called by UploadFileToJkUtil with the upload response map; the image URL is read under
		// the key url.
		Log.i(TAG, upLoadRespose.toString());
		String imgUrl = upLoadRespose.get("url");

		filepathes.add(imgUrl);

		Editable eb = contentET.getEditableText();
		int startPosition = contentET.getSelectionStart();
		// Remote images use URLImageParserUtil as image getter instead of imageGetter, and are
		// inserted at the current cursor position.
		eb.insert(
				startPosition,
				Html.fromHtml(
						"<br/><img src='" + imgUrl + "'/><br/>",
						new URLImageParserUtil(contentET, null,
								mContext, mActivity), null));
	}
}
