/*
 * Binds a list of announcement entities to list rows, each showing the title, the creation time in
 * two formats, a plain-text abstract taken from the HTML content, and a thumbnail from the first
 * img tag. A thumbnail source with a URL goes to Universal Image Loader with the display options
 * built in the constructor. A base64 source is written out through FileUtil and read back as a
 * bitmap. Clicking a row opens the detail activity with the entity as an extra, and setList swaps
 * the backing list and refreshes the rows.
 */
package com.gardenor.ptacjyp.module.announce.adapter;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.EaDateUtil;
import com.gardenor.ptacjyp.module.announce.AnnounceDetialActivity;
import com.gardenor.ptacjyp.module.announce.entity.AnnounceEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.ImageUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import jk.im.util.CommonUtils;

/** 
 * 消息通告列表适配器
 */
public class AnnounceAdapter extends BaseAdapter {

	/**
	 * 通告的适配器继承于BaseAdapter
	 */
	private LayoutInflater mInflater;
	/**
	 * The list is held by reference and read directly by getCount, getItem and getView, so it must
	 * be non-null.
	 */
	private List<AnnounceEntity> mAnnounceEntities;
	private Context mContext;

	public AnnounceAdapter(Context mContext,List<AnnounceEntity> announceEntities) {
		this.mContext = mContext;
		this.mAnnounceEntities = announceEntities;
		// The same options serve every URL thumbnail: default_img is shown while loading, for an
		// empty URI and on failure. Images are cached in memory and on disk, and are decoded as
		// RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888.
		this.mInflater = LayoutInflater.from(mContext);
		//Java 的 Universal Image Loader
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_img) // 设置图片在下载期间显示的图片
						.showImageForEmptyUri(R.drawable.default_img)// 设置图片Uri为空或是错误的时候显示的图片
						.showImageOnFail(R.drawable.default_img) // 设置图片加载或解码过程中发生错误显示的图片
						.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
						.cacheOnDisk(true)
						.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
						.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
						.build();// 构建完成
	}
	
	/**
	 * notifyDataSetChanged makes the ListView call getCount and getView again against the new
	 * list.
	 */
	public void setList(List<AnnounceEntity> mAnnounceEntities) {
		this.mAnnounceEntities = mAnnounceEntities;
		notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return mAnnounceEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mAnnounceEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids change when the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Holder pattern: the child views are looked up once per inflated row and kept in its tag,
		// so recycled rows skip findViewById.
		ViewHolder holder ;  
        if (convertView == null) {  
            convertView = mInflater.inflate(R.layout.item_info_abstract,  
                    null);  
            holder = new ViewHolder();      
            holder.mRichMsg = (LinearLayout) convertView.findViewById(R.id.ll_rich_message);
            holder.mRichImge = (ImageView) convertView.findViewById(R.id.iv_rich_image);
            holder.mRichAbstract = (TextView) convertView.findViewById(R.id.tv_rich_abstract);  
            holder.mRichTimer = (TextView) convertView.findViewById(R.id.tv_rich_timer);  
            holder.mRichTitle = (TextView) convertView.findViewById(R.id.tv_rich_title); 
            holder.mRichTimeBlock = (TextView) convertView.findViewById(R.id.tv_info_send_timer_block);
            convertView.setTag(holder);  
        } else {  
            holder = (ViewHolder) convertView.getTag();  
        }  
        
        // Declared final so the click listener below can capture this row's entity.
        final AnnounceEntity announceEntity = mAnnounceEntities.get(position);
        
        holder.mRichTitle.setText(announceEntity.getTitle().trim());
        
        // Only a null or empty fileUrl clears the title's drawables; otherwise the drawables are
        // left as they are.
        if (announceEntity.getFileUrl() == null || "".equals(announceEntity.getFileUrl())) {
        	holder.mRichTitle.setCompoundDrawables(null, null, null, null);
		}
        // createTime is a millisecond timestamp held as a string, so a non-numeric value throws
        // NumberFormatException here.
        holder.mRichTimer.setText(EaDateUtil.getStringByFormat(Long.parseLong(announceEntity.getCreateTime()),"yyyy年MM月dd日 HH:mm"));
		holder.mRichTimeBlock.setText(EaDateUtil.formatDateTimeMillis2Desc(announceEntity.getCreateTime(),"yyyy年MM月dd日 HH:mm:ss"));
		holder.mRichTimeBlock.setVisibility(View.VISIBLE);
		/**
		 * 
		 * 富文本中包含有图片
		 */
		 //解析html
        Document document=Jsoup.parse(announceEntity.getContent());  
        
        //找到body中的所有内容
        Element ele=document.body();
        //in-line elements extract
        String textOnly = ele.text();
        // text() joins all text nodes with tags stripped, so "<p>Hi <b>all</b></p>" gives "Hi
        // all". Content with only images yields empty text, and the abstract is hidden.
        if (!TextUtils.isEmpty(textOnly)) {
            holder.mRichAbstract.setText(textOnly.trim()); 
            holder.mRichAbstract.setVisibility(View.VISIBLE);
		}else{
			holder.mRichAbstract.setVisibility(View.GONE);
		}
  
        // Only the first img element is used, even when the content has several.
        Elements imgs = ele.getElementsByTag("img");  
        if(imgs.size()>0){  
  
            Element img = document.select("img").first();  
            // A src with neither "http" nor "base64" is treated as relative and prefixed with
            // HOST_URL, so "/a.jpg" becomes HOST_URL + "/a.jpg". This changes only the parsed
            // document, not the entity.
            if (!img.attr("src").contains("http")&&!img.attr("src").contains("base64")) {
            	img.attr("src",HttpConfig.HOST_URL+img.attr("src"));
			}
            String target = img.attr("src");  
            
            // After the prefixing above, a src without "http" can only be one that contains
            // "base64".
            if (target.contains("http")) {
            	bindValue(position, holder.mRichImge, target, options);
			}else {
				// This keeps the text after the first comma, so "data:image/png;base64,iVBOR"
				// gives "iVBOR". With no comma, indexOf returns -1 and the whole string is kept.
				String bs64Img = target.substring(target.indexOf(",")+1, target.length());
	    		String path=FileUtil.GenerateImage(mContext,bs64Img,"base");
	    		holder.mRichImge.setImageBitmap(ImageUtil.readBitMap(path));  
			}
              
            // Visibility is set in both branches because a recycled row may have had the other
            // state.
            holder.mRichImge.setVisibility(View.VISIBLE);  
        }else{  
        	holder.mRichImge.setVisibility(View.GONE);  
        } 
        //进入消息详情
		holder.mRichMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toAnnounceDetial = new Intent();
    			toAnnounceDetial.setClass(mContext,AnnounceDetialActivity.class);
    			Bundle bundle = new Bundle();
    			// The detail activity has to read the entity back under this same key.
    			bundle.putSerializable("mAnnounceEntity", announceEntity);
    			toAnnounceDetial.putExtras(bundle);
		        mContext.startActivity(toAnnounceDetial);
			}
		});

		return convertView;
	}  
	
    /**
     * Holds one row's child views. getView stores it in the row's tag.
     */
    private final class ViewHolder {  

        public TextView mRichTitle;
        public ImageView mRichImge;
        public TextView mRichAbstract;  
        public TextView mRichTimer;
        public TextView mRichTimeBlock;
        public LinearLayout mRichMsg;
    }
    
    /**
	 * 
	 * 从本地文件读取图片
	 */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			CommonUtils.close(fis);
		}
        return bitmap;
    }
    private DisplayImageOptions options;
    /**
     * Picks how to fill the view by the runtime type of o. An ImageView takes a Drawable, Bitmap,
     * resource id or URL string (loaded asynchronously), and a TextView takes any value as text.
     * Other view types are left untouched.
     */
    public void bindValue(Integer position, View v, Object o,
			DisplayImageOptions options) {
		// Mapping null to "" sends it down the String branch, so an ImageView gets the empty-URI
		// placeholder.
		if (o == null) {
			o = "";
		}
		// 如果是ImageView
		if (v instanceof ImageView) {
			ImageView imagev = (ImageView) v;
			// 如果返回的是Drawable
			if (o instanceof Drawable) {
				imagev.setImageDrawable((Drawable) o);
			} else if (o instanceof Bitmap) {
				// 如果直接返回的是bitmap
				imagev.setImageBitmap((Bitmap) o);

			} else if (o instanceof Integer) {
				// 如果返回的是int
				imagev.setImageResource((Integer) o);
			} else if (o instanceof String) {
				// 如果返回的是字符串
				ImageLoader.getInstance().displayImage((String) o,
						(ImageView) v, options);
			}
			// 如果是textView
		} else if (v instanceof TextView) {
			// 如果返回的是CharSequence
			if (o instanceof CharSequence) {
				((TextView) v).setText((CharSequence) o);
			} else {
				((TextView) v).setText(o.toString());
			}
		}
	}
}
