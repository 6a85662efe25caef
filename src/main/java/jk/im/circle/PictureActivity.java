/*
 * Shows one picture full screen, taking its address from the "url" intent extra. onCreate sets the
 * title and back button, then either starts an asynchronous load through the shared ImageLoader,
 * or shows the launcher icon at once when the extra is missing or empty. During a load the
 * progress bar stays visible until one of the listener callbacks hides it. The listener writes
 * straight into ivPicture and pBar from those callbacks. Resume and pause report this page to the
 * analytics service.
 */
package jk.im.circle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jk.im.circle.entity.ImageEntity;
import jk.im.circle.view.TouchImageView;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class PictureActivity extends BaseActivity {
	@InjectView(id = R.id.iv_SimpleBack)
 	public ImageButton ibBack;
	@InjectView(id = R.id.tv_module_title)
	public TextView tvTitle;
	@InjectView(id = R.id.ivPicture)
	private TouchImageView ivPicture;
	@InjectView(id = R.id.pb_loadImage)
	private ProgressBar pBar;
	@Inject
	DhDB mDhDB;

	private ImageEntity image;
	private Bitmap bitmap;
	private MyApplication mTA;
	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_picture);
		mTA = (MyApplication) getApplicationContext();
		mImageLoader = ImageLoader.getInstance();
		
		  tvTitle.setText("查看图片");
		   ibBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					back();
				}
			});
		
		Intent intent = getIntent();
		image = new ImageEntity();
		image.url = intent.getStringExtra("url");

		// A null extra and an empty string both take the fallback branch, so the loader is never
		// asked for a blank address.
		if (image.url != null && !"".equals(image.url)) {
			pBar.setVisibility(View.VISIBLE);
			// Loading runs asynchronously. The completion, failure and cancel callbacks each hide
			// the progress bar.
			mImageLoader.loadImage(image.url, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							Log.e("pictureActivity", "user cancelled");
							pBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							pBar.setVisibility(View.GONE);
							// Clearing the bitmap first lets the launcher icon set as the
							// background show through, the same fallback used when no URL is
							// given.
							ivPicture.setImageBitmap(null);
							ivPicture.setBackgroundResource(R.drawable.ic_launcher);
						}

						@Override
						public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
							// If the view is null, nothing in this block runs, so the progress bar
							// also stays visible.
							if (ivPicture != null) {
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									loadedImage.compress(Bitmap.CompressFormat.JPEG,100,baos);
									pBar.setVisibility(View.GONE);
									ivPicture.setImageBitmap(loadedImage);
									try {
										baos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
							}
						}
					});
		} else {
			ivPicture.setImageBitmap(null);
			ivPicture.setBackgroundResource(R.drawable.ic_launcher);
		}
	}
	 private void back() {
			this.finish();
		 }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the pixel memory at once, and the field is cleared so a later check does
		// not touch a recycled bitmap.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	public void onResume() {
		super.onResume();
		// The same page name is passed to onPageStart here and to onPageEnd in onPause, which the
		// analytics library needs in order to pair them into one visit.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
