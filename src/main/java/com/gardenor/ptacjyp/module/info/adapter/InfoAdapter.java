/*
 * Binds each InfoEntity to a list row showing its title, two renderings of its creation time, a
 * text abstract and the first image of its HTML content. getView reuses rows through a ViewHolder
 * stored as the view tag, and it parses the content with Jsoup on every bind. Relative image paths
 * get the server host prefix. Sources containing "http" go to Universal Image Loader, and any
 * other source is decoded as an inline base64 data URI. Tapping a row starts InfoDetialActivity
 * with the entity as a serializable extra.
 */
package com.gardenor.ptacjyp.module.info.adapter;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.gardenor.ptacjyp.module.info.InfoDetialActivity;
import com.gardenor.ptacjyp.module.info.entity.InfoEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.ImageUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 资讯列表适配器
 * 
 */
public class InfoAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes the activity makes to its list appear after
	 * notifyDataSetChanged.
	 */
	private List<InfoEntity> mInfoEntities;

	private Context mContext;

	private LayoutInflater mInflater;

	// 加载图片参数
	private DisplayImageOptions options;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param infoEntities
	 */
	public InfoAdapter(Context context, List<InfoEntity> infoEntities) {
		this.mContext = context;
		this.mInfoEntities = infoEntities;
		this.mInflater = LayoutInflater.from(context);
		// default_img is shown while loading, for an empty URI and on failure. RGB_565 uses two
		// bytes per pixel instead of four, and images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setList(List<InfoEntity> infoEntities) {
		// Replaces the backing list reference and redraws every row.
		mInfoEntities = infoEntities;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mInfoEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfoEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items are inserted or the list is
		// re-sorted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// A row is inflated only when no recycled view is offered; otherwise the holder saved as
		// the tag avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_info_abstract, null);
			viewholder = new ViewHolder();
			viewholder.mRichMsg = (LinearLayout) convertView
					.findViewById(R.id.ll_rich_message);
			viewholder.mRichImge = (ImageView) convertView
					.findViewById(R.id.iv_rich_image);
			viewholder.mRichAbstract = (TextView) convertView
					.findViewById(R.id.tv_rich_abstract);
			viewholder.mRichTimer = (TextView) convertView
					.findViewById(R.id.tv_rich_timer);
			viewholder.mRichTitle = (TextView) convertView
					.findViewById(R.id.tv_rich_title);
			viewholder.mRichTimeBlock = (TextView) convertView
					.findViewById(R.id.tv_info_send_timer_block);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		final InfoEntity infoEntity = mInfoEntities.get(position);
		viewholder.mRichMsg.setVisibility(View.VISIBLE);
		viewholder.mRichTitle.setText(infoEntity.getTitle().trim());
		// Compound drawables are cleared only when fileUrl is a non-null empty string; a null
		// fileUrl leaves them as they are.
		if (infoEntity.getFileUrl() != null && "".equals(infoEntity.getFileUrl())) {
			viewholder.mRichTitle.setCompoundDrawables(null, null, null, null);
		}
		// Uses the same epoch-millisecond string as the detail screen, and it must parse as a
		// long.
		viewholder.mRichTimer.setText(EaDateUtil.getStringByFormat(
				Long.parseLong(infoEntity.getCreateTime()),
				"yyyy\u5e74MM\u6708dd\u65e5 HH:mm"));
		viewholder.mRichTimeBlock.setText(EaDateUtil.formatDateTimeMillis2Desc(
				infoEntity.getCreateTime(),
				"yyyy\u5e74MM\u6708dd\u65e5 HH:mm:ss"));
		viewholder.mRichTimeBlock.setVisibility(View.VISIBLE);

		Document doc = Jsoup.parse(infoEntity.getContent());
		Element body = doc.body();
		// text() strips the tags to give the abstract, and the abstract view is hidden when the
		// content has no text.
		String toolsText = body.text();
		if (!TextUtils.isEmpty(toolsText)) {
			viewholder.mRichAbstract.setText(toolsText.trim());
			viewholder.mRichAbstract.setVisibility(View.VISIBLE);
		} else {
			viewholder.mRichAbstract.setVisibility(View.GONE);
		}

		Elements imgEles = body
				.getElementsByTag("img");

		if (imgEles.size() > 0) {
			// Only the first img is used for the row thumbnail.
			Element select = doc.select(
					"img").first();
			// 相对地址的图片补全为服务器地址,网络地址和base64图片保持不变
			if (select.attr("src")
					.contains("http")
					|| select
							.attr("src")
							.contains("base64")) {
			} else {
				// A relative path gets HttpConfig.HOST_URL as a prefix, while sources containing
				// "http" or "base64" stay unchanged.
				select.attr(
						"src",
						HttpConfig.HOST_URL
								+ select.attr(
										"src")
										.toString());
			}
			String src = select
					.attr("src")
					.toString();
			// Any source without "http" is treated as a data URI.
			if (src.contains("http")) {
				bindValue(position, viewholder.mRichImge, src, options);
			} else {
				// Takes the text after the first comma as the base64 payload; for example,
				// "data:image/png;base64,XYZ" gives "XYZ". With no comma, indexOf returns -1, so
				// substring starts at 0 and the whole src is used.
				String base64ImgStr = src.substring(src.indexOf(",") + 1,
						src.length());
				// GenerateImage returns a path, and ImageUtil.readBitMap turns that path into the
				// bitmap shown.
				String base64ImgUrl = FileUtil.GenerateImage(mContext,
						base64ImgStr, "base");
				viewholder.mRichImge.setImageBitmap(ImageUtil
						.readBitMap(base64ImgUrl));
			}
			viewholder.mRichImge.setVisibility(View.VISIBLE);
		} else {
			// Hidden for rows without images, so a recycled view does not keep showing an earlier
			// row's picture.
			viewholder.mRichImge.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, so the click always opens the entity captured for
		// this position.
		viewholder.mRichMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toInfoDetial = new Intent();
				toInfoDetial.setClass(mContext, InfoDetialActivity.class);
				Bundle extras = new Bundle();
				// The key must match the one InfoDetialActivity reads in onCreate.
				extras.putSerializable("mInfoEntity", infoEntity);
				toInfoDetial.putExtras(extras);
				mContext.startActivity(toInfoDetial);
			}
		});
		return convertView;
	}

	public void bindValue(final Integer position, View v, Object o,
			DisplayImageOptions options) {
		// A null value becomes an empty string. For an ImageView that string goes to ImageLoader,
		// which with these options shows default_img as the empty-URI image.
		if (o == null) {
			o = "";
		}
		// Values of other types, and views that are neither an ImageView nor a TextView, are
		// ignored without error.
		if (v instanceof ImageView) {
			ImageView imagev = (ImageView) v;
			if (o instanceof Drawable) {
				imagev.setImageDrawable((Drawable) o);
			} else if (o instanceof Bitmap) {
				imagev.setImageBitmap((Bitmap) o);
			} else if (o instanceof Integer) {
				imagev.setImageResource((Integer) o);
			} else if (o instanceof String) {
				ImageLoader.getInstance().displayImage((String) o,
						imagev, options);
			}
		} else if (v instanceof TextView) {
			if (o instanceof CharSequence) {
				((TextView) v).setText(((CharSequence) o));
			} else {
				((TextView) v).setText(o.toString());
			}
		}

	}

	/**
	 * Caches the row's child views once for each inflated row.
	 */
	private final class ViewHolder {

		/**
		 * 富文本整体框
		 */
		private LinearLayout mRichMsg;

		/**
		 * 富文本摘要内容中的图片
		 */
		private ImageView mRichImge;

		/**
		 * 富文本摘要内容中的文字
		 */
		private TextView mRichAbstract;

		/**
		 * 富文本信息日期显示
		 */
		private TextView mRichTimer;

		/**
		 * 富文本信息标题
		 */
		private TextView mRichTitle;

		/**
		 * 富文本摘要内容上面用于显示时间的TextView
		 */
		private TextView mRichTimeBlock;

		private ViewHolder() {
		}
	}

}
