/*
 * Handles push-service SDK callbacks. A successful registration enables push and records the
 * device id on the application. If instant messaging is already online, it also binds that id to
 * the IM session with the app key. Status changes and errors are only logged, and the mute,
 * silent-period and unregister results are ignored.
 */
package jk.im.util;

import android.content.Context;
import android.util.Log;

import com.arrownock.exception.ArrownockException;
import com.arrownock.im.AnPushType;
import com.arrownock.push.AnPush;
import com.arrownock.push.AnPushCallbackAdapter;
import com.arrownock.push.AnPushStatus;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;

public class AnPushCallback extends AnPushCallbackAdapter {

	private final String TAG = "AnPushCallback";
	private Context mContext;
	private MyApplication myApplication;

	public AnPushCallback(Context context) {
		this.mContext = context;
		myApplication = (MyApplication) context.getApplicationContext();
	}

	@Override
	public void register(boolean err, String anid, ArrownockException ex) {
		if (!err) {
			try {
				AnPush mAnPush = AnPush.getInstance(mContext);
				// A failure to enable push is printed, and registration handling goes on.
				mAnPush.enable();
			} catch (ArrownockException e) {
				e.printStackTrace();
			}
			Log.i(TAG, ">>>注册成功,设备anid<<<" + anid);
			myApplication.mAnPushId = anid;
			try {
				// Binding happens only if IM is online at this moment. Otherwise this method never
				// binds the id.
				if (myApplication.mAnIm.isOnline()) {

					myApplication.mAnIm.bindAnPushService(
							myApplication.mAnPushId,
							mContext.getString(R.string.app_key),
							AnPushType.AnPushTypeAndroid);
				}
			} catch (ArrownockException e) {
				e.printStackTrace();
			}
		} else {
			// Expects ex to be non-null whenever err is true.
			Log.e(TAG, ">>>注册推送异常<<<错误代码:::" + ex.getErrorCode());
		}
	}

	@Override
	public void statusChanged(AnPushStatus currentStatus, ArrownockException ex) {
		if (currentStatus == AnPushStatus.ENABLE) {
			if (ex != null) {
				Log.e(TAG, ">>>推送服务已连接，状态正常<<<" + ex.getErrorCode());
			}
		} else if (currentStatus == AnPushStatus.DISABLE) {
			Log.e(TAG, ">>>推送服务断线<<<" + currentStatus.name());
		}
		// Any exception is logged with its code and message whatever the status, so an ENABLE
		// status with an exception is logged twice.
		if (ex != null) {
			Log.e(TAG, ">>>箭扣推送连接服务异常<<<异常代码:::" + ex.getErrorCode()
					+ ">>>异常信息<<<" + ex.getMessage());
		}
	}

	@Override
	public void clearMute(boolean err, ArrownockException exception) {
	}

	@Override
	public void clearSilentPeriod(boolean err, ArrownockException exception) {
	}

	@Override
	public void setMute(boolean err, ArrownockException exception) {
	}

	@Override
	public void setScheduledMute(boolean err, ArrownockException exception) {
	}

	@Override
	public void setSilentPeriod(boolean err, ArrownockException exception) {
	}

	@Override
	public void unregister(boolean err, ArrownockException exception) {
	}

}
