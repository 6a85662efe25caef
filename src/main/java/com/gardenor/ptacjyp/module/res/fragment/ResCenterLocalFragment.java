/*
 * Lists the files in the download directory and lets the user open them or select and delete them.
 * initView, run from onCreateView, builds the static mResList from files that are not directories.
 * An item click either toggles a row's checkbox and removal flag, when the host activity reports
 * selection mode, or opens the file whose name matches the row text. A long click enters selection
 * mode: it rebuilds the adapter with the removable flag and shows buttons owned by the activity.
 * Clicks on those buttons come back to onClick, which cancels selection, deletes checked files
 * from disk and from the adapter, or toggles select-all.
 */
package com.gardenor.ptacjyp.module.res.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.entity.LocalResourseEntity;
import com.gardenor.ptacjyp.module.res.ResCenterActivity;
import com.gardenor.ptacjyp.module.res.adapter.ResourceAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.util.FileUtil;

/**
 * 本地资源的fragment
 */
public class ResCenterLocalFragment extends Fragment implements View.OnClickListener { 
	/**本地资源的listview*/
	private ListView mLocalResLv;
	/**本地资源的实体*/
	public static LocalResourseEntity mLacalResEntity;
	/**本地资源的list*/
	public static List<LocalResourseEntity> mResList;
	/**所在的Activity*/
	private ResCenterActivity mActivity;
	/**上下文*/
	private Context mContext;
	/**本地资源的适配器*/
	private ResourceAdapter mResourceAdapter;
	/**部分选择的隐藏按钮*/
	private Button mResetBtn,mDeleteBtn,mSelectAllBtn;
	/**提示用户没有资源的信息*/
	private TextView mHihtInfo;
	/**fragment 的整个View*/
	private View parentView;
	/**
	 * Holds this fragment so the anonymous long-click listener can register it as the buttons'
	 * OnClickListener.
	 */
	private ResCenterLocalFragment mFragment ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mActivity = (ResCenterActivity) getActivity();
		mContext = mActivity;
		mFragment = this;
		parentView = inflater.inflate(R.layout.fragment_res_center_local, container, false);
		mLocalResLv = (ListView) parentView.findViewById(R.id.lv_local_resource);//本地资源ListView
		mHihtInfo = (TextView)parentView.findViewById(R.id.tv_hihtInfo);//提示信息
		initView();
		return parentView;
	}
	
	/**
	 * 需要加载的View
	 */
	private void initView() {
		// These buttons are looked up in the activity's view tree, not in parentView, so the
		// activity's layout must already be set.
		mResetBtn = (Button) mActivity.findViewById(R.id.bt_local_resource_cancel);//长按后的隐藏的取消按钮
		mSelectAllBtn = (Button) mActivity.findViewById(R.id.bt_local_resource_select_all);//长按后的隐藏的全选取消按钮
		mDeleteBtn = (Button) mActivity.findViewById(R.id.iv_resouece_local_delete);//长按后的隐藏的删除按钮
		mResList = new ArrayList<LocalResourseEntity>();
		// When external storage is not mounted, no rows are built and no adapter is set, but the
		// click listeners below are still attached.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File  sdDir =new File(Environment.getExternalStorageDirectory().getAbsolutePath()); 
//			查找目录下的文件
			List<File>files = net.duohuo.dhroid.util.FileUtil.getFileListByPath(net.duohuo.dhroid.util.FileUtil.getDownloadDir().getPath());
		    if (files.size() > 0){
		    	for (int i = 0; i < files.size(); i++) {
		    		String fileName = files.get(i).getName();
		    		if(!files.get(i).isDirectory()){
		    			// The type is the text after the last dot: "notes.pdf" gives "pdf". With
		    			// no dot, lastIndexOf returns -1 and the +1 makes the whole name the type.
		    			int index = fileName.lastIndexOf(".")+1;
		    			String fileType =fileName.trim().substring(index);
		    			Double size = 0.00;
		    			String fileStr = FileUtil.formatFileSize(files.get(i).length());
		    			// After the loop this field refers to the last file's entity, whose
		    			// canRemove flag is later read to choose the adapter mode.
		    			mLacalResEntity = new LocalResourseEntity(fileType, files.get(i).getName(), fileStr); 
		    			mResList.add(mLacalResEntity);
		    		}
				}
		    	// The entity is still null when the directory held only subdirectories, so a toast
		    	// is shown instead of building an adapter.
		    	if(mLacalResEntity != null){
		    		mLacalResEntity.setCanRemove(false);
		    		boolean mflag = mLacalResEntity.isCanRemove();
		    		mResourceAdapter = new ResourceAdapter(mActivity,mResList,mflag);
		    	}else{ 
					Toast.makeText(mActivity, "您还没有添加资源", Toast.LENGTH_LONG).show();
				} 
		    	mLocalResLv.setAdapter(mResourceAdapter);
				}else{//如果没有下载资源的话
					mHihtInfo.setVisibility(View.VISIBLE);
					mLocalResLv.setVisibility(View.GONE);
				}
		    } 
		    
		mLocalResLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {//Listview的OnItemClickListener方法

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The host activity's getViewState decides whether a click toggles selection or
				// opens the file.
				if(mActivity.getViewState()){//如果是处于选择删除的状态的界面
				CheckBox aCheckBox  =(CheckBox) view.findViewById(R.id.resource_cbCheckBox);
				aCheckBox.setVisibility(View.VISIBLE);
				if(aCheckBox.isChecked()){
					mResList.get(position).setCanRemove(false);
					aCheckBox.setChecked(false);
			    }else
				   {
						aCheckBox.setChecked(true);
						mResList.get(position).setCanRemove(true);
					} 
				}else{//如果是处于打开资源的状态的话
					// The file is found again by its displayed name, so the row text must equal
					// the file name on disk.
					TextView tvFileName = (TextView) view.findViewById(R.id.tv_resource_fileName);
					String openFileName = (String) tvFileName.getText();
					File sdDir =new File(Environment.getExternalStorageDirectory().getAbsolutePath()); 
//					查找目录下的文件
					List<File>files = net.duohuo.dhroid.util.FileUtil.getFileListByPath(net.duohuo.dhroid.util.FileUtil.getDownloadDir().getPath());
				    for (int j = 0; j < files.size(); j++) {
						String fileName = files.get(j).getName();
						if(fileName.equals(openFileName)){
							FileUtil.openFile(mActivity, fileName, files.get(j).getAbsolutePath());
						}
					}
				    
				}
			}
		});
		
		
		mLocalResLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
				
				// A long click swaps the activity's title bar for the operator bar holding the
				// cancel, select-all and delete buttons.
				RelativeLayout aLayout =(RelativeLayout) mActivity.findViewById(R.id.rl_resource_operator);
				aLayout.setVisibility(View.VISIBLE);
				LinearLayout aLayout2 =(LinearLayout) mActivity.findViewById(R.id.local_res_title);//得到长按后的layout【本地】
				aLayout2.setVisibility(View.GONE);
				mLacalResEntity.setCanRemove(true);
	    		boolean mflag = mLacalResEntity.isCanRemove();
	    		// A new adapter over the same mResList is built with the flag set to true.
	    		mResourceAdapter = new ResourceAdapter(mActivity,mResList,mflag);
	    		mLocalResLv.setAdapter(mResourceAdapter);
				CheckBox aCheckBox  =(CheckBox) view.findViewById(R.id.resource_cbCheckBox);
				aCheckBox.setVisibility(View.VISIBLE);
				mResetBtn.setVisibility(View.VISIBLE);
				mResetBtn.setOnClickListener(mFragment);
				mDeleteBtn.setVisibility(View.VISIBLE);
				mDeleteBtn.setOnClickListener(mFragment);
				mSelectAllBtn.setVisibility(View.VISIBLE);
				mSelectAllBtn.setOnClickListener(mFragment);
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面("MainScreen"为页面名称)
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	/**
	 * button的click方法体
	 */
	@Override
	public void onClick(View v) {
		// Cancel restores the title bar, hides the delete button and rebuilds the adapter with the
		// flag set to false.
		if( v == mResetBtn){
			RelativeLayout aLayout =(RelativeLayout) mActivity.findViewById(R.id.rl_resource_operator);
			aLayout.setVisibility(View.GONE);
			LinearLayout aLayout2 =(LinearLayout) mActivity.findViewById(R.id.local_res_title);
			aLayout2.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.GONE);
			mLacalResEntity.setCanRemove(false);
			boolean mflag = mLacalResEntity.isCanRemove();
			mResourceAdapter = new ResourceAdapter(mActivity,mResList,mflag);
			mLocalResLv.setAdapter(mResourceAdapter);
		 }
		if( v == mDeleteBtn){
			// The check map is keyed by the row index before any deletion, which is why i, not
			// position, is used to read and remove its entries.
			Map<Integer,Boolean> map = mResourceAdapter.getCheckMap();
			int count = mResourceAdapter.getCount();
			
            for(int i = 0;i < count; i++){
            	 int position = 0;
            	 // 已删除的条目使后面条目的位置前移
            	 position = i - (count-mResourceAdapter.getCount());
            	 if(map.get(i) != null && map.get(i)){
            		 LocalResourseEntity bean = (LocalResourseEntity) mResourceAdapter.getItem(position);
            		 if(bean.isCanRemove()){
            			mResourceAdapter.getCheckMap().remove(i);
            			String delFileName = bean.getFileName();
            			Log.d("要删除的文件", delFileName);
            			File  sdDir =new File(Environment.getExternalStorageDirectory().getAbsolutePath()); 
//            			查找目录下的文件
            			List<File>files = net.duohuo.dhroid.util.FileUtil.getFileListByPath(net.duohuo.dhroid.util.FileUtil.getDownloadDir().getPath());
            			for (int j = 0; j < files.size(); j++) {
            				String fileName = files.get(j).getName();
            				if(fileName.equals(delFileName)){
            					// Deletes every file in the download directory whose name equals
            					// the row's file name.
            					files.get(j).delete();
            				}
            			}
						mResourceAdapter.remove(position);
					}else{
						// A checked row whose entity is not removable is unchecked instead of
						// deleted.
						map.put(i, false);
					}
            	 }
			}
            mResourceAdapter.notifyDataSetChanged();
		}
		if (v == mSelectAllBtn) {
			// The button's own label records the current state. "全选" checks every row and flips
			// the label; any other label clears every row and flips it back.
			String str = mSelectAllBtn.getText().toString().trim();
			if (str.equals("全选")) {
				mResourceAdapter.configCheckMap(true);
				mResourceAdapter.notifyDataSetChanged();
				mSelectAllBtn.setText("全不选");
			} else {
				mResourceAdapter.configCheckMap(false);
				mResourceAdapter.notifyDataSetChanged();
				mSelectAllBtn.setText("全选");
			}
		}
	}
	
	
}
