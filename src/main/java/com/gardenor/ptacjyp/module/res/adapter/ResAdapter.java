/*
 * Binds a list of ResourseEntity objects to rows showing name, author, introduction, like count
 * and a remote icon, each with a download button and a tap that opens the detail screen. The
 * adapter keeps the caller's list reference. The image display options are built once in the
 * constructor and reused for every row.
 */
package com.gardenor.ptacjyp.module.res.adapter;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.entity.ResourseEntity;
import com.gardenor.ptacjyp.module.download.DownloadEntity;
import com.gardenor.ptacjyp.module.download.DownloadUtil;
import com.gardenor.ptacjyp.module.res.ResCenterDetailsActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *@description 资源适配器
 *
 */
public class ResAdapter extends BaseAdapter {
 	 /**
 	  * Points at the holder of the row currently being bound; reassigned on each getView call.
 	  */
 	 private ViewHoler holer;//优化布局
	 private Context context;
	 private ArrayList<ResourseEntity> res_list;
	 private LayoutInflater inflater;
	 private DisplayImageOptions options;

	
	
	
	public ResAdapter(ArrayList<ResourseEntity> res_list, Context context) {
		super();
		this.context = context;
		this.res_list = res_list;
		inflater = LayoutInflater.from(context);
		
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

	
	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//convertView为null的时候初始化convertView。
		if (convertView == null) {
			holer = new ViewHoler();
			convertView = inflater.inflate(R.layout.item_res_classi_fication, null);
			holer.resouse_img = (ImageView) convertView.findViewById(R.id.iv_to_re_image);
			holer.resouse_name = (TextView) convertView.findViewById(R.id.tv_to_re_name);
			holer.resouse_author = (TextView) convertView.findViewById(R.id.tv_to_re_author);
			holer.resouse_download = (TextView) convertView.findViewById(R.id.iv_download);
			holer.resouse_desc = (TextView) convertView.findViewById(R.id.tv_to_re_press);
			holer.resouse_prase = (TextView) convertView.findViewById(R.id.res_iv_prese);
			holer.resouse_all = (LinearLayout) convertView.findViewById(R.id.res_linear_read);
			convertView.setTag(holer);
		} else {

			holer = (ViewHoler) convertView.getTag();
		}

	
		holer.resouse_name.setText(res_list.get(position).getName());//书籍名 漫画名   音频名  视频 名 文档名 
		//作者
		if(res_list.get(position).getAuthor() != null && !res_list.get(position).getAuthor().equals("")){
			holer.resouse_author.setText(res_list.get(position).getAuthor()+" 著");
		}else{
			holer.resouse_author.setText("暂无作者");
		}
		//描述
		if(!res_list.get(position).getIntroduction().equals("")){
			holer.resouse_desc.setText(res_list.get(position).getIntroduction());
		}else{
			holer.resouse_desc.setText("暂无简介");
		}
		
		//设置点赞
		holer.resouse_prase.setText(res_list.get(position).getRightCount()+"人点赞"); //资源点赞数
		//加载图片
		ImageLoader.getInstance().displayImage(HttpConfig.HOST_URL+res_list.get(position).getIcon(), holer.resouse_img, options);
		//绑定下载
		String url = res_list.get(position).getDownUrl().toString();
		DownloadEntity entity = new DownloadEntity();
		entity.setResId(res_list.get(position).getId());
		entity.setUrl(HttpConfig.HOST_URL+url);
		// The file name is the text after the last slash, so "/res/a/b.pdf" gives "b.pdf". With no
		// slash, lastIndexOf returns -1, the substring starts at 0 and the whole string is used.
		entity.setFileName(url.substring(url.lastIndexOf("/") + 1));
		
		entity.setResId(res_list.get(position).getId());
		DownloadUtil.setDownLoadListener(context,entity,holer.resouse_download);
		//跳转详情
		holer.resouse_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Intent intent = new Intent(context,ResCenterDetailsActivity.class);
				// The entity itself is passed; the cast requires ResourseEntity to be
				// Serializable, or a ClassCastException is thrown on tap.
				intent.putExtra("entity", (Serializable) res_list.get(position));
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	class ViewHoler {
		ImageView resouse_img;//资源图片
		TextView resouse_name;//资源名字
		TextView resouse_author;//作者
		TextView resouse_prase;//点赞
		TextView resouse_desc;//描述
		TextView resouse_download;//下载
		LinearLayout resouse_all;//跳转详情
	}
	/**
	 * Sets a view from a value by its type: a Drawable, Bitmap, Integer resource id or String URL
	 * for an ImageView, and a CharSequence or toString for a TextView. Null is treated as "", and
	 * other combinations leave the view untouched.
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
