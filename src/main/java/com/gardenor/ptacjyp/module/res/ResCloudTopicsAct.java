/*
 * Shows the resources of one topic: the title and cover come from the launching Intent's extras,
 * and a POST to getResList.do with the topic id returns an "Adv" array. Each array entry becomes a
 * string map in a list that the inner adapter renders. The activity and the adapter share that one
 * list object, so rows appended in the response callback are the rows the adapter counts and
 * draws. The adapter is attached to the ListView only when the response yields at least one row;
 * otherwise an empty-state text replaces the list. Each row offers a download button and opens a
 * detail screen on tap.
 */
package com.gardenor.ptacjyp.module.res;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.entity.ResourseEntity;
import com.gardenor.ptacjyp.module.download.DownloadEntity;
import com.gardenor.ptacjyp.module.download.DownloadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResCloudTopicsAct extends BaseActivity {
	
	@InjectView(id=R.id.res_iv_SimpleSearch)
	private TextView mTitle;
	@InjectView(id=R.id.re_image_topic_image)
	private ImageView mViewPager;
	// 图片UIL加载类
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	// 图片加载配置
	private DisplayImageOptions options;
	@InjectView(id=R.id.res_iv_SimpleBack,click="toBack")
	private ImageButton mBackButton;
	@InjectView(id=R.id.lv_resource_topics)
	private ListView mListView;
	private MyApplication mAppApplication;
	/**
	 * Backing rows for the adapter; the same reference is handed to the adapter in onCreate, so it
	 * must be filled in place rather than replaced.
	 */
	private ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
	private ResCloudTopicsAdapter resCloudTopicsAdapter;
	// 操作 数据库 的工具
	DhDB dhDB;
	//书名
	private String name;
	//书本ID
	private String id;
	//封面URL
	private String imgurl;
	@InjectView(id=R.id.noRes)
	private TextView noRes;
	
	private ResCloudTopicsAct mActivity;
	private Context mContext;
	/*
	 * 生命周期创始函数 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actvity_resource_topics);
		// Runs before the cover is displayed below, because that display call reads options for
		// its placeholder and caching settings.
		setupOpsition();
		mActivity=this;
		mContext=mActivity;
		mAppApplication = MyApplication.getInstance();
		dhDB=mAppApplication.mDhDB;
		imageLoader = ImageLoader.getInstance();
		resCloudTopicsAdapter=new ResCloudTopicsAdapter(list,mContext);
		// Each extra is concatenated onto "", so an absent value becomes the text "null" rather
		// than null; getExtras itself must return non-null here.
		id = "" + getIntent().getExtras().get("id");
		name = "" + getIntent().getExtras().get("name");
		imgurl = ""+getIntent().getExtras().get("imgUrl");
		//设置名字
		mTitle.setText(name);
		//设置封面
		imageLoader.displayImage(HttpConfig.HOST_URL+imgurl, mViewPager, options);
		// Starts the network load; rows appear only once the response callback has filled the
		// list.
		getResBySubject(id);
		
	}
	/**
	 * 缓存机制的配置
	 */
	private void setupOpsition() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.book_lv_icon)
				// 资源绑定时显示的图片
				.showImageForEmptyUri(R.drawable.book_lv_icon)
				// 请求地址为空显示的图片
				.showImageOnFail(R.drawable.book_lv_icon)
				// 错误时显示的图片
				.cacheInMemory(true)
				// 是否对资源进行内存缓存
				.cacheOnDisk(true)
				// 是否对资源进行磁盘缓存
				.considerExifParams(true)
				.build();
	}
	// *************************************将数据源转换成数据*****************************//
	/**
	 * 初始化数据
	 */
	private void getResBySubject(String id) {
		DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/appAdv/getResList.do");
		// 添加参数
		dhNet.addParam("id", id);
		// Parses the reply into maps appended to the shared list, then shows either the list or
		// the empty-state text.
		NetTask task = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
					final JSONObject object = response.jSON();
					try {
						// A missing "Adv" key or any missing field throws JSONException, which is
						// caught below. Rows already added are then dropped and the empty-state
						// text is shown.
						JSONArray resList = object.getJSONArray("Adv");
						for(int i = 0;i<resList.length();i++){
							JSONObject jsonObj = resList.getJSONObject(i);
							HashMap<String,String> map = new HashMap<String, String>();
							// Every value is stored as text. Except for the author, a JSON null
							// becomes the string "null", not an empty string.
							Object author = jsonObj.get("author");
							map.put("author", author == JSONObject.NULL ? "" : ""+author);
							map.put("downloadAddress", ""+jsonObj.get("downloadAddress"));
							map.put("image1", ""+jsonObj.get("image1"));
							map.put("resTitle", ""+jsonObj.get("resTitle"));
							map.put("size", ""+jsonObj.get("size"));
							map.put("publishingHouse", ""+jsonObj.get("publishingHouse"));
							map.put("id", ""+jsonObj.get("id"));
							list.add(map);
						}
						//判断是否有数据
						if(list.size()>0){
							noRes.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							// The adapter is attached only here, so an empty or failed response
							// leaves the ListView without one.
							mListView.setAdapter(resCloudTopicsAdapter);
						}else{
							noRes.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						list.clear();
						noRes.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
			}
			// 加载数据错误
			@Override	
			public void onErray(Response response) {
				super.onErray(response);
			}
		};
		// No cache policy is used, so each visit requests the list from the server again.
		dhNet.useCache(CachePolicy.POLICY_NOCACHE);
		dhNet.doPost(task);
	}
	/**
	 * 书本Adapter
	 */
	class ResCloudTopicsAdapter extends BaseAdapter {
		/**
		 * Reassigned on every getView call to the holder of the row being bound; it holds no
		 * per-row state between calls.
		 */
		private ViewHoler holer;
		private ArrayList<HashMap<String,String>> res_list;
		private Context context;
		private LayoutInflater inflater;
		@Override
		public int getCount() {
			return res_list.size();
		}
		@Override
		public Object getItem(int position) {
			return res_list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		public ResCloudTopicsAdapter(ArrayList<HashMap<String,String>> res_list,Context context) {
			this.context = context;
			this.res_list = res_list;
			inflater = LayoutInflater.from(context);
		}
		/**
		 * Swaps in a new list and redraws; after this the adapter no longer shares the activity's
		 * list.
		 */
		public void setList(ArrayList<HashMap<String,String>> res_list) {
			this.res_list = res_list;

			notifyDataSetChanged();
		}
		@SuppressLint("InflateParams") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			//convertView为null的时候初始化convertView。
			if (convertView == null) {
				holer = new ViewHoler();
				convertView = inflater.inflate(R.layout.item_resource_topics, null);
				holer.resouse_img = (ImageView) convertView.findViewById(R.id.iv_to_re_image);
				holer.resouse_name = (TextView) convertView.findViewById(R.id.tv_to_re_name);
				holer.resouse_size = (TextView) convertView.findViewById(R.id.tv_to_re_size);
				holer.resouse_author = (TextView) convertView.findViewById(R.id.tv_to_re_author);
				holer.resouse_download = (TextView) convertView.findViewById(R.id.iv_download);
				holer.resouse_desc = (TextView) convertView.findViewById(R.id.tv_to_re_press);
				holer.resouse_all = (RelativeLayout) convertView.findViewById(R.id.res_relati_read);
				convertView.setTag(holer);
			} else {
				holer = (ViewHoler) convertView.getTag();
			}
			//设置图像
			imageLoader.displayImage(HttpConfig.HOST_URL+res_list.get(position).get("image1"), holer.resouse_img, options);
			holer.resouse_name.setText(res_list.get(position).get("resTitle"));//书籍名 漫画名   音频名  视频 名 文档名  
			// size must parse as a decimal long, for example "2048", before FileUtil formats it;
			// Long.parseLong throws NumberFormatException for any other text.
			holer.resouse_size.setText(FileUtil.formatFileSize(Long.parseLong(res_list.get(position).get("size")))); //书籍大小 漫画大小   音频大小  视频大小  文档大小
			//作者
			if(!res_list.get(position).get("author").equals("")){
				holer.resouse_author.setText(res_list.get(position).get("author")+" 著"); 
			}else{
				holer.resouse_author.setText("暂无作者"); 
			}
			//描述
			if(!res_list.get(position).get("publishingHouse").equals("")){
				holer.resouse_desc.setText(res_list.get(position).get("publishingHouse"));
			}else{
				holer.resouse_desc.setText("暂无出版社");
			}
			/***********************************链接并绑定DOWNLOAD方法*************************************/
			String url = res_list.get(position).get("downloadAddress").toString();
			DownloadEntity entity = new DownloadEntity();
			entity.setUrl(HttpConfig.HOST_URL+url);
			entity.setFileName(res_list.get(position).get("resTitle"));

			DownloadUtil.setDownLoadListener(mContext,entity,holer.resouse_download);
			//跳转详情
			holer.resouse_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					Intent intent = new Intent(context,ResCenterDetailsActivity.class);
					ResourseEntity entity = new ResourseEntity();
					entity.setId(res_list.get(position).get("id"));
					entity.setDownUrl(res_list.get(position).get("downloadAddress"));
					entity.setName(res_list.get(position).get("resTitle"));
					entity.setIcon(res_list.get(position).get("image1"));
					entity.setIntroduction(res_list.get(position).get("publishingHouse"));
					entity.setAuthor(res_list.get(position).get("author"));
					intent.putExtra("entity", entity);
					context.startActivity(intent);
				}
			});
			return convertView;
		}
		class ViewHoler {
			ImageView resouse_img;//资源图片
			TextView resouse_name;//资源名字
			TextView resouse_size;//大小
			TextView resouse_author;//作者
 			TextView resouse_desc;//描述
			TextView resouse_download;//下载
			RelativeLayout resouse_all;//跳转详情
		}
		/**
		 * Writes a value into a view by its type. An ImageView takes a Drawable, a Bitmap, an
		 * Integer resource id or a String URL; a TextView takes a CharSequence or the value's
		 * toString. Null is treated as "", and any other view or image value type leaves the view
		 * unchanged.
		 */
		public void bindValue(Integer position, View v, Object o,
				DisplayImageOptions options) {
			
			if (o == null)
				o = "";
			if (v instanceof ImageView) {
				ImageView imagev = (ImageView) v;
				if (o instanceof Drawable) {
					imagev.setImageDrawable((Drawable) o);
					return;
				}
				if (o instanceof Bitmap) {
					imagev.setImageBitmap((Bitmap) o);
					return;
				}
				if ((o instanceof Integer)) {
					imagev.setImageResource(((Integer) o).intValue());
					return;
				}
				if ((o instanceof String)) {
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage((String) o, (ImageView) v,options);
					return;
				}
			}else if (v instanceof TextView) {
				TextView textv = (TextView) v;
				if (o instanceof CharSequence){
					textv.setText((CharSequence) o);
					return;
				}
				textv.setText(o.toString());
				return;
			}
			
		}
		
	}
	/**
	 * 返回键方法
	 * 
	 * @param paramView
	 */
	public void toBack(View paramView) {
		finish();
	}

	/**
	 * 组件内在生命周期的相关代码
	 */

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	
}
