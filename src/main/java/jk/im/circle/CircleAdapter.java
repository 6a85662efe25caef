/*
 * Binds a list of post entities to feed rows, each showing author, time, text, a comment block, an
 * optional downloadable file and a three-column image grid. getView recycles rows through
 * ViewHolder and, for each post, rebuilds the comment lines and image views from scratch,
 * recording the new views in commentsView and imagesView under the post's postID. Clicks open a
 * bottom share dialog, the author's profile screen, the fragment's comment input, a background
 * download check, or PictureActivity for a full-size image. Images go through bindValue, which
 * dispatches on the value's type and hands URL strings to the shared ImageLoader. The context must
 * be an Activity, since the image grid and the share dialog cast it to read display metrics.
 */
package jk.im.circle;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.GridLayout.Spec;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.EaDateUtil;
import com.gardenor.ptacjyp.common.view.image.round.RoundedImageView;
import com.gardenor.ptacjyp.entity.ContacterEntity;
import com.gardenor.ptacjyp.entity.UserEntity;
import com.gardenor.ptacjyp.module.download.CommonValue;
import com.gardenor.ptacjyp.module.download.DownloadEntity;
import com.gardenor.ptacjyp.module.download.DownloadService;
import com.gardenor.ptacjyp.module.download.DownloadUtil;
import com.gardenor.ptacjyp.module.person.info.OtherPersionInfoActivity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jk.im.circle.entity.CommentsEntity;
import jk.im.circle.entity.ImageEntity;
import jk.im.circle.entity.PostEntity;
import jk.im.circle.util.UnitChange;
import jk.im.util.CommonUtils;

import net.duohuo.dhroid.adapter.ValueFix;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.MD5;

public class CircleAdapter extends BaseAdapter implements CommonValue {
    private LayoutInflater mInflater;
    private Dialog dialog;
    private MyApplication mApp;
    private DhDB mDhDB;
    private List<PostEntity> mList;
    /**
     * Comment TextViews created for each post, keyed by postID; getView clears and replaces the
     * list every time that post is bound.
     */
    public Map<String, List<View>> commentsView;
    /**
     * ImageViews created for each post's grid, keyed by postID and replaced on every bind like
     * commentsView.
     */
    public Map<String, List<View>> imagesView;
    /**
     * Converter taken from the IoC container; getView uses it to turn the avatar URL into a value
     * for bindValue and to get the avatar display options.
     */
    public ValueFix fixer;
    public AccountPerference mAccountPerference;
    private Context context;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Display options for post thumbnails: the same placeholder drawable while loading, for an
     * empty URI and on failure, with memory and disk caching and EXIF orientation honoured.
     */
    DisplayImageOptions options;
    public List<ContacterEntity> mContacters = new ArrayList<ContacterEntity>();

    /**
     * Keeps the caller's list by reference, so later changes to it show once notifyDataSetChanged
     * is called; account preferences are loaded and image options built once per adapter.
     */
    public CircleAdapter(Context mContext, List<PostEntity> mList, DhDB mDB) {
        this.context = mContext;
        this.mList = mList;
        this.mDhDB = mDB;
        mApp = MyApplication.getInstance();
        mAccountPerference = new AccountPerference();
        mAccountPerference.load();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        commentsView = new HashMap();
        imagesView = new HashMap();
        fixer = IocContainer.getShare().get(ValueFix.class);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.book_lv_icon)
                .showImageForEmptyUri(R.drawable.book_lv_icon)
                .showImageOnFail(R.drawable.book_lv_icon).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
    }

    public List<PostEntity> getmList() {
        return mList;
    }

    /**
     * Replaces the backing list by reference without notifying; the caller must call
     * notifyDataSetChanged for the list to redraw.
     */
    public void setmList(List<PostEntity> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // A recycled row carries its ViewHolder in the tag, so the findViewById lookups run only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_circle, null);
            vh = new ViewHolder();
            vh.tv_circle_tea_name = (TextView) convertView
                    .findViewById(R.id.tv_user_name);
            vh.tv_circle_time = (TextView) convertView
                    .findViewById(R.id.tv_circle_time);
            vh.tv_circle_content = (TextView) convertView
                    .findViewById(R.id.tv_user_info);
            vh.rl_circle_share = (LinearLayout) convertView
                    .findViewById(R.id.rl_circle_share);
            vh.rl_circle_comment = (LinearLayout) convertView
                    .findViewById(R.id.rl_circle_comment);
            vh.iv_circle_head_icon = (RoundedImageView) convertView
                    .findViewById(R.id.iv_circle_head_icon);
            vh.ll_circle_comment = (LinearLayout) convertView
                    .findViewById(R.id.ll_circle_comment);
            vh.ll_circle_comment_info = (LinearLayout) convertView
                    .findViewById(R.id.ll_circle_comment_info);
            vh.imagesGridLayout = (GridLayout) convertView
                    .findViewById(R.id.gl_images);
            vh.rl_resources = (RelativeLayout) convertView.findViewById(R.id.rl_resources);
            vh.tv_circle_filename = (TextView) convertView
                    .findViewById(R.id.tv_circle_filename);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final PostEntity entity = mList.get(position);
        // A null entity returns the recycled row unchanged, still showing whatever post it last
        // displayed.
        if (entity != null) {
            // Passes the post's millisecond timestamp together with a month-day hour:minute
            // pattern.
            vh.tv_circle_time
                    .setText(EaDateUtil.formatDateTimeMillis2Desc(entity.time, "MM月dd日 HH:mm"));
            vh.tv_circle_content.setText(entity.content);

            vh.tv_circle_tea_name.setText(entity.getUserName());
            vh.rl_circle_share.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectDialog(position);
                }
            });
            // The avatar path is relative, so HOST_URL is prefixed before the fixer converts it to
            // a String value for bindValue.
            Object gloValue = fixer.fix(HttpConfig.HOST_URL
                    + entity.getUserIcon(), "String");
            bindValue(position, vh.iv_circle_head_icon, gloValue,
                    fixer.imageOptions("String"));
            vh.iv_circle_head_icon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Looks the author up in the application's user map by clientID and copies the
                    // profile fields into a ContacterEntity of type "3", which reaches
                    // OtherPersionInfoActivity as the serializable extra "contacters".
                    UserEntity mUserEntity = MyApplication.getInstance().mAllUsers.get(entity.clientID);
                    ContacterEntity contacterEntity = new ContacterEntity();
                    contacterEntity.setMobile(mUserEntity.getMobile());
                    contacterEntity.setImage(mUserEntity.getImage());
                    contacterEntity.setContacterName(mUserEntity.getName());
                    contacterEntity.setAnclientid(mUserEntity.getAnclientid());
                    contacterEntity.setAnuserid(mUserEntity.getAnuserid());
                    contacterEntity.setUserid(mUserEntity.getId());
                    contacterEntity.setType("3");
                    Intent toPersonInfo = new Intent(context,
                            OtherPersionInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("contacters", contacterEntity);
                    toPersonInfo.putExtras(bundle);
                    context.startActivity(toPersonInfo);
                }
            });
            vh.rl_circle_comment.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Null reply id and name open the input as a comment on the post itself,
                    // unlike the per-comment click further down.
                    MainActivity.getInstance().mCircleFragment
                            .showInputComment(entity, null, null, position);

                }
            });

            // A null list is replaced by an empty one so later reads need no null check. In this
            // branch the comment block is hidden, as there are no comments to show.
            if (entity.commentList == null) {
                entity.commentList = new ArrayList<CommentsEntity>();
                vh.ll_circle_comment.setVisibility(View.GONE);
            } else {
                if (entity.commentList.size() != 0) {
                    vh.ll_circle_comment.setVisibility(View.VISIBLE);
                } else {
                    vh.ll_circle_comment.setVisibility(View.GONE);
                }
            }

            // Removes the views recorded for this post on an earlier bind; the removeAllViews that
            // follows also clears anything left from a different post the recycled row showed
            // before.
            List<View> tvList = commentsView.get(entity.postID);
            if (tvList != null && !tvList.isEmpty()) {
                int i = 0;
                while (i < tvList.size()) {
                    TextView oldTv = (TextView) tvList.get(i);
                    vh.ll_circle_comment_info.removeView(oldTv);
                    i++;
                }
                tvList.clear();
            }
            vh.ll_circle_comment_info.removeAllViews();
            if (entity.getCommentList() != null
                    && !entity.getCommentList().isEmpty()) {
                List<View> viewList = new ArrayList<View>();
                for (int i = 0; i < entity.getCommentList().size(); i++) {
                    final CommentsEntity comment = entity.getCommentList().get(
                            i);
                    // One full-width horizontal LinearLayout per comment wraps a 13sp TextView,
                    // and the wrapper takes the click so tapping anywhere on the line replies to
                    // that commenter.
                    LinearLayout mLinearLayout = new LinearLayout(context);
                    mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    TextView tvCommont = new TextView(context);
                    tvCommont.setTextSize(13);
                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A reply line reads user, reply marker, replyUser, colon, trimmed text; the
                    // literal text "null" counts as no reply target, and handler then colours only
                    // the commenter's name.
                    if (comment.getReplyUser() != null
                            && !"null".equals(comment.getReplyUser())) {

                        String content = comment.getUsername() + "回复"
                                + comment.getReplyUser() + ":" + comment.getContent().trim();
                        tvCommont.setText(handler(tvCommont, content, comment.getUsername(), comment.getReplyUser()));
                    } else {
                        String content = comment.getUsername() + ":" + comment.getContent().trim();

                        tvCommont.setText(handler(tvCommont, content, comment.getUsername(), null));
                    }
                    mLinearLayout.addView(tvCommont, mLayoutParams);
                    viewList.add(tvCommont);
                    vh.ll_circle_comment_info.addView(mLinearLayout);
                    // Passes the commenter's id and name so the input opens as a reply to that
                    // person.
                    mLinearLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MainActivity.getInstance().mCircleFragment
                                    .showInputComment(entity,
                                            comment.getUserId(),
                                            comment.getUsername(), position);

                        }
                    });
                }

                // Only the TextViews are recorded, not their wrapper layouts; the wrappers go with
                // removeAllViews on the next bind.
                commentsView.put(entity.postID, viewList);
            }

            // 资源部分
            if (entity.filename != null && !"null".equals(entity.filename)) {
                vh.rl_resources.setVisibility(View.VISIBLE);
                vh.tv_circle_filename.setText(entity.filename);
                final ViewHolder holder = vh;
                vh.rl_resources.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The work runs on a new thread because reading the content length
                        // contacts the file URL, which cannot be done on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                        final DownloadEntity downloadEntity = new DownloadEntity();
                        downloadEntity.setUrl(entity.url);
                        downloadEntity.setFileName(entity.filename);
                        downloadEntity.setFileSize(FileUtil.getContentLengthFromUrl(entity.url) + "");
                        // When checkMD5 against the app database returns false, DownloadService is
                        // started; when it returns true, the user is told the file is already
                        // downloaded and to look in their downloads.
                        if (!DownloadUtil.checkMD5(downloadEntity, mDhDB)) {
                            Intent intent = new Intent(context,
                                    DownloadService.class);
                            // The intent carries only operation code 3; the entity itself is
                            // passed through the application-wide field operation_entity, which is
                            // set before startService.
                            mApp.operation_entity = downloadEntity;
                            intent.putExtra("OPERATION_CODE", 3);
                            context.startService(intent);
                        } else {
                            // Toasts must be shown from the main thread, so the message is posted
                            // through the row's resource view.
                            holder.rl_resources.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "已下载,请在我的下载里查看", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        }
                            }
                        }).start();
                    }
                });
            } else {
                vh.rl_resources.setVisibility(View.GONE);
            }

            // Same cleanup as for comments: views recorded for this post are removed, then
            // removeAllViews clears whatever the recycled grid still held.
            List<View> imageViewList = imagesView.get(entity.postID);
            if (imageViewList != null && !imageViewList.isEmpty()) {
                int i = 0;
                while (i < imageViewList.size()) {
                    ImageView oldIv = (ImageView) imageViewList.get(i);
                    vh.imagesGridLayout.removeView(oldIv);
                    i++;
                }
                imageViewList.clear();
            }
            vh.imagesGridLayout.removeAllViews();
            List<View> viewList = null;
            // The grid is shown when imageCount is positive, but the loop walks imageList itself,
            // so the two must agree.
            if (entity.imageCount > 0) {
                vh.imagesGridLayout.setVisibility(View.VISIBLE);
                viewList = new ArrayList<View>();
                List<ImageEntity> imageList = entity.imageList;
                for (int i = 0; i < imageList.size(); i++) {
                    final ImageEntity image = imageList.get(i);
                    ImageView iv = new ImageView(context);
                    iv.setImageResource(R.drawable.book_lv_icon);
                    // Source priority: a local thumbnail file decoded directly, else a non-empty
                    // remote thumbnail URL through ImageLoader, else no bitmap with the launcher
                    // icon as background.
                    if (image.smallLocalUrl != null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(
                                image.smallLocalUrl, null);
                        iv.setImageBitmap(bitmap);
                    } else if (image.smallUrl != null
                            && !"".equals(image.smallUrl)) {
                        bindValue(0, iv, image.smallUrl, options);
                    } else {
                        iv.setImageBitmap(null);
                        iv.setBackgroundResource(R.drawable.ic_launcher);
                    }

                    // Lays images out three per row: for i = 4, row 4 / 3 = 1 and column 4 % 3 =
                    // 1, the middle cell of the second row.
                    Spec rowSpec = GridLayout.spec(i / 3);
                    Spec columnSpec = GridLayout.spec(i % 3);
                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(
                            rowSpec, columnSpec);
                    // Display metrics are read again for every image; the cast requires the
                    // context to be an Activity.
                    DisplayMetrics mDisplayMetrics = new DisplayMetrics();
                    ((Activity) context).getWindowManager().getDefaultDisplay()
                            .getMetrics(mDisplayMetrics);
                    // A screen exactly 480 pixels wide gets 70dp tiles with a 15px right margin,
                    // and any other width gets 80dp tiles with 25px; the margins are raw pixels,
                    // not dp.
                    if (mDisplayMetrics.widthPixels == 480) {
                        layoutParams.width = UnitChange.dip2px(context, 70f);
                        layoutParams.height = UnitChange.dip2px(context, 70f);
                        layoutParams.rightMargin = 15;
                    } else {
                        layoutParams.width = UnitChange.dip2px(context, 80f);
                        layoutParams.height = UnitChange.dip2px(context, 80f);
                        layoutParams.rightMargin = 25;
                    }
                    layoutParams.leftMargin = 10;
                    iv.setScaleType(ScaleType.CENTER_CROP);
                    // Opens the full-size image url, not the thumbnail that the tile shows.
                    iv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            goToPictureActivity(image);
                        }
                    });
                    viewList.add(iv);
                    vh.imagesGridLayout.addView(iv, layoutParams);
                }

                imagesView.put(entity.postID, viewList);
            } else {
                vh.imagesGridLayout.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Sets a value on a view by runtime type: an ImageView takes a Drawable, Bitmap, resource id
     * or URL string, and a TextView takes any object, via toString unless it is already a
     * CharSequence. Null becomes an empty string, which for an ImageView reaches ImageLoader as an
     * empty URI and shows that option's drawable. Other value types and other view types leave the
     * view unchanged.
     */
    public void bindValue(Integer position, View v, Object o,
                          DisplayImageOptions options) {
        if (o == null) {
            o = "";
        }
        if (v instanceof ImageView) {
            ImageView imagev = (ImageView) v;

            if (o instanceof Drawable) {
                imagev.setImageDrawable(((Drawable) o));
            } else if (o instanceof Bitmap) {
                imagev.setImageBitmap((Bitmap) o);
            } else if (o instanceof Integer) {
                imagev.setImageResource(((Integer) o).intValue());
            } else if (o instanceof String) {
                imageLoader.displayImage((String) o, (ImageView) v, options);
            }
        } else if (v instanceof TextView) {
            if (o instanceof CharSequence) {
                ((TextView) v).setText((CharSequence) o);
            } else {
                ((TextView) v).setText(o.toString());
            }
        }
    }

    /**
     * Builds a new share dialog on every call and stores it in the dialog field, which the click
     * handlers below dismiss.
     */
    private void selectDialog(int position) {
        dialog = new Dialog(context, R.style.dialogWindowStyle);
        View DialogView = LayoutInflater.from(context).inflate(
                R.layout.activity_circle_share, null);
        dialog.setContentView(DialogView, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.mystyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // A y offset equal to the display height pushes the window down to the bottom edge, and
        // with x 0 and MATCH_PARENT width it spans the full screen width.
        wl.y = ((Activity) context).getWindowManager().getDefaultDisplay()
                .getHeight();
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;
        // Applies the edited attributes to the dialog's window.
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout ll_circle_share_chat, ll_circle_share_weixin, ll_circle_share_baidu, ll_circle_share_kongjian, ll_circle_share_renren, ll_circle_share_weibo;
        Button btn_circle_share_concle;
        ll_circle_share_chat = (LinearLayout) DialogView
                .findViewById(R.id.ll_circle_share_chat);
        ll_circle_share_weixin = (LinearLayout) DialogView
                .findViewById(R.id.ll_circle_share_weixin);
        ll_circle_share_baidu = (LinearLayout) DialogView
                .findViewById(R.id.ll_circle_share_baidu);
        ll_circle_share_kongjian = (LinearLayout) DialogView
                .findViewById(R.id.ll_circle_share_kongjian);
        ll_circle_share_renren = (LinearLayout) DialogView
                .findViewById(R.id.ll_circle_share_renren);
        ll_circle_share_weibo = (LinearLayout) DialogView
                .findViewById(R.id.ll_circle_share_weibo);
        btn_circle_share_concle = (Button) DialogView
                .findViewById(R.id.btn_circle_share_concle);

        // Each share target only shows a toast naming it and closes the dialog; the cancel button
        // just closes it.
        ll_circle_share_chat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(context, "分享到即时聊天", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        ll_circle_share_baidu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(context, "分享到百度空间", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        ll_circle_share_kongjian.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(context, "分享到QQ空间", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        ll_circle_share_renren.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(context, "分享到人人网", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        ll_circle_share_weibo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(context, "分享到微博", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        ll_circle_share_weixin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(context, "分享到微信朋友圈", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        btn_circle_share_concle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 查看大图模式
     *
     * @param image
     */
    public void goToPictureActivity(ImageEntity image) {
        Intent intent = new Intent();
        // The picture screen receives the full-size image url as the "url" extra.
        intent.putExtra("url", image.url);
        intent.setClass(context, PictureActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds the styled comment text: colour spans mark the commenter's name and, when given, the
     * reply target's name, and each emoticon token becomes an image span. The offsets assume
     * content begins with username, followed by the two-character reply marker and replyname, as
     * getView builds it. Example: user "Amy" and reply "Bob" give a name span over 0..3 and a
     * reply span over 3 + 2 = 5 to 5 + 3 = 8.
     */
    private SpannableStringBuilder handler(TextView TV, String content, String username, String replyname) {
        // 创建文本对象
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        if (username != null || "".equals(username)) {

            // 创建字体颜色对象
            ForegroundColorSpan namestyle = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_circle_blue));
            // 设置字体颜色
            sb.setSpan(namestyle, 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 如果有回复人，设置字体颜色为蓝色
        if (replyname != null || "".equals(replyname)) {
            if (username != null || "".equals(username)) {

                // 创建字体颜色对象
                ForegroundColorSpan namestyle = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_circle_blue));
                // 设置字体颜色
                sb.setSpan(namestyle, username.length() + "回复".length(), username.length() + "回复".length() + replyname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // TXT中的表情处理
        String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
        // A token such as #[face/png/f_static_012.png]# matches; cutting the two-character
        // delimiters from each end leaves face/png/f_static_012.png, which is opened as an asset.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        // Matching runs on content, whose characters line up one to one with sb, so match offsets
        // are valid span offsets and the image covers the whole token.
        while (m.find()) {
            String tempText = m.group();
            String png = tempText.substring("#[".length(), tempText.length()
                    - "]#".length());
            // If the asset cannot be opened, the error is logged and the token stays as plain
            // text; the stream is closed in finally either way.
            InputStream is = null;
            try {
                is = context.getAssets().open(png);
                sb.setSpan(
                        new ImageSpan(context, BitmapFactory.decodeStream(is)), m.start(), m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CommonUtils.close(is);
            }
        }
        return sb;
    }

    /**
     * Holds a row's child views, found once per inflated row and reused through the row's tag.
     */
    public final class ViewHolder {
        private RoundedImageView iv_circle_head_icon;
        private TextView tv_circle_tea_name;
        private TextView tv_circle_time;
        private TextView tv_circle_content;
        private LinearLayout rl_circle_share;
        private LinearLayout rl_circle_comment;
        private LinearLayout ll_circle_comment;
        private LinearLayout ll_circle_comment_info;
        public GridLayout imagesGridLayout;
        public RelativeLayout rl_resources;
        public TextView tv_circle_filename;
    }
}
