/*
 * Shows a single image in a zoomable PhotoView, read from the path passed in the "imgUrl" extra.
 * When that extra is null or empty, it shows a default drawable instead. onResume and onPause
 * report page and session start and end to Umeng analytics.
 */
package jk.im.chat;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.gardenor.ptacjyp.R;
import com.umeng.analytics.MobclickAgent;

import jk.im.chat.photoview.PhotoView;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.util.ImageUtil;

public class ShowBigImageActivity extends BaseActivity {
	@InjectView(id = R.id.image)
	private PhotoView imageView;

	private int default_res = R.drawable.default_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_img);
		// getExtras() must be non-null, so the launching intent has to carry extras or this line
		// throws.
		String imgUrl=getIntent().getExtras().getString("imgUrl");
		if(imgUrl!=null && !"".equals(imgUrl)){
			Bitmap bitmap=ImageUtil.readBitMap(imgUrl);
			imageView.setImageBitmap(bitmap);
			imageView.setAdjustViewBounds(true);//要有 才能图片自适应屏幕大小
		}else{
			imageView.setImageDrawable(getResources().getDrawable(default_res));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name here must match the one given to onPageEnd in onPause for Umeng to pair
		// the two calls.
		MobclickAgent.onPageStart("ShowBigImageActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShowBigImageActivity");
		MobclickAgent.onPause(this);
	}
	
}
