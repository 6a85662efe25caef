/*
 * Shows a feed of posts with their comments and images, with a comment box that has an emoji
 * panel. Posts are read from the local database through PostHelper, CommentHelper and ImageHelper
 * in pages of POST_LIMIT rows, and postlists is the list the CircleAdapter draws. A network
 * refresh starts a post fetch. Any post result then starts a comment fetch from the last refresh
 * time, and any comment result reloads the database into postlists. Worker threads report back as
 * messages on handler. OFFSET tells that final reload to replace the list (0) or append a page
 * (non-zero).
 */
package jk.im.circle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.EaAppUtil;
import com.gardenor.ptacjyp.common.util.EaDateUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jk.im.circle.db.CommentHelper;
import jk.im.circle.db.ImageHelper;
import jk.im.circle.db.PostHelper;
import jk.im.circle.entity.CommentsEntity;
import jk.im.circle.entity.ImageEntity;
import jk.im.circle.entity.PostEntity;
import jk.im.circle.thread.GetCommentThread;
import jk.im.circle.thread.GetPostThread;
import jk.im.circle.thread.SendCommentThread;
import jk.im.circle.view.XListView;
import jk.im.util.SystemMap;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.view.faceview.FaceGVAdapter;
import net.duohuo.dhroid.view.faceview.FaceVPAdapter;

public class SpaceFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * Message codes that handler switches on. handler is passed to GetPostThread, GetCommentThread
	 * and SendCommentThread.
	 */
	public static final int SPACE_GET_POST_SUCCESS = 2000;
	public static final int SPACE_GET_POST_FAILED = 2001;
	public static final int SPACE_GET_COMMENT_SUCCESS = 2002;
	public static final int SPACE_GET_COMMENT_FAILED = 2003;
	public static final int SPACE_GET_POST_DATA_NULL = 2004;
	public static final int SPACE_GET_COMMENT_DATA_NULL = 2005;
	public static final int SPACE_SEND_COMMENT_SUCCESS = 2006;
	public static final int SPACE_SEND_COMMENT_FAILED = 2007;

	protected static final String TAG = "CircleFragment";

	@Inject
	DhDB mDhDB;

	@Inject
	IDialog mDialoger;
	Handler mHandler;

	@InjectView(id = R.id.lv_circle_info)
	public XListView lvCircleInfo;
	public CircleAdapter adapter;

	@InjectView(id = R.id.btn_circle_comment_send)
	private Button btnCircleCommentSend;

	@InjectView(click = "rlCircleCommentClick", id = R.id.rl_circle_comments)
	public RelativeLayout rlCircleComment;

	@InjectView(id = R.id.et_circle_comment)
	public EditText etCircleComment;

	public Dialog mServerChackDialog;

	// 添加表情板
	@InjectView(click = "toAddFace", id = R.id.ib_circle_add_face)
	public ImageButton mChatAddFace;
	@InjectView(click = "toKeyboard", id = R.id.ib_circle_kb)
	public ImageButton ib_circle_kb;

	@InjectView(id = R.id.pb_loadImage)
	private ProgressBar pb_loadImage;

	@InjectView(id = R.id.tv_welcome)
	private TextView tv_welcome;
	// 表情容器
	@InjectView(id = R.id.chat_face_container)
	public LinearLayout mLlFaceContainer;

	/**
	 * Columns times rows gives 21 cells per emoji page. One cell is kept for the delete icon, so
	 * each page holds 20 faces.
	 */
	private int mFaceColumns = 7;// 表情列数
	private int mFaceRows = 3;// 表情行数

	private MyApplication mApplication;
	private List<View> mFaces = new ArrayList<View>();
	private List<String> mStaticFacesList;

	@InjectView(id = R.id.ll_face_dots_container)
	private LinearLayout mLiFaceDots;
	@InjectView(id = R.id.vp_face_viewpager)
	private ViewPager mVpChatFaces;

	@InjectView(id = R.id.ll_operation)
	public RelativeLayout ll_operation;

	/**
	 * Backs the adapter, so changes must be followed by notifyDataSetChanged. Its size is also the
	 * database offset for the next page.
	 */
	public List<PostEntity> postlists = new ArrayList<PostEntity>();

	private View parentView;
	private MainActivity mActivity;
	private static final int POST_LIMIT = 20;
	/**
	 * Only compared with zero. 0 means a refresh or first load; any other value means load-more
	 * mode.
	 */
	private int OFFSET = 0;

	public static final String SHARE_PREFERENCE_NAME = "eputaip";
	/**
	 * The client id is appended to this key, so each client id keeps its own last refresh time.
	 */
	public static final String PREFERENCE_SPACE_LAST_REFUSH_TIME = "preferenceLastRefushTime";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast throws if the fragment is hosted by any activity other than MainActivity.
		mActivity = (MainActivity) getActivity();
		mApplication = MyApplication.getInstance();
		parentView = inflater.inflate(R.layout.fragment_circle, container,
				false);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// All the code below uses the injected views and mDhDB, so injection has to come before
		// it.
		if (Const.auto_inject) {
			InjectUtil.inject(this);
		}
		mHandler = new Handler();
		initEvent();
		SystemMap.setLong("post_friend_pull_time", EaDateUtil.getBeijingTime()
				.getTime());

		lvCircleInfo.setXListViewListener(this);

		// The pager count is derived from mStaticFacesList, so the face list must be filled before
		// the pager is built.
		initStaticFaces();
		initChatFacePager();

		mVpChatFaces.setOnPageChangeListener(new PageChange());

		rlCircleComment.setVisibility(View.GONE);

		adapter = new CircleAdapter(mActivity, postlists, mDhDB);
		lvCircleInfo.setAdapter(adapter);
		// Cached posts are shown at once. Only an empty database leads to a network fetch, which
		// spans from time 0 up to now.
		List<PostEntity> postList =  getPostFromLocal(0);
		if (postList != null && postList.size() > 0) {
			postlists.clear();
			postlists.addAll(postList);
			adapter.notifyDataSetChanged();
		} else {
			pb_loadImage.setVisibility(View.VISIBLE);
			getPostFromNet("0", EaDateUtil.getBeijingTime().getTime()+"");
		}

	}
	
	/**
	 * Loads up to 20 posts starting at offset, then attaches each post's stored comments and
	 * images. It sets commentCount (as a string) and imageCount from those lists. A null or empty
	 * result is returned unchanged.
	 */
	private List<PostEntity> getPostFromLocal(int offset) {
		List<PostEntity> postList = PostHelper.getAllPosts(mDhDB, POST_LIMIT, offset);
		if (postList != null && postList.size() > 0) {
			for (PostEntity post : postList) {
				post.commentList =  getCommentFromLocal(post.postID);
				if (post.commentList != null) {
					post.commentCount = post.commentList.size() + "";
				}
				post.imageList = getPhotoFromLocal(post.postID);
				if (post.imageList != null) {
					post.imageCount = post.imageList.size();
				}
			}
			return postList;
		} else {
			return postList;
		}
	}

	private List<CommentsEntity> getCommentFromLocal(String postId) {
		return CommentHelper.getCommentsByPostid(mDhDB, postId);
	}
	
	private List<ImageEntity> getPhotoFromLocal(String postId) {
		return ImageHelper.getAllImages(mDhDB, postId);
	}

	/**
	 * The result comes back as a message on handler, not as a return value.
	 */
	private void getPostFromNet(final String begime_time,
			final String end_time) {
		new GetPostThread(mApplication, handler, begime_time, end_time);
	}

	private void getCommentFromNet(final String begime_time,
			final String end_time) {
		new GetCommentThread(mApplication, handler, begime_time, end_time);

	}

	/**
	 * 初始化
	 */
	private void initEvent() {
		// Returns true only for a real Enter key event, which swallows Enter. IME actions that
		// arrive with a null event return false and get default handling.
		etCircleComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
		// Any touch on the list closes the comment box. Returning false lets scrolling and row
		// clicks go on as normal.
		lvCircleInfo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hintInputComment();
				return false;
			}
		});
	}

	/**
	 * 收起输入法
	 */
	public void hintInputComment() {
		// Clearing the text throws away any unsent draft when the box is hidden.
		etCircleComment.setText("");
		rlCircleComment.setVisibility(View.GONE);
		mLlFaceContainer.setVisibility(View.GONE);
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}

	/**
	 * 初始化表情
	 */
	private void initStaticFaces() {
		try {
			mStaticFacesList = new ArrayList<String>();
			// Lists the asset file names under face/png. If listing throws, the exception is
			// printed and the list stays as filled so far.
			String[] faces = mActivity.getAssets().list("face/png");
			for (int i = 0; i < faces.length; i++) {
				mStaticFacesList.add(faces[i]);
			}
			// The delete icon is taken out of the face list because viewPagerItem adds it to the
			// end of every page.
			mStaticFacesList.remove("emotion_del_normal.png");
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 表情页切换时，表情页的索引数据源，这里主要是一个viewpage +
	 * gridview，多个gridview用于显示表情，当表情展示页切换时，将当前的表情页的表情数据源改变.
	 */

	private void initChatFacePager() {
		for (int i = 0; i < getPagerCount(); i++) {
			mFaces.add(viewPagerItem(i));
			// Each page gets one indicator dot, sized 16 by 16 pixels, in page order.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
			mLiFaceDots.addView(dotsItem(i), params);
		}

		FaceVPAdapter mVpAdapter = new FaceVPAdapter(mFaces);
		mVpChatFaces.setAdapter(mVpAdapter);
		// Selects the first dot to match the pager's starting page.
		mLiFaceDots.getChildAt(0).setSelected(true);
	}

	/**
	 * 根据表情数量以及GridView设置的行数和列数计算Pager数量
	 */

	private int getPagerCount() {
		// Ceiling division by 20 faces per page. For example, 45 faces gives 45 / 20 = 2 with
		// remainder 5, so 3 pages; 40 faces gives exactly 2.
		int count = mStaticFacesList.size();
		return count % (mFaceColumns * mFaceRows - 1) == 0 ? count
				/ (mFaceColumns * mFaceRows - 1) : count
				/ (mFaceColumns * mFaceRows - 1) + 1;
	}

	/**
	 * 显示表情viewpage
	 */

	private View viewPagerItem(int position) {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.widget_face_gridview, null);// 表情布局
		GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
		// 最后一页表情不足一页时，截取到列表末尾为止
		List<String> subList = new ArrayList<String>();
		// Page p shows faces p*20 up to min((p+1)*20, size). With 45 faces, page 2 takes indices
		// 40 to 45: five faces, then the delete icon.
		subList.addAll(mStaticFacesList
				.subList(
						position * (mFaceColumns * mFaceRows - 1),
						(mFaceColumns * mFaceRows - 1) * (position + 1) > mStaticFacesList
								.size() ? mStaticFacesList.size()
								: (mFaceColumns * mFaceRows - 1)
										* (position + 1)));
		/**
		 * 末尾添加删除图标
		 */
		subList.add("emotion_del_normal.png");
		FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, mActivity);
		gridview.setAdapter(mGvAdapter);
		gridview.setNumColumns(mFaceColumns);
		// 单击表情执行的操作
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// 如果点击了最后一个图标，该图标是删除图标
					LinearLayout linearLayout = (LinearLayout) view;
					// The item's second child is read as a TextView whose text is the face's asset
					// path. Text containing emotion_del_normal means the delete cell was tapped.
					TextView png = (TextView) linearLayout.getChildAt(1);
					if (!png.getText().toString().contains("emotion_del_normal")) {
						insert(getFace(png.getText().toString()));
					} else {
						delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		return gridview;
	}

	/**
	 * 在光标所在处插入表情
	 */
	private void insert(CharSequence text) {
		// Any selected text is removed first, then the face is inserted at the remaining cursor,
		// so a face replaces a selection.
		int iCursorStart = Selection.getSelectionStart(etCircleComment
				.getText());
		int iCursorEnd = Selection.getSelectionEnd(etCircleComment.getText());
		if (iCursorStart != iCursorEnd) {
			etCircleComment.getText().replace(iCursorStart, iCursorEnd, "");
		}
		int iCursor = Selection.getSelectionEnd(etCircleComment.getText());
		etCircleComment.getText().insert(iCursor, text);
	}

	/**
	 * 删除图标执行事件 注：如果删除的是表情，在删除时实际删除的是tempText即图片占位的字符串，所以必需一次性删除掉tempText，
	 * 才能将图片删除
	 */
	private void delete() {
		// A selection is deleted whole. A bare cursor after a face placeholder removes the entire
		// placeholder. Otherwise it removes one character, and a cursor at 0 removes nothing.
		if (etCircleComment.getText().length() != 0) {
			int iCursorEnd = Selection.getSelectionEnd(etCircleComment
					.getText());
			int iCursorStart = Selection.getSelectionStart(etCircleComment
					.getText());
			if (iCursorEnd > 0) {
				if (iCursorEnd == iCursorStart) {
					if (isDeletePng(iCursorEnd)) {
						// Used only for its length, 29 characters, which is the size of every
						// placeholder with a three-digit face number.
						String st = "#[face/png/f_static_000.png]#";
						etCircleComment.getText().delete(
								iCursorEnd - st.length(), iCursorEnd);
					} else {
						etCircleComment.getText().delete(iCursorEnd - 1,
								iCursorEnd);
					}
				} else {
					etCircleComment.getText().delete(iCursorStart, iCursorEnd);
				}
			}
		}
	}

	/**
	 * 判断即将删除的字符串是否是图片占位字符串tempText 如果是：则讲删除整个tempText
	 * **/
	private boolean isDeletePng(int cursor) {
		// Takes the text before the cursor and tests whether its last 29 characters match the
		// placeholder pattern. Shorter text can't hold a placeholder and returns false.
		String st = "#[face/png/f_static_000.png]#";
		String content = etCircleComment.getText().toString()
				.substring(0, cursor);
		if (content.length() >= st.length()) {
			String checkStr = content.substring(
					content.length() - st.length(), content.length());
			String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(checkStr);
			return m.matches();
		}
		return false;
	}

	/**
	 * 转换成SpannableStringBuilder
	 */

	private SpannableStringBuilder getFace(String png) {
		// Wraps the asset path as "#[path]#" and covers that text with an ImageSpan, so the field
		// stores the path but shows the picture. The text is appended before the asset is opened,
		// so if opening fails the plain placeholder is still returned, with no image.
		SpannableStringBuilder sb = new SpannableStringBuilder();
		try {
			// 以占位字符串承载表情图片
			String tempText = "#[" + png + "]#";
			sb.append(tempText);
			InputStream is = mActivity.getAssets().open(png);
			try {
				sb.setSpan(new ImageSpan(mActivity, BitmapFactory
						.decodeStream(is)), sb.length()
						- tempText.length(), sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb;
	}

	/**
	 * 表情页改变时，dots效果也要跟着改变
	 */
	class PageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Clears every dot, then selects the one at the new page index. This relies on one dot per
		 * page, added in page order.
		 */
		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < mLiFaceDots.getChildCount(); i++) {
				mLiFaceDots.getChildAt(i).setSelected(false);
			}
			mLiFaceDots.getChildAt(arg0).setSelected(true);
		}
	}

	private ImageView dotsItem(int position) {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.widget_dot_image, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
		// Dots get view ids 0 to n-1, matching their page index.
		iv.setId(position);
		return iv;
	}
	
	/**
	 * Returns 0 when no refresh has been saved yet, and the handler treats 0 as a special case.
	 */
	private long getLastRefushTime() {
		return mActivity.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE)
				.getLong(PREFERENCE_SPACE_LAST_REFUSH_TIME + mApplication.mAnClientId, 0);
	}
	
	/**
	 * commit writes synchronously before returning.
	 */
	private void saveLastRefushTime(long time) {
		mActivity.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE)
				.edit().putLong(PREFERENCE_SPACE_LAST_REFUSH_TIME + mApplication.mAnClientId, time)
				.commit();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * UI work is done in handleMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SPACE_GET_POST_SUCCESS:
				// Comments are fetched from the last refresh time up to now. With no saved time,
				// the earliest local post's time is the start. With no local posts, it jumps to
				// the no-comment case, which reloads from the database.
				long lastRefushTime = getLastRefushTime();
				// 如果为0，则从本地数据库开始做最后一条记录的索引点，向前拉取
				if (lastRefushTime == 0) {
					PostEntity firstPost = PostHelper
							.getEarliestPostByTime(mDhDB);
					if (firstPost == null) {
						handler.sendEmptyMessage(
								SPACE_GET_COMMENT_DATA_NULL);
					} else {
						getCommentFromNet(firstPost.time + "",
								EaDateUtil.getBeijingTime().getTime() + "");
					}
				} else {
					// 拉取评论信息
					getCommentFromNet(lastRefushTime + "",
							EaDateUtil.getBeijingTime().getTime() + "");
				}
				break;
			// Only a successful comment fetch moves the refresh time forward. There is no break,
			// so this falls through to the reload shared with the failure cases.
			case SPACE_GET_COMMENT_SUCCESS:
				//刷新时间更新
				saveLastRefushTime(EaDateUtil.getBeijingTime().getTime());
			case SPACE_GET_COMMENT_FAILED:
			case SPACE_GET_COMMENT_DATA_NULL:
				// 到数据库拉取数据
				if (OFFSET == 0){
					//去掉加载动画
					pb_loadImage.setVisibility(View.GONE);
					// Refresh path: the first page replaces the whole list. An empty database
					// shows the "暂无信息" hint instead.
					List<PostEntity>  postList = getPostFromLocal(0);
					if (postList != null && postList.size() > 0) {
						tv_welcome.setVisibility(View.GONE);
						postlists.clear();
						postlists.addAll(postList);
						adapter.notifyDataSetChanged();
					}
					else {
						//设置浮字
						tv_welcome.setHint("暂无信息");
						tv_welcome.setVisibility(View.VISIBLE);
					}
				}
				else  {
					if (postlists.size() > 0) {
						// Load-more path: the next page is read at offset postlists.size() and
						// appended. If nothing comes back, a "no more" toast is shown.
						List<PostEntity> list = getPostFromLocal(postlists.size());
						if (list != null && list.size() > 0) {
							tv_welcome.setVisibility(View.GONE);
							postlists.addAll(list);
							// Clearing the fetched list is harmless here, because addAll already
							// copied its elements into postlists.
							list.clear();
							adapter.notifyDataSetChanged();
						}else {
							Toast.makeText(mActivity, "没有更多空间动态了", Toast.LENGTH_SHORT)
							.show();
							adapter.notifyDataSetChanged();
						}
					}
				}
				// Runs after both paths so the list's refresh and load-more indicators always
				// stop.
				stopLoad();
				break;
			case SPACE_GET_POST_FAILED:
			case SPACE_GET_POST_DATA_NULL:
				// A failed or empty post fetch still goes on to fetch comments, using the same
				// rule as the success case above.
				long lastRefushTime2 = getLastRefushTime();
				// 如果为0，则从本地数据库开始做最后一条记录的索引点，向前拉取
				if (lastRefushTime2 == 0) {
					PostEntity firstPost = PostHelper
							.getEarliestPostByTime(mDhDB);
					if (firstPost == null) {
						handler.sendEmptyMessage(
								SPACE_GET_COMMENT_DATA_NULL);
					} else {
						getCommentFromNet(firstPost.time + "",
								EaDateUtil.getBeijingTime().getTime() + "");
					}
				} else {
					// 拉取评论信息
					getCommentFromNet(lastRefushTime2 + "",
							EaDateUtil.getBeijingTime().getTime() + "");
				}
				break;
			case SPACE_SEND_COMMENT_SUCCESS:
				if (mServerChackDialog != null) {
					mServerChackDialog.dismiss();
				}
				// 更新评论数据
				hintInputComment();
				// msg.obj carries the commented post's id. That post's comments are reloaded from
				// the database and set on the first matching entry in postlists.
				String postID = (String) msg.obj;
				List<CommentsEntity> commentsByPostid = CommentHelper
						.getCommentsByPostid(mDhDB, postID);
				for (CommentsEntity commentsEntity : commentsByPostid) {
					Log.i(TAG, commentsEntity.toString());
				}
				when: for (PostEntity p : postlists) {
					if (postID.equals(p.postID)) {
						p.commentList = commentsByPostid;
						break when;
					}
				}
				adapter.notifyDataSetChanged();

				break;
			case SPACE_SEND_COMMENT_FAILED:
				if (mServerChackDialog != null) {
					mServerChackDialog.dismiss();
				}
				mDialoger.showToastShort(mActivity, "发送失败");
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Bound through the InjectView click attribute. It swaps the face and keyboard buttons so only
	 * one of them is visible.
	 */
	public void toAddFace(View v) {
		EaAppUtil.closeSoftInput(mActivity);
		// 弹出表情，收起键盘
		mLlFaceContainer.setVisibility(View.VISIBLE);
		// 显示键盘按钮，隐藏表情按钮
		mChatAddFace.setVisibility(View.GONE);
		ib_circle_kb.setVisibility(View.VISIBLE);
	}

	public void toKeyboard(View v) {
		EaAppUtil.showSoftInput(mActivity);
		// 收起表情、弹出键盘
		mLlFaceContainer.setVisibility(View.GONE);
		// 显示表情按钮，隐藏键盘按钮
		mChatAddFace.setVisibility(View.VISIBLE);
		ib_circle_kb.setVisibility(View.GONE);
	}

	/**
	 * The send listener is set again on every call and captures this entity and replayUser, so the
	 * last call decides where the comment goes.
	 */
	public void showInputComment(final PostEntity entity,
			final String replayUser, final String replayUserName,
			final int position) {
		rlCircleComment.setVisibility(View.VISIBLE);
		etCircleComment.requestFocus();
		EaAppUtil.showSoftInput(mActivity);

		btnCircleCommentSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only text is rejected, and the content is trimmed before sending.
				if ("".equals(etCircleComment.getText().toString().trim())) {
					Toast.makeText(mActivity, "评论不能为空哟~", Toast.LENGTH_SHORT)
							.show();
				} else {
					sendComment(entity, replayUser,
							etCircleComment.getText().toString().trim());
				}
			}
		});

		// A null replayUser, or the literal string "null", means a top-level comment rather than a
		// reply.
		if (replayUser == null || "null".equals(replayUser)) {
			etCircleComment.setHint("评论");
		} else {
			etCircleComment.setHint("回复" + replayUserName + ":");
		}

		// Scrolls so the row at position + 1 sits at the top of the list.
		lvCircleInfo.setSelectionFromTop(position + 1, 0);

	}

	public void rlCircleCommentClick(View v) {
	}

	private void sendComment(PostEntity entity, String replayUser,
			String content) {
		// The dialog is kept in a field so the handler's send-result cases can dismiss it.
		mServerChackDialog = mDialoger.showProgressDialog(mActivity,
				"发表评论，请稍候~");
		new SendCommentThread(mApplication, handler, entity.postID, replayUser,
				content);
	}
	public void clearpost() {
		postlists.clear();
		adapter.notifyDataSetChanged();
	}
	/**
	 * Ends both the pull-to-refresh and the load-more animations, and stamps the header with the
	 * current time as MM-dd HH:mm.
	 */
	private void stopLoad() {
		lvCircleInfo.stopRefresh();
		lvCircleInfo.stopLoadMore();
		// 设置刷新时间
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat
				.format(EaDateUtil.getBeijingTime()
						.getTime());
		lvCircleInfo.setRefreshTime(text);
	}
	public void updateUI(){
		// Runs on the UI thread, so it can be called from other threads. It resets OFFSET so the
		// next reload replaces the list.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				tv_welcome.setVisibility(View.GONE);
				OFFSET = 0;
				List<PostEntity> postList = getPostFromLocal(0);
				if (postList != null && postList.size() > 0) {
					postlists.clear();
					postlists.addAll(postList);
					adapter.notifyDataSetChanged();
				} else {
					pb_loadImage.setVisibility(View.VISIBLE);
					getPostFromNet(getLastRefushTime() + "",
							EaDateUtil.getBeijingTime().getTime() + "");
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		//refush为0时，为第一次拉取，从头拉取
		OFFSET = 0;
		// Fetches posts from the last refresh time up to now. When no time is saved, that starts
		// from 0.
		getPostFromNet(getLastRefushTime() + "",
				EaDateUtil.getBeijingTime().getTime() + "");
	}

	@Override
	public void onLoadMore() {
		// OFFSET only marks load-more mode; the actual database offset is postlists.size().
		OFFSET += 1;
		List<PostEntity>  postList = getPostFromLocal(postlists.size());
		if (postList != null && postList.size() > 0) {
			postlists.addAll(postList);
			adapter.notifyDataSetChanged();
			stopLoad();
		} else {
			// When the database has no more pages, posts older than the earliest stored one are
			// requested. The handler's non-zero-OFFSET path then appends them. With no stored
			// posts at all, it just stops loading.
			PostEntity earliestPost = PostHelper
 					.getEarliestPostByTime(mDhDB);
			if (earliestPost != null) {
				getPostFromNet("0", earliestPost.time);
			} else {
				stopLoad();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	    // Page tracking is started here and ended in onPause, both under the same "MainScreen"
	    // name.
	    MobclickAgent.onPageStart("MainScreen"); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd("MainScreen"); 
	}
	

}
