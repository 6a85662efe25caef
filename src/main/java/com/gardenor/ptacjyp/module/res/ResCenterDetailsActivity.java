/*
 * Shows one resource from the "entity" intent extra, refreshes it from the server, and lets the
 * user praise it, collect it, share it, download it and open related resources. onCreate fills the
 * views from the intent copy. getResDetails then swaps in the server copy and re-runs initView,
 * checkPrise and checkDownLoad in that order, while getResisLresCR sets the collection icon.
 * Praise and collection state are held in isRight and isCollection. Praise is also stored as
 * PraiseEntity rows in the local DhDB, so checkPrise can restore it when the screen opens again.
 */
package com.gardenor.ptacjyp.module.res;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.entity.PraiseEntity;
import com.gardenor.ptacjyp.entity.ResourseEntity;
import com.gardenor.ptacjyp.entity.ResourseListEntity;
import com.gardenor.ptacjyp.module.download.DownloadEntity;
import com.gardenor.ptacjyp.module.download.DownloadUtil;
import com.gardenor.ptacjyp.module.res.adapter.ResCenterDetailsAdapter;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.FileUtil;
import com.gardenor.ptacjyp.common.view.HorizontalListView;

import org.json.JSONException;
import org.json.JSONObject;

public class ResCenterDetailsActivity extends BaseActivity {
	
	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;
	private MyApplication mMyApplication;
	@InjectView(click = "toBack", id = R.id.iv_SimpleBack)
	 private ImageButton mBackButton;
	/**
	 * The resource being shown; it starts as the intent extra and is replaced by the server copy
	 * once getResDetails succeeds.
	 */
	private ResourseEntity entity;
	@InjectView(id = R.id.listview)
	private HorizontalListView reslistView;
	@InjectView(id = R.id.tv_module_title)
	private TextView tv_module_title;
	@InjectView(id = R.id.textview)
	private TextView textView;
	private ResCenterDetailsAdapter resCenterDetailsAdapter;
	private ResCenterDetailsActivity mActivity;
	/**
	 * Related resources shown in the horizontal list; the item click listener reads positions from
	 * this list, so it must stay the same list the adapter was built from.
	 */
	private List<ResourseEntity> list =new ArrayList<ResourseEntity>();
	private List<PraiseEntity> priseList =new ArrayList<PraiseEntity>();
	private DisplayImageOptions options;
	private Context mContext;
	@InjectView(id = R.id.book_image)
	private ImageView bookImage;
	@InjectView(id = R.id.book_name)
	private TextView bookName;
	@InjectView(id = R.id.book_author)
	private TextView bookAuthor;
	@InjectView(id = R.id.book_size)
	private TextView bookFileSize;
	@InjectView(id = R.id.book_content)
	private TextView bookContent;
	@InjectView(id=R.id.book_Praise_number)
	private TextView praiseNumber;
	@InjectView(click = "toBack",id = R.id.book_share)
	private ImageView share;
	@InjectView(click = "shouchang",id = R.id.book_Collection)
	private ImageView collection;
	@InjectView(id = R.id.Praise,click = "dianzan")
	private ImageView praise;
	@InjectView(click = "openTextView",id = R.id.book_open)
	private ImageButton openContent;
	@InjectView(id = R.id.book_content)
	private TextView catalogueContents;
	@InjectView(id=R.id.btn_online_reading)
	private Button fileDownload;
	private DownloadEntity downloadEntity;
	private String resisLresCRMsg;
	private int resisLresCRMsgCode;
	Dialog dialog ;
	/**
	 * Praise count without the current user's own praise: initView loads the server count, and
	 * checkPrise subtracts one when a local praise row for this user exists.
	 */
	private int rightCount;
	private String splUserId;
	DhDB dhDB;
	/**
	 * True while the current user has praised this resource; it selects the state sent by
	 * saveResPraise and which count resResPraises shows.
	 */
	private boolean isRight = false;
	/**
	 * True while the resource is collected; it picks the save or delete endpoint in resCollection.
	 */
	private boolean isCollection = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_res_center_details);
		mActivity = this;
		mContext = mActivity;
		mMyApplication = MyApplication.getInstance();
		dhDB = mMyApplication.mDhDB;
		mModuleTitle.setText("书名");
		// If the extra is missing, the views keep their layout defaults until getResDetails fills
		// them.
		entity = (ResourseEntity) getIntent().getSerializableExtra("entity");
		if(entity != null){
			initView();
		}
		// Tapping a related resource opens a new instance of this same screen with that resource
		// as its extra.
		reslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 Intent intent = new Intent(ResCenterDetailsActivity.this,ResCenterDetailsActivity.class);
				 intent.putExtra("entity", (Serializable)list.get(position)); 
				 startActivity(intent);
			}
		});
		setupOpsition();
		getResDetails();
		getResisLresCR();
	}
	/**
	 * 初始化图片缓存设置
	 */
	private void setupOpsition(){
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book_lv_icon) //设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.book_lv_icon) //设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.book_lv_icon) //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build();//构建完成
	}
	public void initView() {
		//作者
		if(entity.getAuthor() != null && !entity.getAuthor().equals("")){
			bookAuthor.setText("作者： " + entity.getAuthor());
		}else{
			bookAuthor.setText("作者： " + "无");
		}
		tv_module_title.setText(entity.getName());
		//书名
		bookName.setText(entity.getName());
		//书籍容量
		try {
			// A null or non-numeric size throws NumberFormatException, which is ignored, so the
			// size text keeps its previous value.
			bookFileSize.setText(FileUtil.formatFileSize(Long.parseLong(entity.getSize())));
		} catch (NumberFormatException e) {}
		//点赞数量
		try {
			// On a bad count rightCount keeps its previous value, which is 0 before any successful
			// parse.
			rightCount = Integer.valueOf(entity.getRightCount());
		} catch (NumberFormatException e) {}
		//封面
		
		String imgUrl = entity.getIcon();
		if(imgUrl != null && !imgUrl.equals("")){
			// The icon is a relative path, so it is prefixed with the host; an empty or null path
			// skips loading and leaves the layout's image.
			ImageLoader.getInstance().displayImage(HttpConfig.HOST_URL+imgUrl, bookImage,options); 
		}
		//点赞数量
		praiseNumber.setText(entity.getRightCount()+"人点赞");
		//简介
		if(entity.getIntroduction() != null && !entity.getIntroduction().equals("")){
			bookContent.setText(entity.getIntroduction());
		}else{
			bookContent.setText("暂无简介");
		}
		// Line count is only known after layout, so the check is posted to run after the text is
		// measured: text of 5 lines or fewer hides the expand button, and longer text is cut to 5
		// lines with the button shown.
		bookContent.post(new Runnable() {
			@Override
			public void run() {
				if(bookContent.getLineCount() < 6){
					openContent.setVisibility(View.GONE);
				}else {
					bookContent.setMaxLines(5);
					openContent.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	//点赞
	public void dianzan(View v){
		resResPraises();
	}
		//收藏
	public void shouchang(View v ){
		resCollection();	
	}
	
	/**
	 * Builds the download request from the entity's relative download path. The file name is the
	 * part after the last '/', so "res/a/book.pdf" gives "book.pdf", and a path with no '/' is
	 * used whole because lastIndexOf returns -1.
	 */
	public void checkDownLoad(){
		downloadEntity = new DownloadEntity();
		downloadEntity.setUrl(HttpConfig.HOST_URL+entity.getDownUrl());
		downloadEntity.setFileName(entity.getDownUrl().substring(entity.getDownUrl().lastIndexOf("/")+1));
		downloadEntity.setResId(entity.getId());
		DownloadUtil.setDownLoadListener(mContext,downloadEntity,fileDownload);
	}
	
	/**
	 * Restores praise state from the local table: it takes the rows for this resource and stops at
	 * the first row whose userId string equals the logged-in user id.
	 */
	public void checkPrise(){
		priseList = dhDB.queryList(PraiseEntity.class, "resId = ? " , entity.getId());
		if(!priseList.isEmpty()){
		for (int i = 0; i < priseList.size(); i++) {
			splUserId = priseList.get(i).getUserId()+"";	
			if(splUserId.equals(mMyApplication.mUserId)){
					// Shows the full server count and the praised icon, then lowers rightCount by
					// one; with a server count of 10 this leaves 9, so resResPraises later shows 9
					// on unpraise and 10 on praise.
					praiseNumber.setText(Integer.valueOf(entity.getRightCount())+"人点赞");
					praise.setImageResource(R.drawable.dianzan);
					rightCount --;
					isRight = true;
					return;
				}
			}
		}
	}
	public void openTextView(View v){
		// Lifts the 5-line cap set after layout so the whole introduction shows.
		bookContent.setMaxLines(99);
		openContent.setVisibility(View.GONE);
	}
	/**
	 * 分享，返回监听器
	 */
	public void toBack(View v){
		switch (v.getId()) {
			case R.id.iv_SimpleBack:
				finish();
			break;
			case R.id.book_share:
				Toast.makeText(mContext, "分享", Toast.LENGTH_SHORT).show();
				selectDialog(entity.getId());
				break;
			default:
				break;
		}
	}
	/**
	 * 获取资源信息
	 */
	public void getResDetails() {
		DhNet net = new DhNet(HttpConfig.HOST_API_URL + "/appres/getResDetails.do");
		net.addParam("resId", entity.getId());
		NetTask task = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				Gson gson = new Gson();
				ResourseListEntity resourseListEntity = gson.fromJson(response.result, ResourseListEntity.class);
				if(resourseListEntity == null){
					return;
				}
				if(resourseListEntity.getMsgCode().equals("1")){
					// The server copy replaces the intent entity, so every later request and view
					// update uses it.
					entity =resourseListEntity.getlres();
					list = entity.getList();
					if(list.size()>0){
					resCenterDetailsAdapter = new ResCenterDetailsAdapter(list, mActivity, mContext);
					reslistView.setAdapter(resCenterDetailsAdapter);
					textView.setVisibility(View.GONE);
					}else{
						textView.setVisibility(View.VISIBLE);
					}
					// initView must run before checkPrise, because initView resets rightCount from
					// the new entity and checkPrise then subtracts this user's praise; run the
					// other way, the subtraction would be lost.
					initView();
					//判断是否点赞
					checkPrise();
					//初始化下载Utils
					checkDownLoad();
				}else{
					Toast.makeText(mContext, resourseListEntity.getMsg(), Toast.LENGTH_SHORT).show();
					mActivity.finish();
				}
			}
		};
		net.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		net.doPost(task);
	}
	//是否收藏
	public void getResisLresCR(){
		DhNet net = new DhNet(HttpConfig.HOST_API_URL + "/appres/isLresCollect.do");
		net.addParam("lresId", entity.getId());
		net.addParam("userId", mMyApplication.mUserId);
		NetTask task = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				JSONObject json = response.jSON();
				if(json == null){
					return;
				}
				try {
					resisLresCRMsgCode =	json.getInt("msgCode");
					resisLresCRMsg = 	json.getString("msg");
					if(resisLresCRMsgCode == 1){
						collection.setImageResource(R.drawable.bg_book_collect);
						isCollection = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		};
		net.useCache(CachePolicy.POLICY_NOCACHE);
		net.doPost(task);
	}
	//资源点赞保存
	public void saveResPraise(){
		DhNet net = new DhNet(HttpConfig.HOST_API_URL + "/appres/saveResPraise.do");
		net.addParam("resId", entity.getId());
		if(isRight){
			net.addParam("state", -1);
		}else{
			net.addParam("state", 1);
		}
		net.addParam("type", 0);
		NetTask task = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				JSONObject json = response.jSON();
				if(json == null){
					return;
				}
				try {
					resisLresCRMsgCode =	json.getInt("msgCode");
					resisLresCRMsg = 	json.getString("msg");
					// The reply only decides whether a toast shows; the count, icon and local row
					// were already changed by resResPraises.
					if(resisLresCRMsgCode == 1){
						Toast.makeText(mContext, resisLresCRMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		};
		net.useCache(CachePolicy.POLICY_NOCACHE);
		net.doPost(task);
	}
	
	//资源收藏
	public void resCollection(){
		DhNet net ;
		if(!isCollection){
			net = new DhNet(HttpConfig.HOST_API_URL + "/appres/saveResCollection.do");
		}else{
			net = new DhNet(HttpConfig.HOST_API_URL + "/appres/deleteResCollection.do");
		}
		net.addParam("userId", mMyApplication.mUserId);
		net.addParam("resId", entity.getId());
		NetTask task = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				JSONObject json = response.jSON();
				try {
					if(json != null ){
						int resisLresCRMsgCode = json.getInt("msgCode");
						String resisLresCRMsg = json.getString("msg");
						if(resisLresCRMsgCode == 1 ){
							if(!isCollection){
								collection.setImageResource(R.drawable.bg_book_collect);
							}else{
								collection.setImageResource(R.drawable.bg_null_hreat);
							}
							isCollection = !isCollection?true:false;
							Toast.makeText(mContext,resisLresCRMsg,Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext,resisLresCRMsg,Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		};
		net.useCache(CachePolicy.POLICY_NOCACHE);
		net.doPost(task);
	}
	
	/**
	 * Updates the count text, the icon and the local praise row at once, without waiting for the
	 * server reply. Unpraising shows rightCount, praising shows rightCount + 1, and the flag flips
	 * last so saveResPraise saw the old value.
	 */
	public void resResPraises(){
		if(isRight){
			//点赞数量-1
			saveResPraise();
			// Removing the local row keeps checkPrise from restoring the praise the next time the
			// screen opens.
			dhDB.delete(PraiseEntity.class, "userId = ? and resId = ?", mMyApplication.mUserId,entity.getId());
			praiseNumber.setText(rightCount+"人点赞");
			praise.setImageResource(R.drawable.bg_book_praise);
		}else{
			saveResPraise();
			praiseNumber.setText(rightCount + 1 +"人点赞");
			praise.setImageResource(R.drawable.dianzan);
			dhDB.save(new PraiseEntity(mMyApplication.mUserId+"", entity.getId()));
		}
		isRight = !isRight?true:false;
	}
	
	/**
	 * 分享对话框
	 */
	private void selectDialog(final String position) {
		dialog = new Dialog(mContext, R.style.dialogWindowStyle);
		View DialogView = LayoutInflater.from(mContext).inflate(R.layout.activity_circle_share, null);
		dialog.setContentView(DialogView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.mystyle);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		// Offsets the window by the full display height, which pushes the sheet toward the bottom
		// edge; the cast holds because mContext is this activity.
		params.y = ((ResCenterDetailsActivity)mContext).getWindowManager().getDefaultDisplay().getHeight(); 
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(params);
		// Touching outside the sheet dismisses it, the same as pressing cancel.
		dialog.setCanceledOnTouchOutside(true);
		LinearLayout ll_circle_share_chat = (LinearLayout) DialogView.findViewById(R.id.ll_circle_share_chat);
		LinearLayout ll_circle_share_weixin = (LinearLayout) DialogView.findViewById(R.id.ll_circle_share_weixin);
		LinearLayout ll_circle_share_baidu = (LinearLayout) DialogView.findViewById(R.id.ll_circle_share_baidu);
		LinearLayout ll_circle_share_kongjian = (LinearLayout) DialogView.findViewById(R.id.ll_circle_share_kongjian);
		LinearLayout ll_circle_share_renren = (LinearLayout) DialogView.findViewById(R.id.ll_circle_share_renren);
		LinearLayout ll_circle_share_weibo = (LinearLayout) DialogView.findViewById(R.id.ll_circle_share_weibo);
		Button btn_circle_share_concle = (Button) DialogView.findViewById(R.id.btn_circle_share_concle);
		ll_circle_share_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				Toast.makeText(mContext, "分享到即时聊天", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		ll_circle_share_baidu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				Toast.makeText(mContext, "分享到百度空间", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		ll_circle_share_kongjian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				Toast.makeText(mContext, "分享到QQ空间", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		ll_circle_share_renren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				Toast.makeText(mContext, "分享到人人网", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		ll_circle_share_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				Toast.makeText(mContext, "分享到微博", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		ll_circle_share_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				Toast.makeText(mContext, "分享到微信朋友圈", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		btn_circle_share_concle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	
}
