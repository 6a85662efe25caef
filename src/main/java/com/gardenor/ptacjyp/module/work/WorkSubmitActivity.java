/*
 * Screen where a parent writes a homework submission: text in an EditText, images inserted inline
 * as HTML image spans, and up to four attachments listed below it. addRichContent launches a
 * camera, gallery or file picker and records its request code in OPERATION_CODE. onActivityResult
 * re-encodes images to JPEG through saveFile and hands files to UploadFileToJkUtil. Its
 * transferred callback reads OPERATION_CODE to decide whether the returned url becomes an inline
 * image or an attachment row and an entry in filepathes. send converts the text to HTML and posts
 * it with the joined attachment urls, disabling the send button until a response or error arrives.
 */
package com.gardenor.ptacjyp.module.work;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.EaAppUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import jk.im.chat.entity.ChatEntity;
import jk.im.util.UploadFileToJkUtil;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.ImageUtil;
import net.duohuo.dhroid.util.URLImageParserUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交作业
 */
public class WorkSubmitActivity extends BaseActivity implements UploadFileToJkUtil.UploadFileToJkListener {
	// 页面Context
	private Context mContext;
	private WorkSubmitActivity mActivity;
	private MyApplication mApplication;

	// 添加附件,插入图片code,第三方code
	private final int AttachmentCode = 501;
	private final int INSERTIMG_CODE = 502;
	private final int PictureButtonCode = 503;

	/**
	 * Request code of the last picker launched; transferred routes upload results by it because
	 * the callback carries no request code of its own. Starts at 0, which matches no case, so a
	 * callback before any picker does nothing.
	 */
	private int OPERATION_CODE = 0;
	/**
	 * Url of the latest attachment upload, also stored as the tag of its row so deletion can find
	 * it.
	 */
	private String rpsUploadFileUrl;
	private Dialog mServerChackDialog;// 提交中的dialog

	@InjectView(id = R.id.sl_submit_content)
	private ScrollView mScrollView;
	// 底部添加图片按钮
	@InjectView(id = R.id.add_work_camera, click = "addRichContent")
	private ImageView mAddImageFromCamera;
	@InjectView(id = R.id.add_work_file, click = "addRichContent")
	private ImageView mAddFile;
	@InjectView(id = R.id.add_work_pic, click = "addRichContent")
	private ImageView mAddImageFromGallery;
	/**
	 * File the camera writes to through EXTRA_OUTPUT; onActivityResult replaces it with the
	 * re-encoded copy and then clears it.
	 */
	private File mCurrentPhotoFile = null;
	/**
	 * Count of attachment rows currently counted against the limit: raised when a row is added,
	 * lowered when one is deleted.
	 */
	private int filesSize = 0;

	private String fileName;// 选取的附件的名称;
	private String path;// 照片压缩之后的路径

	private UploadFileToJkUtil mUploadFileToJkUtil;
	private ChatEntity mRichMsgEntity;

	@Inject
	private DhDB mDhDB;

	/**
	 * Uploaded attachment urls in insertion order; send turns its toString into the fileUrl
	 * parameter, e.g. [u1, u2] becomes "u1, u2".
	 */
	private ArrayList<String> filepathes = new ArrayList<String>();// 获取的附件的路径

	// UI控件-用于显示附件
	@InjectView(id = R.id.ll_submit_content)
	private LinearLayout mSubmitContent;
	@InjectView(id = R.id.et_SubmitContent)
	private EditText mContent;

	// 标题栏
	@InjectView(id = R.id.tv_towtext_title_left, click = "toBack")
	private TextView mFinish;
	@InjectView(id = R.id.tv_towtext_title_right, click = "send")
	private TextView mToSend;

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_work_paernt_submit);

		mActivity = WorkSubmitActivity.this;
		mContext = mActivity;
		mApplication = MyApplication.getInstance();

		mFinish.setText("取消");
		mToSend.setText("发送");
		// Registering this activity as listener is what routes finished uploads into transferred.
		mUploadFileToJkUtil = new UploadFileToJkUtil(mContext, mApplication, mActivity);
		mUploadFileToJkUtil.setListener(this);
		initData();

	}

	// 滚动到底部
	private void setBottomView() {
		// Posted so the scroll runs after the caller has finished adding the attachment row.
		mHandler.post(new Runnable() {
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				mScrollView.postInvalidate();
			}
		});
	}

	private void initData() {
		// The intent's ChatEntity supplies getRichId, which send passes as the homework id.
		if (mRichMsgEntity == null) {
			mRichMsgEntity = (ChatEntity) this.getIntent().getSerializableExtra("mRichMsgEntity");
		}
	}

	// 取消发送作业
	public void toBack(View v) {
		finish();
	}

	// 发送作业
	public void send(View v) {
		String contentValue = mContent.getText().toString().trim();
		// Only non-blank text proceeds; attachments alone are not enough to submit.
		if (!"".equals(contentValue) && contentValue.length() != 0) {
			// 发送作业时，加载dialog-ON
			IDialog dialoger = IocContainer.getShare().get(IDialog.class);
			mServerChackDialog = dialoger.showProgressDialog(mContext, "提交中,请稍候~");
			EaAppUtil.closeSoftInput(mContext);// 关闭软键盘
			Editable eb = mContent.getEditableText();
			// toHtml keeps the inserted image spans as img tags, so the content sent is HTML, not
			// plain text.
			String content = Html.toHtml(eb);
			String fileUrls = filepathes.toString();
			// An empty list gives "[]" and so an empty string.
			fileUrls = SubStringDouhao(fileUrls);
			if (content == null || fileUrls == null) {
				toast("编辑的内容格式错误,请重新编辑");
				return;
			}
			// 输入框内容为空时提醒用户填写
			if ("".equals(content) && !"".equals(fileUrls)) {
				toast("请填写留言或提交附件");
				return;
			}
			// Re-enabled once the server answers or the request fails.
			mToSend.setClickable(false);// 防止数据提交完毕前，重复提交
			// Disabling the button above prevents a second post while this one is pending; doInUI
			// and onErray turn it back on.
			toSubmitServer(mApplication.mParentId, mRichMsgEntity.getRichId(), fileUrls, content);
		} else {
			Toast.makeText(mContext, "作业内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	// 去掉列表字符串两端的方括号
	private String SubStringDouhao(String name) {
		// Keeps the text between the first "[" and the last "]", e.g. "[a, b]" gives "a, b".
		int i = name.indexOf("[");
		int j = name.lastIndexOf("]");
		return name.substring(i + 1, j);
	}

	// 提交到服务器
	private void toSubmitServer(String parentId, String homeworkId, String fileUrls, String content) {
		// Removes the host prefix that transferred put in front of each image src.
		content = content.replaceAll(HttpConfig.HOST_URL, "");
		DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/apphomework/parentSubmitHomework.do");
		dhNet.addParam("parentId", parentId);
		dhNet.addParam("homeworkId", homeworkId);
		dhNet.addParam("fileUrl", fileUrls);
		dhNet.addParam("content", content);
		// All handling happens on the UI thread; the background step does nothing.
		NetTask task = new NetTask(this) {
			@Override
			public void doInBackground(Response response) {

			}

			@Override
			public void doInUI(Response response, Integer transfer) {
				JSONObject object = response.jSON();
				try {
					String msgCode = (String) object.get("msgCode");
					// 提交作业成功,返回结果
					if (msgCode != null && !"".equals(msgCode) && "1".equals(msgCode)) {
						mToSend.setClickable(true);// 提交成功,发送按钮可用
						WorkSubmitActivity.this.setResult(RESULT_OK);
						finish();
					} else {
						mToSend.setClickable(true);// 提交失败,发送按钮可用
						toast("提交作业失败,请稍候再试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mToSend.setClickable(true);
					toast("提交作业失败,请稍候再试");
				}
				// 发送作业时，加载dialog-OFF
				if (mServerChackDialog != null) {
					mServerChackDialog.dismiss();
				}
			}

			@Override
			public void onErray(Response response) {
				super.onErray(response);
				mToSend.setClickable(true);
				if (mServerChackDialog != null) {
					mServerChackDialog.dismiss();
				}
			}
		};
		// No cache, so each submission reaches the server.
		dhNet.useCache(CachePolicy.POLICY_NOCACHE);
		dhNet.doPost(task);
	}

	// 点击了"添加图片","添加第三方文件"
	public void addRichContent(View v) {
		switch (v.getId()) {
		case R.id.add_work_camera:
			Log.i(TAG, ">>>选取图片从照相机<<<");
			Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Timestamp name in the image directory; passing its Uri as EXTRA_OUTPUT makes the
			// camera write the full image there.
			mCurrentPhotoFile = new File(FileUtil.getImageDir(), System.currentTimeMillis() + ".jpg");
			Uri imageUri = Uri.fromFile(mCurrentPhotoFile);
			intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intentCamera, PictureButtonCode);

			OPERATION_CODE = PictureButtonCode;
			break;
		case R.id.add_work_pic:
			Log.i(TAG, ">>>选取图片从图库<<<");
			Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentGallery, INSERTIMG_CODE);
			OPERATION_CODE = INSERTIMG_CODE;
			break;
		case R.id.add_work_file:
			Log.i(TAG, ">>>选取附件<<<");
			String sDStateString = Environment.getExternalStorageState();
			if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
				Intent intentFile = new Intent(Intent.ACTION_GET_CONTENT);
				intentFile.setType("*/*");
				intentFile.addCategory(Intent.CATEGORY_OPENABLE);
				try {
					startActivityForResult(Intent.createChooser(intentFile, "选取文件"), AttachmentCode);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(this, "请安装文件管理器.", Toast.LENGTH_SHORT).show();
				}
			} else {
				toast("手机未安装SD卡,该功能不可用");
			}
			// Set even when storage is not mounted or no chooser exists.
			OPERATION_CODE = AttachmentCode;
			break;
		}
	}

	private void toast(CharSequence hint) {
		Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 不为-1,选取失败
		if (resultCode == RESULT_OK) {
			// Gallery flow: resolve the Uri to a file, decode, compress, rewrite as JPEG through
			// saveFile, then upload the file at path.
			if (resultCode == RESULT_OK && requestCode == INSERTIMG_CODE) {
				File file = new File(FileUtil.getPath2(mContext, data.getData()));
				Bitmap bitmap = ImageUtil.getBitmap(file);
				bitmap = ImageUtil.compressImage(bitmap);
				saveFile(bitmap);
				// Relies on path from saveFile; a failed write deletes that file, so exists() is
				// false and the user is told.
				File file1 = new File(path);
				if (file1.exists()) {
					mUploadFileToJkUtil.upLoadFile(file1, "1");
					if (bitmap != null) {
						bitmap.recycle();
						// Freed once the file is written; the upload reads the file, not the
						// bitmap.
						System.gc();
					}
				} else {
					toast("选择图片失败,请重新选择");
				}
			}
			// 从照相机上传照片
			if (resultCode == RESULT_OK && requestCode == PictureButtonCode) {
				// Reads mCurrentPhotoFile rather than data, since with EXTRA_OUTPUT the image is
				// in that file; this flow only re-encodes, without compressImage.
				if (mCurrentPhotoFile != null) {
					Bitmap image = ImageUtil.getBitmap(mCurrentPhotoFile);

					// 将bitmap对象生成一个文件，并且获取文件的路径
					saveFile(image);

					// 复制给CurrentPhotoFile
					mCurrentPhotoFile = new File(path);
					Log.i(TAG, "压缩后,文件大小>>" + mCurrentPhotoFile.length());
					if (mCurrentPhotoFile.exists()) {
						mUploadFileToJkUtil.upLoadFile(mCurrentPhotoFile, "1");
					} else {
						toast("选择图片失败,请重新选择");
					}
					if (image != null) {
						image.recycle();
						System.gc();
					}
				}
				// Cleared so a later result cannot reuse a stale photo file.
				mCurrentPhotoFile = null;
			}
			if (resultCode == RESULT_OK && requestCode == AttachmentCode) {
				Uri uri = data.getData();
				try {
					// 获取文件路径(系统返回了uri,将uri转化为绝对路径,并new了file)，并且名字
					String fileUrl = FileUtil.getFilePath(mContext, uri);
					File file = new File(fileUrl);
					fileName = file.getName();
					Log.i(TAG, "选取的文件路径为>>>" + file.getAbsolutePath());
					if (file != null && file.exists()) {
						long fileSize = file.length();
						// 3145728 = 3 × 1024 × 1024 bytes; a file of 3145729 bytes is refused, one
						// of exactly 3145728 is uploaded.
						if (fileSize > 3145728) {
							Toast.makeText(mContext, R.string.The_file_is_not_greater_than_3_m, Toast.LENGTH_SHORT).show();
						} else if (file != null && !fileName.equals("")) {
							mUploadFileToJkUtil.upLoadFile(file, "1");
						}
					} else {
						String missingMessage = getResources().getString(R.string.File_does_not_exist);
						Toast.makeText(getApplicationContext(), missingMessage, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					toast("不支持此格式文件传输");
					e.printStackTrace();

				}
			}
		}
	}

	// 上传文件完成的回调
	@Override
	public void transferred(Map<String, String> upLoadRespose) {
		Log.i(TAG, upLoadRespose.toString());
		// OPERATION_CODE holds whatever picker was launched last, so this result is routed by that
		// choice.
		switch (OPERATION_CODE) {
		// 添加附件
		case AttachmentCode:
			if (upLoadRespose.get("success").equals("true")) {
				// 附件最多四个
				if (filesSize < 4) {
					rpsUploadFileUrl = upLoadRespose.get("url");
					View accssoryView = getLayoutInflater().inflate(R.layout.item_accessory_layout, null);// 动态添加一个View(View)
					accssoryView.setTop(130);
					// 记录附件地址,删除时据此移除
					accssoryView.setTag(rpsUploadFileUrl);
					TextView mAccssoryName = (TextView) accssoryView.findViewById(R.id.tv_accessory_name);// 附件名称
					mAccssoryName.setText(fileName.trim());
					ImageView mDeleteIcon = (ImageView) accssoryView.findViewById(R.id.iv_delete_accessory);
					// The icon's tag holds its row and the row's tag holds the url, so the click
					// handler reaches both through the clicked view.
					mDeleteIcon.setTag(accssoryView);
					filesSize++;

					// 点移除:
					mDeleteIcon.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							View view = (View) v.getTag();
							// The row is hidden rather than removed from the layout; dropping its
							// url from filepathes is what keeps it out of the submission.
							view.setVisibility(View.GONE);
							String fileUrl = (String) view.getTag();
							filepathes.remove(fileUrl);
							filesSize--;
							Log.i(TAG, "附件集合>>" + mUploadFileToJkUtil.getmAccessoryList().toString());
						}
					});
					// The url is added together with its row, keeping filepathes and the counted
					// rows in step.
					filepathes.add(rpsUploadFileUrl);
					mSubmitContent.addView(accssoryView);
					setBottomView();// 滚到底部
				} else {

					toast("您已超出可传输附件数量");
				}
			}
			break;
		// Gallery and camera results fall through to the same image handling.
		case INSERTIMG_CODE:
			// 插入图片 第三方json相同
		case PictureButtonCode:
			if (upLoadRespose.get("success") != null && "true".equals(upLoadRespose.get("success"))) {
				Log.d(TAG, "upLoadRespose  " + upLoadRespose.toString());
				String imgUrl = upLoadRespose.get("url");
				// 图片转换字符串,再转换字符串,转换成一个可以显示图片的spannable
				Editable eb = mContent.getEditableText();
				int startPosition = mContent.getSelectionStart();
				// Inserts at the cursor an img tag with an absolute url (host plus returned path)
				// so URLImageParserUtil can load it for display; toSubmitServer strips the host
				// again before posting.
				eb.insert(startPosition, Html.fromHtml("<br/>" + "<img src=" + "'" + HttpConfig.HOST_URL + imgUrl + "'/>" + "<br/>",
						new URLImageParserUtil(mContent, null, mContext, mActivity), null));

			} else {
				toast("选择图片失败,请重新选择");
			}
			break;
		}

	}

	/**
	 * Writes the bitmap as a quality-100 JPEG under a timestamp name in the image directory. path
	 * is assigned even when the write throws; a failed write leaves no file at path.
	 */
	private void saveFile(Bitmap bm) {
		String filename = System.currentTimeMillis() + ".jpg";
		// 可供我们使用的缓存目录
		File dir = FileUtil.getImageDir();
		File file = new File(dir, filename);
		boolean saved = false;
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				saved = bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				if (saved) {
					out.flush();
				}
			} finally {
				out.close();
			}
		} catch (Exception e) {
			saved = false;
			e.printStackTrace();
		}
		if (!saved) {
			file.delete();
		}
		path = file.getPath();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics page start here and page end in onPause use the same page name, so they
		// pair up.
		MobclickAgent.onPageStart("SplashScreen"); 
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
