/*
 * Shows the signed-in user's profile and lets them replace the avatar. Tapping the portrait runs
 * toUpload, which picks a cache file path and asks PhotoUtil for a camera or gallery image.
 * onActivityResult routes that result through a crop step back to code_zoom, where the cropped
 * file is shown rounded and handed to uploadFile. uploadFile shows a modal progress dialog, posts
 * the file to updateUserImg.do and arms a 15 s Timer; the network callback and upUiHandler share
 * msgCode and mDialog to decide who closes the dialog. On success the new image paths are stored
 * in AccountPerference.
 */
package com.gardenor.ptacjyp.module.person.editinfo;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.view.image.round.RoundedImageView;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.ImageUtil;
import net.duohuo.dhroid.util.PhotoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPersonActivity extends BaseActivity {

    @Inject
    private AccountPerference mAccountPerference;
    private EditPersonActivity mActivity;
    private Context mContext;
    private static MyApplication mApplication;
    @InjectView(click = "toUpload", id = R.id.edit_UserPortraits)
    private RoundedImageView mUserImg;
    @InjectView(id = R.id.tv_name)
    private TextView mUsername;
    @InjectView(id = R.id.tv_class)
    private TextView mClass;
    @InjectView(id = R.id.tv_user_phone)
    private TextView mUserPhone;
    @InjectView(id = R.id.tv_user_nick)
    private TextView mUserNick;
    @InjectView(click = "toBack", id = R.id.iv_title_back)
    private ImageView mlogoBack;

    private Dialog mDialog;
    private DhNet mUpdateImgNet;
    /**
     * Last msgCode from the server; a value of 1 tells the watchdog that the upload already
     * succeeded. The watchdog resets it to 0 each time it fires.
     */
    private int msgCode;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Request codes: gallery pick, camera capture and the crop step each land in their own case of
     * onActivityResult.
     */
    public static final int code_photo=100;
    public static final int code_came=101;
    public static final int code_zoom=102;
    /**
     * Output path chosen in toUpload and reused by the camera, pick and crop steps of the same
     * selection.
     */
    private String path ;
    private Timer timer = null;
    /**
     * Delay in milliseconds before the upload watchdog fires.
     */
    private int time = 15000;

    @SuppressLint("HandlerLeak")
    private Handler upUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message value itself is not checked. Example: with no reply after 15000 ms, the
            // dialog is still showing and msgCode is 0, so the request is cancelled and the
            // slow-network toast appears. If a reply with msgCode 1 arrived at 3 s, the dialog is
            // already closed and this firing only resets msgCode.
            if (mDialog != null && mDialog.isShowing() && msgCode != 1 ) {
                mDialog.dismiss();
                mUpdateImgNet.cancel(true);
                Toast.makeText(mContext, "当前网速不给力~", Toast.LENGTH_SHORT).show();
            }
            msgCode = 0;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_edit_person_info);

        mActivity = this;
        mContext = mActivity;
        mApplication = MyApplication.getInstance();
        // The application's current account is assigned before load(), and initView checks it
        // against the default placeholder and the empty string before filling any field.
        mAccountPerference.account = mApplication.mAccount;
        mAccountPerference.load();
        initView();
    }

    private void initView() {
        if (mAccountPerference.getAccount() != null &&
                !mAccountPerference.getAccount().equals("_per_def_account") &&
                !mAccountPerference.getAccount().equals("")) {
            // The stored image value is a path that gets appended to HOST_URL.
            imageLoader.displayImage(HttpConfig.HOST_URL + mAccountPerference.image, mUserImg);
            mUsername.setText(mAccountPerference.username);
            mClass.setText(mAccountPerference.classGradeName);
            mUserNick.setText(mAccountPerference.username);
            mUserPhone.setText(mAccountPerference.moblie);
        }
    }

    public void toBack(View v) {
        finish();
    }

    public void toUpload() {
        // A timestamp in the name gives each selection its own file in the cache directory.
        File file = new File(FileUtil.getCacheDir(), System.currentTimeMillis() + ".jpg");
        path = file.getAbsolutePath();
        PhotoUtil.getPhoto(this,code_came,code_photo,file);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bitmap protraitBitmap = null;
        // A cancelled camera, gallery or crop step leaves both the avatar and the server
        // untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case code_photo:
                // Both sources hand off to the crop step with code_zoom and the same path, so the
                // third result arrives in the code_zoom case.
                PhotoUtil.onPhotoFromPick(this, code_zoom, path, data, 1000, 1000, 1);
                break;
            case code_came:
                PhotoUtil.onPhotoFromCamera(this, code_zoom, path,  1000, 1000, 1);
                break;
            case code_zoom:
                File file=PhotoUtil.onPhotoZoom(path, 300, 300, 50);
                protraitBitmap=PhotoUtil.getLocalImage(file, 300, 300);
                // A corner radius of half the width turns a square bitmap into a circle; for
                // example, a width of 300 px gives a radius of 150.
                protraitBitmap = ImageUtil.toRoundCorner(protraitBitmap, protraitBitmap.getWidth()/2);
                mUserImg.setImageBitmap(protraitBitmap);
                // The preview is updated before the upload starts, so it shows the new image even
                // if the upload fails.
                uploadFile(file);
                break;
        }
    }

    public void uploadFile(File file) {
        IDialog dialoger = IocContainer.getShare().get(IDialog.class);
        mDialog = dialoger.showProgressDialogInModel(mContext, "头像上传中,请稍候~");

        // Timeout watchdog: dismisses the dialog if no successful response arrives in time
        timer = new Timer();
        // Timer.schedule runs the task once, after time ms, on the Timer's own thread; posting to
        // upUiHandler moves the dialog work back to the UI thread.
        timer.schedule(new TimerTask(){
            public void run() {
                upUiHandler.sendEmptyMessage(1);
            }
        },time);
        mUpdateImgNet = new DhNet(HttpConfig.HOST_API_URL + "/appuser/updateUserImg.do");
        // The user id from the application and the local file name are sent along with the
        // multipart part named img.
        mUpdateImgNet.addParam("id", mApplication.mUserId)
                .addParam("imgName",file.getName())
                .upload("img", file,
                        new NetTask(this) {
                            @Override
                            public void doInUI(Response response, Integer transfer) {

                                // An empty response does nothing here, so the dialog stays open
                                // until the watchdog closes it.
                                if (response.plain() != null) {
                                    JSONObject file;
                                    try {
                                        Log.i(TAG, response.jSON().toString());
                                        // The code is stored in the field so the watchdog can see
                                        // that the upload succeeded.
                                        msgCode = response.jSON().getInt("msgCode");
                                        if (msgCode ==1) {
                                            mDialog.dismiss();
                                            file = response.jSON().getJSONObject("Customer");
                                            String image=file.getString("image");
                                            String simage=file.getString("simage");
                                            // The new paths replace the cached ones in
                                            // AccountPerference; initView reads image from there
                                            // the next time this screen is created.
                                            mAccountPerference.image = image;
                                            mAccountPerference.simage = simage;
                                            mAccountPerference.commit();
                                        } else {
                                            mDialog.dismiss();
                                            Toast.makeText(mContext, "上传头像失败,请稍候再试", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(mContext, "上传头像失败,请稍候再试", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                        });
    }


    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }
}
