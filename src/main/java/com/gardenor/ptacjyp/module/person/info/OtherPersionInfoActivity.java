/*
 * Shows one contact taken from the "contacters" intent extra: head image, name, and buttons to
 * call, text or open a chat. For a contact of type "3" it also shows a teacher space. A
 * GetPhotoThread is given the activity's handler, and when that handler gets the success code it
 * reads the stored photos through PhotoHelper and lays them out in a four-column grid. Separately,
 * it posts the contact's user id to a resource endpoint and fills a second four-column grid from
 * the JSON reply. Both grids use the display options built in onCreate, so those options must
 * exist before initView runs.
 */
package com.gardenor.ptacjyp.module.person.info;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.entity.ContacterEntity;
import com.gardenor.ptacjyp.module.person.info.entity.JSResEntity;
import com.gardenor.ptacjyp.module.person.info.entity.ResEntity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jk.im.chat.ChatActivity;
import jk.im.circle.PictureActivity;
import jk.im.circle.entity.ImageEntity;
import jk.im.circle.thread.GetPhotoThread;
import jk.im.circle.util.UnitChange;
import jk.im.contacts.GroupContactsActivity;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.ViewUtil;

/**
 * 
 * 联系人详细信息
 * 
 */
public class OtherPersionInfoActivity extends BaseActivity {

    /**
     * The click attribute names the method, taking a View, that handles taps on this view.
     * Renaming toBack, toChat, toCall, toSMS or click without changing these strings breaks the
     * buttons.
     */
    @InjectView(id = R.id.iv_back, click = "toBack")
    private ImageButton ibBack;
    @InjectView(id = R.id.iv_person_head)
    private ImageView mPersonHead;
    @InjectView(id = R.id.tv_person_name)
    private TextView mPersonName;
    @InjectView(id = R.id.tv_to_chat, click = "toChat")
    private TextView mChatPerson;
    @InjectView(id = R.id.tv_to_call, click = "toCall")
    private TextView mCallPerson;
    @InjectView(id = R.id.tv_to_sms, click = "toSMS")
    private TextView mSMSPerson;
    @InjectView(id = R.id.tv_person_space_hint)
    private TextView mTvPersonSpaceHint;
    @InjectView(id = R.id.gl_images)
    private GridLayout mGlImages;
    private Context mContext;
    private OtherPersionInfoActivity mActivity;
    private ContacterEntity mContacterEntity;
    public Map<String, List<View>> imagesView;
    private MyApplication mApplication;
    DisplayImageOptions options;

    Handler mHandler;

    @InjectView(click = "click", id = R.id.ib_togo_space_detial)
    private ImageButton ib_togo_space_detial;// 空间详细
    @InjectView(id = R.id.ll_teacher_space)
    private LinearLayout ll_teacher_space;// 教师 空间

    @InjectView(id = R.id.gl_res)
    private GridLayout gl_res;// 下载的资源
    @InjectView(id = R.id.pb_loadRes)
    private ProgressBar pb_loadRes;// 资源的进度条
    @InjectView(id = R.id.pb_loadImage)
    private ProgressBar pb_loadImage;// 图片加载进度条

    @InjectView(id = R.id.tv_person_downloaded_hint)
    private TextView tv_person_downloaded_hint;// 提示信息（资源）

    @InjectView(id = R.id.tv_label_person_downloaded)
    private TextView tv_label_person_downloaded;// 资源数目

    @Inject
    DhDB mDhDB;

    /**
     * The handler below switches on these msg.what values; any other value is ignored.
     */
    public static final int PERSON_GET_PHOTO_SUCCESS = 4001;
    public static final int PERSON_GET_PHOTO_DATA_NULL = 4002;
    public static final int  PERSON_GET_PHOTO_SUCCESS_FAILED = 4003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contacts_info);
        mActivity = this;
        mContext = mActivity;
        mApplication = MyApplication.getInstance();
        imagesView = new HashMap<String, List<View>>();
        mHandler = new Handler();
        // If the extra is missing, the contact stays null. initView then fills nothing, toCall and
        // toSMS show the no-phone toast, and toChat only closes the other screens.
        if( mContacterEntity == null )    mContacterEntity = (ContacterEntity) getIntent().getSerializableExtra("contacters");
        
        // All three placeholder states use the same drawable; cached images are kept both in
        // memory and on disk.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.book_lv_icon)
        .showImageForEmptyUri(R.drawable.book_lv_icon)
        .showImageOnFail(R.drawable.book_lv_icon).cacheInMemory(true)
        .cacheOnDisk(true).considerExifParams(true).build();

        // Must come after options is built, because both grid fillers pass options to bindValue.
        initView();
    }

    public void toBack(View view) {
        finish();
    }

    private void initView() {
        if (mContacterEntity != null) {
            // The entity holds a path relative to the host, so the host prefix is joined on here.
            String imageUrl = HttpConfig.HOST_URL + mContacterEntity.getImage();
            ViewUtil.bindView(mPersonHead, imageUrl);
            mPersonName.setText(mContacterEntity.getContacterName().trim());

            // The photo request and the resource request run independently, and either may finish
            // first.
            spaceImage();
            getResThread();// 获取下载的资源
        }

    }

    /**
     * 拨打电话事件
     * 
     * @param view
     */
    public void toCall(View view) {
        // ACTION_CALL places the call at once instead of opening the dialer.
        if (mContacterEntity != null && !TextUtils.isEmpty(mContacterEntity.getMobile())) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mContacterEntity.getMobile()));
            startActivity(intent);
        } else {
            Toast.makeText(mActivity, "当前联系人未设置电话", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发消息事件
     * 
     * @param view
     */
    public void toChat(View view) {
        // 开启聊天，同时关闭联系人列表和之前的聊天页面
        ActivityTack tack = ActivityTack.getInstanse();
        // Any open chat and group contact screens are closed and dropped from the tracker before
        // the new chat opens, so only one chat screen stays on the stack.
        ChatActivity chatActivity = (ChatActivity) tack.getActivityByClass(ChatActivity.class);
        GroupContactsActivity mGroupContactsActivity = (GroupContactsActivity) tack
                .getActivityByClass(GroupContactsActivity.class);
        if (chatActivity != null) {
            chatActivity.finish();
            // 将之前的聊天页面从任务列表移除
            tack.removeActivity(chatActivity);
        }
        if (mGroupContactsActivity != null) {
            mGroupContactsActivity.finish();
            tack.removeActivity(mGroupContactsActivity);
        }
        // With no contact, the other screens are still closed, but no chat opens and this screen
        // stays.
        if (mContacterEntity != null) {
            Intent toChatInt = new Intent(mActivity, ChatActivity.class);
            toChatInt.putExtra("roomType", "ROOMTYPE_CLIENT");
            toChatInt.putExtra("fromWhere", 1);
            Bundle bundle = new Bundle();
            bundle.putSerializable("toChatContacters", mContacterEntity);
            toChatInt.putExtras(bundle);
            startActivity(toChatInt);
            finish();
        }

    }

    /**
     * 发短信事件
     * 
     * @param view
     */
    public void toSMS(View view) {
        // Same test as TextUtils.isEmpty in toCall: null or "" means no number.
        if (mContacterEntity != null && mContacterEntity.getMobile() != null && !mContacterEntity.getMobile().equals("")) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("smsto:" + mContacterEntity.getMobile()));
            startActivity(intent);
        } else {
            Toast.makeText(mActivity, "当前联系人未设置电话", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载教师空间的图片
     */
    public void spaceImage() {
        // Only type "3" shows the space and requests photos; any other type, including null, hides
        // it and sends no request.
        if ("3".equals(mContacterEntity.type)) {
            ll_teacher_space.setVisibility(View.VISIBLE);
            getPostFromNet();
        } else {
            ll_teacher_space.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses how to bind by the runtime type of value. Drawable, Bitmap and Integer resource ids
     * are set directly, and a String is loaded as a URL by ImageLoader. A null value becomes "",
     * so an ImageView gets an empty URL and a TextView gets empty text. Views that are neither
     * ImageView nor TextView are left unchanged.
     */
    public void bindValue(Integer position, View view, Object value, DisplayImageOptions options) {
        if (value == null) {
            value = "";
        }

        // view是imageView
        if (view instanceof ImageView) {
            ImageView imagev = (ImageView) view;

            if (value instanceof Drawable) {
                imagev.setImageDrawable((Drawable) value);
            } else if (value instanceof Bitmap) {
                imagev.setImageBitmap((Bitmap) value);
            } else if (value instanceof Integer) {
                imagev.setImageResource((Integer) value);
            } else if (value instanceof String) {
                ImageLoader.getInstance().displayImage((String) value, (ImageView) view, options);
            }
        }
        // view是textview
        else if (view instanceof TextView) {
            if (value instanceof CharSequence) {
                ((TextView) view).setText((CharSequence) value);
            } else {
                ((TextView) view).setText(value.toString());
            }
        }
    }

    /**
     * 查看原图
     * 
     * @param image
     */
    public void goToPictureActivity(ImageEntity image) {
        // PictureActivity receives only the image URL, under the "url" key.
        Intent intent = new Intent();
        intent.putExtra("url", image.url);
        intent.setClass(mContext, PictureActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 加载教师空间的图片
     */
    private void getPostFromNet() {
        // The handler field is passed in, so its results arrive in handleMessage on the main
        // thread. The object built here is not stored.
        new GetPhotoThread(mApplication, handler, mContacterEntity.anuserid);

    }

    /**
     * 获取下载的资源
     */

    public void getResThread() {
        // The customerId parameter is the contact's userid, while the photo request uses anuserid.
        DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/appres/findResByCustomerId.do");
        dhNet.addParam("customerId", mContacterEntity.getUserid());
        NetTask task = new NetTask(this) {

            @Override
            public void doInUI(Response response, Integer transfer) {
                try {
                    Gson gson = new Gson();
                    // The response is turned back into a JSON string so Gson can map it onto
                    // JSResEntity.
                    JSResEntity jsResEntity = gson.fromJson(response.jSON().toString(), JSResEntity.class);
                    // A msgCode of "1" means success. Any other code, or a null parse result,
                    // shows the "no data" hint and a count of 0.
                    if (jsResEntity != null && jsResEntity.getMsgCode().equals("1")) {
                        // 资源
                        tv_label_person_downloaded.setText("下载过的资源" + "(" + jsResEntity.getTotal() + ")");
                        // The label shows the server's total, which can differ from the number of
                        // items in the list.
                        List<ResEntity> resEntities = jsResEntity.getResList();
                        // If the code is "1" but the list is null, the progress bar and hint stay
                        // as they were and the grid stays empty.
                        if (resEntities != null) {
                            pb_loadRes.setVisibility(View.GONE);
                            tv_person_downloaded_hint.setVisibility(View.GONE);
                            for (int i = 0; i < resEntities.size(); i++) {
                                ResEntity resEntity = resEntities.get(i);

                                ImageView iv = new ImageView(mContext);
                                // The placeholder shows until the loader replaces it.
                                iv.setImageResource(R.drawable.book_lv_icon);
                                if (resEntity.icon != null && !"".equals(resEntity.icon)) {
                                    bindValue(0, iv, HttpConfig.HOST_URL + resEntity.icon, options);
                                } else {

                                    // With no icon, the bitmap is cleared and the launcher icon is
                                    // shown as a background.
                                    iv.setImageBitmap(null);
                                    iv.setBackgroundResource(R.drawable.ic_launcher);
                                }

                                // Four cells per row. For example, i = 5 gives row 5 / 4 = 1 and
                                // column 5 % 4 = 1, and i = 3 gives row 0, column 3.
                                GridLayout.Spec rowSpec = GridLayout.spec(i / 4);// 指定行
                                GridLayout.Spec columnSpec = GridLayout.spec(i % 4);// 指定列
                                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
                                // Resource cells are 65 dp wide by 90 dp high; photo cells below
                                // are 65 dp square.
                                layoutParams.height = UnitChange.dip2px(mContext, 90);

                                layoutParams.width = UnitChange.dip2px(mContext, 65);

                                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);// 裁剪
                                gl_res.addView(iv, layoutParams);
                            }
                        }
                    } else {

                        pb_loadRes.setVisibility(View.GONE);
                        tv_person_downloaded_hint.setVisibility(View.VISIBLE);
                        tv_person_downloaded_hint.setHint("暂无数据");
                        // setHeight takes pixels, not dp, so this height varies with screen
                        // density.
                        tv_person_downloaded_hint.setHeight(126);
                        tv_label_person_downloaded.setText("下载过的资源(0)");
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }

            }

            @Override
            public void onErray(Response response) {
                // On a request error, the progress bar is hidden but the "no data" hint and label
                // are left unchanged.
                super.onErray(response);
                pb_loadRes.setVisibility(View.GONE);
                Toast.makeText(mContext, " 查询失败", Toast.LENGTH_SHORT).show();
            }
        };
        // A cached response is used only when the network request fails.
        dhNet.useCache(CachePolicy.POLICY_ON_NET_ERROR);
        dhNet.doPost(task);

    }

    /**
     * 消息接收
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case PERSON_GET_PHOTO_SUCCESS:
                pb_loadImage.setVisibility(View.GONE);
                mTvPersonSpaceHint.setVisibility(View.GONE);
                
                // The photos are read from the local database for this contact's anuserid, newest
                // first, not from the message itself.
                List<PhotoEntity> photoList = PhotoHelper.getAllPhoto(mDhDB, mContacterEntity.getAnuserid());
                
                // Cells are added to the existing grid, so a second success message would add
                // another set of cells.
                for (int i = 0; i < photoList.size(); i++) {
                    PhotoEntity photoEntity = photoList.get(i);

                    ImageView iv = new ImageView(mContext);
                    iv.setImageResource(R.drawable.book_lv_icon);
                    if (photoEntity.url != null && !"".equals(photoEntity.url)) {
                        bindValue(0, iv, photoEntity.url, options);

                    } else {

                        iv.setImageBitmap(null);
                        iv.setBackgroundResource(R.drawable.ic_launcher);
                    }

                    GridLayout.Spec rowSpec = GridLayout.spec(i / 4);// 指定行
                    GridLayout.Spec columnSpec = GridLayout.spec(i % 4);// 指定列
                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
                    layoutParams.height = UnitChange.dip2px(mContext, 65);

                    layoutParams.width = UnitChange.dip2px(mContext, 65);

                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);// 裁剪
                    mGlImages.addView(iv, layoutParams);

                }
                break;
            // The thread found no photos, so the "no data" hint is shown in place of the grid.
            case PERSON_GET_PHOTO_DATA_NULL:
                pb_loadImage.setVisibility(View.GONE);
                mTvPersonSpaceHint.setVisibility(View.VISIBLE);
                mTvPersonSpaceHint.setHint("暂无数据");
                break;
            // On failure only the progress bar is hidden; the hint keeps its layout visibility.
            case PERSON_GET_PHOTO_SUCCESS_FAILED:
                pb_loadImage.setVisibility(View.GONE);
                Toast.makeText(mContext, " 查询失败", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // 友盟，页面每次启动要进行次数统计
        MobclickAgent.onPageStart("OtherPersionInfoActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OtherPersionInfoActivity");
        MobclickAgent.onPause(this);
    }

}
