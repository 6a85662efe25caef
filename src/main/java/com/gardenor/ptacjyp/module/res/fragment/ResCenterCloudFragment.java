/*
 * Shows the cloud resource tab. onCreateView builds the shared image options, finds the list and
 * the banner, then starts two uncached POST requests. The subject request's callback fills
 * subjectList and installs subjectAdapter, with a click that opens a second-level screen. The ad
 * request's callback fills listAd and shows or hides the banner; when ads arrived, it wires
 * AutoViewPager so each page loads its own image and handles its own click. The public backlist
 * restores the subject adapter after a resource list was shown and rewires subject clicks to
 * reload resources in place through getResBySubject.
 */
package com.gardenor.ptacjyp.module.res.fragment;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.view.AutoViewPager;
import com.gardenor.ptacjyp.entity.ResourseEntity;
import com.gardenor.ptacjyp.module.res.ResCenterActivity;
import com.gardenor.ptacjyp.module.res.ResCenterCloudSecAct;
import com.gardenor.ptacjyp.module.res.ResCenterDetailsActivity;
import com.gardenor.ptacjyp.module.res.ResClassificationActivity;
import com.gardenor.ptacjyp.module.res.ResCloudTopicsAct;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud tab: a subject list and an ad banner share this screen. The one ListView swaps between
 * subjectAdapter (subjects) and resourceAdapter (one subject's resources), and backlist tells them apart by
 * adapter identity.
 */
public class ResCenterCloudFragment extends Fragment{
	private Context mContext;
	private SimpleAdapter subjectAdapter,resourceAdapter;
	private ListView res_cloud_lv;
	private ArrayList<HashMap<String, Object>> subjectList=new ArrayList<HashMap<String,Object>>();
	private ArrayList<HashMap<String, Object>> resourceList=new ArrayList<HashMap<String,Object>>();
	private ArrayList<HashMap<String, Object>> listAd=new ArrayList<HashMap<String,Object>>();
	private ResCenterActivity mActivity;
	private DisplayImageOptions options;
	private View parentView;
    private AutoViewPager autoViewPager;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host activity to be a ResCenterActivity; any other host throws
		// ClassCastException here.
		mActivity=(ResCenterActivity) getActivity();
		mContext=mActivity;
		// These options are used for every banner image: default_img stands in while loading, for
		// an empty URI and on failure. RGB_565 stores 2 bytes per pixel instead of the 4 that
		// ARGB_8888 uses.
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_img)
        .showImageForEmptyUri(R.drawable.default_img)
        .showImageOnFail(R.drawable.default_img)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		parentView=inflater.inflate(R.layout.fragment_res_center_cloud, container,false);
		res_cloud_lv=(ListView) parentView.findViewById(R.id.res_cloud_lv);
		autoViewPager=(AutoViewPager) parentView.findViewById(R.id.res_viewpager);
		// Both requests start here; the list and the banner stay empty until their callbacks run.
		getSubjectsRes();
		getAdvList();
		return parentView;
	}
	
	/**
	 * Must run only after listAd is filled, because setSize uses listAd.size() and the page
	 * callback indexes into listAd.
	 */
	private void initAutoViewPager() {
        autoViewPager.isHavaPoint(false);
        autoViewPager.autoViewPagerCallBack=new AutoViewPager.AutoViewPagerCallBack() {
			@Override
			public void setView(ImageView view) {
				// The callback expects each ImageView's tag to be an Integer page index into
				// listAd; any other tag fails this cast.
				int positton = (Integer) view.getTag();
				
				HashMap<String, Object> map=listAd.get(positton);
				
				
				// imgUrl is joined to HOST_URL, so a value of "/a.jpg" loads HOST_URL + "/a.jpg".
				ImageLoader.getInstance().displayImage(
			            HttpConfig.HOST_URL+map.get("imgUrl").toString(), view,
			            options);
				view.setClickable(true);
				view.setOnClickListener(new View.OnClickListener() {
					private Intent intent = null;
					@Override
					public void onClick(View arg0) {
						String link=map.get("link").toString();
						// Only links starting with "http" (which includes "https") open in a
						// browser through ACTION_VIEW; any other link falls through to the ad's
						// resource ids.
						if (link!=null&&!"".equals(link)&&link.startsWith("http")) {
							//打开浏览器并进入指定链接
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(link);
							intent.setData(content_url);
							startActivity(intent);
						}else {
							String str=map.get("resource").toString();
							if (!"".equals(str)) {
								// "resource" holds comma-separated ids. "12,15" gives two entries
								// and opens ResCloudTopicsAct with the ad's own id, imgUrl and
								// name. "12" gives one entry and opens the details screen with an
								// entity whose id is "12".
								String[] resources=convertStrToArray(str);
								if (resources!=null&&resources.length>=1) {
									if (resources.length>1) {
										this.intent=new Intent(mContext,ResCloudTopicsAct.class);
										this.intent.putExtra("id", map.get("id").toString());
										this.intent.putExtra("imgUrl", map.get("imgUrl").toString());
										this.intent.putExtra("name", map.get("name").toString());
									}else {
										this.intent=new Intent(mContext,ResCenterDetailsActivity.class);
										ResourseEntity entity=new ResourseEntity();
										entity.setId(resources[0]);
										this.intent.putExtra("entity", entity);
									}
									// Starts this.intent, the listener field set just above, not
									// the local intent of the browser branch.
									mContext.startActivity(intent);
								}
							}else {
								Toast.makeText(mContext, "该广告位下没有资源",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		};
        autoViewPager.setSize(listAd.size());
	}
	/**
	 * 字符串转数组
	 */
	public static String[] convertStrToArray(String str){  
		// String.split drops trailing empty strings, so "12," yields one element and is treated as
		// a single resource.
		String[] strArray = str.split(",");
		return strArray;
	} 
	
	/**
	 * 获取科目列表
	 */
	private void getSubjectsRes() {
		// The reply is expected to be a JSON object holding a "ret" array of subjects with
		// description, id and name.
		DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/appres/getSubjectsRes.do");
		NetTask task = new NetTask(mActivity) {
					
			@Override
			public void doInUI(Response response, Integer transfer) {
				JSONObject object=response.jSON();
				try {
					// Clearing first makes a repeated call replace the rows rather than append. If
					// a JSONException occurs, the rows parsed so far are kept and the adapter
					// below is still built.
					subjectList.clear();
					JSONArray array=object.getJSONArray("ret");
					for(int i=0;i<array.length();i++){
						HashMap<String, Object> map = new HashMap<String,Object>();
						JSONObject subject=array.getJSONObject(i);
						map.put("description", subject.get("description"));
						// An empty description is replaced with a placeholder text so the row
						// never shows a blank line.
						if (map.get("description").toString().equals("")) {
							map.put("description", "暂无描述");
						}
						map.put("id",subject.get("id"));
						map.put("name",subject.get("name"));
						subjectList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// A new adapter is created on every call, and backlist compares adapters by
				// identity.
				subjectAdapter = new SimpleAdapter(mActivity,
					subjectList, R.layout.item_res_cloud, new String[] { "name","description"},
					new int[] { R.id.tv_name,R.id.tv_description });
				
				res_cloud_lv.setAdapter(subjectAdapter);
				// On first load a subject click opens ResCenterCloudSecAct; after backlist has
				// run, subject clicks load that subject's resources into this same list.
				res_cloud_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent=new Intent(mContext, ResCenterCloudSecAct.class);
						intent.putExtra("id", subjectList.get(position).get("id").toString());
						intent.putExtra("name", subjectList.get(position).get("name").toString());
						startActivity(intent);
					}
				});
			}
		};
		
		dhNet.useCache(CachePolicy.POLICY_NOCACHE);
		dhNet.doPost(task);
	}
	
	/**
	 * Rows are appended to resourceList, so a caller must clear it first, as backlist's listener does.
	 */
	private void getResBySubject(String id) {
		DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/appres/getResBySubject.do");
		dhNet.addParam("id", id);
		NetTask task = new NetTask(mActivity) {
					
			@Override
			public void doInUI(Response response, Integer transfer) {
				JSONObject jsonObject=response.jSON();
				try {
					// A msgCode of 0 returns before the adapter is touched, so the list keeps
					// showing the subjects.
					if (jsonObject.getInt("msgCode")==0) {
						return;
					}
					JSONArray array=jsonObject.getJSONArray("ret");
					for(int i=0;i<array.length();i++){
						HashMap<String, Object> map = new HashMap<String,Object>();
						JSONObject object=array.getJSONObject(i);
						map.put("description", object.get("description"));
						map.put("id",object.get("id"));
						map.put("name",object.get("name"));
						resourceList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				resourceAdapter = new SimpleAdapter(mActivity,
					resourceList, R.layout.item_res_cloud, new String[] { "name","description"},
					new int[] { R.id.tv_name,R.id.tv_description });
				
				// Installing resourceAdapter is what makes backlist's identity check succeed
				// afterwards.
				res_cloud_lv.setAdapter(resourceAdapter);
				res_cloud_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent=new Intent(mActivity, ResClassificationActivity.class);
						intent.putExtra("id", resourceList.get(position).get("id").toString());
						intent.putExtra("name", resourceList.get(position).get("name").toString());
						startActivity(intent);
					}
				});
			}
		};
		
		dhNet.useCache(CachePolicy.POLICY_NOCACHE);
		dhNet.doPost(task);
	}
	
	private void getAdvList() {
		DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/appAdv/getAdvList.do");
		NetTask task = new NetTask(mActivity) {
					
			@Override
			public void doInUI(Response response, Integer transfer) {
				JSONObject jsonObject=response.jSON();
				
				try {
					// Only msgCode 1 shows the banner; any other code hides it with GONE, so it
					// takes no space.
					if (jsonObject.getInt("msgCode")==1) {
						autoViewPager.setVisibility(View.VISIBLE);
						listAd.clear();
						JSONArray array=jsonObject.getJSONArray("Adv");
						for(int i=0;i<array.length();i++){
							HashMap<String, Object> map = new HashMap<String,Object>();
							JSONObject object=array.getJSONObject(i);
							map.put("id",object.get("id"));
							map.put("imgUrl",object.get("imgUrl"));
							map.put("type",object.get("type"));
							map.put("resource",object.get("resource"));
							map.put("name",object.get("name"));
							map.put("link",object.get("link"));
							
							
							listAd.add(map);
						}
						// With an empty "Adv" array, the banner is visible but never initialised.
						if (!listAd.isEmpty()) {
							initAutoViewPager();
						}
					}else {
						autoViewPager.setVisibility(View.GONE);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		dhNet.useCache(CachePolicy.POLICY_NOCACHE);
		dhNet.doPost(task);
	}
	
	/**
	 * Returns true only when it switched from resources back to subjects. It returns false when
	 * subjects are already shown or no resource list was ever built.
	 */
	public boolean backlist(){
		boolean flag = false;
		if(resourceAdapter != null && res_cloud_lv.getAdapter() == resourceAdapter){
			res_cloud_lv.setAdapter(subjectAdapter);
			res_cloud_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// getResBySubject appends rows, so the previous subject's rows are cleared
					// first.
					resourceList.clear();
					getResBySubject(subjectList.get(position).get("id").toString());
				}
			});
			flag=true;
		}
		return flag;
		
	}
	/***
	 * 界面统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The page name passed to onPageStart matches the one passed to onPageEnd in onPause, so
		// each visit is counted as one session.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面("MainScreen"为页面名称)
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
}
