/*
 * Uploads a file, byte array or bitmap and reports the outcome. The File overload posts to the
 * app's upImg.do endpoint through DhNet behind a modal progress dialog, and arms a 15-second Timer
 * whose message to upUiHandler cancels the request if no response has come. The byte-array and
 * bitmap overloads send to AnSocial's files/create.json. All three write into the one
 * upLoadRespose map and hand it to the listener, so setListener must be called before them.
 * uploadFileUseXutils also posts to upImg.do, drives a ProgressBar and collects the returned
 * addresses in mAccessoryList instead.
 */
package jk.im.util;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.arrownock.exception.ArrownockException;
import com.arrownock.social.AnSocialFile;
import com.arrownock.social.AnSocialMethod;
import com.arrownock.social.IAnSocialCallback;
import com.gardenor.ptacjyp.MyApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jk.im.util.entity.JSUploadResultEntity;

import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.ImageUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps three upload paths. They all write into one shared map that is handed to the listener;
 * keys are added or overwritten, and url and fileName are removed when an upload fails.
 */
public class UploadFileToJkUtil {

	private Context mContext;
	private final String TAG = "UploadFileToJk";
	/**
	 * Reused across calls, so a later result overwrites an earlier one's keys and the listener
	 * gets this same instance every time, not a fresh map.
	 */
	private Map<String, String> upLoadRespose = new HashMap<String, String>();
	private MyApplication mApplication;
	private Activity mActivity;
	private UploadFileToJkListener listener;

	public UploadFileToJkUtil(Context mContext, MyApplication mApplication,
			Activity mActivity) {
		super();
		this.mContext = mContext;
		this.mApplication = mApplication;
		this.mActivity = mActivity;
	}

	private Dialog mDialog;
	private Timer timer = null;
	/**
	 * Timeout in milliseconds (15,000) before upUiHandler gives up on the DhNet upload.
	 */
	private int time = 15 * 1000;
	private DhNet net;

	/**
	 * Displays the dialog
	 * 
	 * @param file
	 *            Upload a single file
	 * @param FileType
	 *            And the document type
	 */
	public void upLoadFile(File file, String FileType) {
		// Adding the random double to the millisecond count gives a double, so the name is that
		// double's Double.toString text plus the extension; a sum of that size prints in E
		// notation, e.g. 1.7000000001234E12.jpg, not plain digits.
		String Extension_file = FileUtil.getFileExtension(file);
		// Random number plus current time as the file name
		String fileName = Math.random() * 9000 + new Date().getTime() + "."
				+ Extension_file;
		IDialog dialoger = IocContainer.getShare().get(IDialog.class);
		mDialog = dialoger.showProgressDialogInModel(mContext, "上传中,请稍候~");
		// Reset so the timeout handler treats this request as not yet successful.
		msgCode = 0;
		timer = new Timer();
		// Runs on the Timer's own thread, so it only posts message 1; upUiHandler does the dialog
		// and toast work.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				upUiHandler.sendEmptyMessage(1);

			}
		}, time);
		net = new DhNet(HttpConfig.HOST_API_URL + "/appuser/upImg.do");
		net.addParam("imgName", fileName).addParam("type", FileType)
				.upload("img", file, new NetTask(mContext) {
					@Override
					public void doInUI(Response response, Integer transfer) {
						// Stopping the timer and dropping any queued message 1 keeps the timeout
						// from acting after a real response, even if its message was already
						// posted.
						timer.cancel();
						upUiHandler.removeMessages(1);
						try {
							msgCode = response.jSON().getInt("msgCode");
							if (msgCode == 1) {
								if (mDialog != null) {
									mDialog.dismiss();
								}
								String fileName = response.jSON().getString(
										"fileName");// Name
								// The access address is read from the FeedbackType key of the
								// response, not from a url key.
								String url = response.jSON().getString("FeedbackType");
								upLoadRespose.put("success", "true");
								upLoadRespose.put("url", url);// Image access address
								upLoadRespose.put("fileName", fileName);
							} else {
								markUploadFailed();
								if (mDialog != null) {
									mDialog.dismiss();
								}
								Toast.makeText(mContext, "上传失败,请稍候再试",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A malformed or incomplete response dismisses the dialog and reports
							// failure to the listener, but shows no toast.
							Log.e(TAG, e.toString() + "====");
							markUploadFailed();
							if (mDialog != null) {
								mDialog.dismiss();
							}

						}
						// Pass the upload result to the listener
						listener.transferred(upLoadRespose);
					}
				});

	}

	/**
	 * Must be called before any DhNet or AnSocial upload, since their callbacks call the listener
	 * with no null check.
	 */
	public void setListener(UploadFileToJkListener listener) {
		this.listener = listener;
	}

	/**
	 * Removing url and fileName keeps a failure from carrying an earlier success's address in the
	 * shared map.
	 */
	private void markUploadFailed() {
		upLoadRespose.put("success", "false");
		upLoadRespose.remove("url");
		upLoadRespose.remove("fileName");
	}

	// Callback for upload results
	public interface UploadFileToJkListener {

		/**
		 * @param upLoadRespose
		 *            Response keys: success: "true" or "false"; url: file
		 *            access url (only on success); fileName: name
		 */
		void transferred(Map<String, String> upLoadRespose);

	}

	/**
	 * Upload timeout handling
	 */
	int msgCode;
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that builds this
	 * object, and the dialog and toast calls run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler upUiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			timer.cancel();
			if (mDialog != null) {
				// Only a request that has not reached msgCode 1 is dismissed and cancelled; with a
				// null dialog nothing is cancelled and no toast shows.
				if (msgCode != 1) {
					mDialog.dismiss();
					net.cancel(true);
					Toast.makeText(mContext, "当前网速不给力~", Toast.LENGTH_SHORT)
							.show();
				}
			}

			msgCode = 0;
		}
	};

	/**
	 * Uploads the bytes as a file through AnSocial
	 * 
	 * @param mFileByte
	 * @param mFileName
	 */
	public void upLoadFile(byte[] mFileByte, String mFileName) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The bytes go out under the caller's name with a generic binary MIME type; the server's
		// reply supplies the stored filename and url.
		AnSocialFile file = new AnSocialFile(mFileName, mFileByte);
		params.put("file", file);
		params.put("mime_type", "application/octet-stream");
		try {
			// sendRequest can throw ArrownockException before any callback runs; that case shows
			// a toast and reports failure to the listener.
			mApplication.mAnSocial.sendRequest("files/create.json",
					AnSocialMethod.POST, params, new IAnSocialCallback() {

						@Override
						public void onSuccess(JSONObject response) {
							try {
								// The result is read from response.file; a missing key lands in
								// the catch and is reported as failure.
								JSONObject jObject = response.getJSONObject(
										"response").getJSONObject("file");
								String fileName = jObject.getString("filename");
								String url = jObject.getString("url");

								// Information placed HashMap
								upLoadRespose.put("success", "true");
								upLoadRespose.put("url", url);
								upLoadRespose.put("fileName", fileName);

							} catch (JSONException e) {
								// Parsing failed
								markUploadFailed();
							}
							// Pass the upload result to the listener
							Log.i(TAG, upLoadRespose.toString());
							listener.transferred(upLoadRespose);
						}

						@Override
						public void onFailure(JSONObject response) {
							try {
								Log.e(TAG,
										response.getJSONObject("meta")
												.getString("message"));
								// Duration 1 is the value of Toast.LENGTH_LONG. If meta.message is
								// missing the toast is skipped, but the failure is still recorded
								// and reported below.
								Toast.makeText(mActivity, "上传文件失败", 1).show();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
							markUploadFailed();
							listener.transferred(upLoadRespose);
						}
					});
		} catch (ArrownockException e) {
			Toast.makeText(mActivity, "上传失败,请稍后再试", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			markUploadFailed();
			listener.transferred(upLoadRespose);
		}

	}

	/***
	 * Upload pictures of files compressed into a picture
	 * 
	 * @param compressBitmap
	 *            Pictures needed to upload
	 * @param mFileName
	 *            Name
	 */
	public void uploadCompressImage(Bitmap compressBitmap, String mFileName) {
		// A null bitmap only shows a toast; the listener is not called then.
		if (compressBitmap != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			// Same request and callbacks as the byte-array overload, with the bitmap turned into
			// bytes by ImageUtil first.
			AnSocialFile file = new AnSocialFile(mFileName,
					ImageUtil.Bitmap2Bytes(compressBitmap));
			params.put("file", file);
			params.put("mime_type", "application/octet-stream");
			try {
				mApplication.mAnSocial.sendRequest("files/create.json",
						AnSocialMethod.POST, params, new IAnSocialCallback() {

							@Override
							public void onSuccess(JSONObject response) {
								try {
									JSONObject jObject = response.getJSONObject(
											"response").getJSONObject("file");
									String fileName = jObject
											.getString("filename");
									String url = jObject.getString("url");

									// Information placed HashMap
									upLoadRespose.put("success", "true");
									upLoadRespose.put("url", url);
									upLoadRespose.put("fileName", fileName);

								} catch (JSONException e) {
									// Parsing failed
									markUploadFailed();
								}
								// Pass the upload result to the listener
								Log.i(TAG, upLoadRespose.toString());
								listener.transferred(upLoadRespose);
							}

							@Override
							public void onFailure(JSONObject response) {
								try {
									Log.e(TAG,
											response.getJSONObject("meta")
													.getString("message"));
									Toast.makeText(mActivity, "上传文件失败", 1).show();
								} catch (Exception e) {
									Log.e(TAG, e.getMessage());
								}
								markUploadFailed();
								listener.transferred(upLoadRespose);
							}
						});
			} catch (ArrownockException e) {
				Toast.makeText(mActivity, "获取图片失败,请稍后再试",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				markUploadFailed();
				listener.transferred(upLoadRespose);
			}
		} else {
			Toast.makeText(mActivity, "获取图片不存在", Toast.LENGTH_SHORT).show();
		}

	}
	/**Transmission mechanism using xUtils**/
	private ArrayList<String> mAccessoryList = new ArrayList<String>();
	/**
	 * Bypasses the listener and shared map: success tags the delete view with the returned address
	 * and adds it to mAccessoryList, and failure hides that view.
	 */
	public void uploadFileUseXutils(File uploadFile, final ProgressBar progressBar, final View delete) {
		Random ran = new Random();
    	// A number from 0 to 99999 is prefixed to the file name, e.g. 4217 and photo.jpg give
    	// 4217photo.jpg.
    	int i = ran.nextInt(100000);
    	String testImgName = i + uploadFile.getName();
    	RequestParams params = new RequestParams();
		params.addBodyParameter("imgName",testImgName);
		params.addBodyParameter("img",uploadFile);
    	HttpUtils http = new HttpUtils();  
		http.send(HttpRequest.HttpMethod.POST, HttpConfig.HOST_API_URL + "/appuser/upImg.do", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Progress is shown only while sending; both counts are cast to int so max and
				// progress share one scale.
				if (progressBar!=null&&isUploading) {
					int total1 = (int)total;
					int current1 = (int)current;
					progressBar.setMax(total1);
					progressBar.setProgress(current1);
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressBar!=null) {
					progressBar.setVisibility(View.GONE);
				}
				String jsResult = responseInfo.result;
				if (!TextUtils.isEmpty(jsResult)) {
					Gson gson = new Gson();
					JSUploadResultEntity uploadResultEntity;
					try {
						uploadResultEntity = gson.fromJson(jsResult, JSUploadResultEntity.class);
						// Only msgCode "1" counts; any other code, or an empty body, changes
						// nothing and shows no message.
						if (!TextUtils.isEmpty(uploadResultEntity.getMsgCode())&&uploadResultEntity.getMsgCode().equals("1")) {
							delete.setTag(uploadResultEntity.getFeedbackType());
							mAccessoryList.add(uploadResultEntity.getFeedbackType());
						}
					} catch (JsonSyntaxException e) {
						// An unparseable body shows a server-error toast and hides the delete
						// view.
						e.printStackTrace();
						Toast.makeText(mContext, "服务器异常", Toast.LENGTH_SHORT).show();
						delete.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if (delete!=null) {
					delete.setVisibility(View.GONE);
					Toast.makeText(mContext, "上传文件失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Returns the live list, so callers see later additions and their own changes alter this
	 * object's list.
	 */
	public ArrayList<String> getmAccessoryList() {
		return mAccessoryList;
	}
}
