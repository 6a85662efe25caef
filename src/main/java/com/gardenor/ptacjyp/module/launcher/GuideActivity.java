/*
 * Builds four pages: three full-page images and an inflated last layout. One dot is added per
 * page, and the selected dot follows the pager. The last page's button opens MainActivity and
 * finishes this activity, so Back does not return to the guide.
 */
package com.gardenor.ptacjyp.module.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.R;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.view.faceview.FaceVPAdapter;

/**
 * 第一次启动的引导页：三张图与最后一页，最后一页的按钮进入主界面
 */
public class GuideActivity extends BaseActivity {

	@InjectView(id = R.id.viewpager)
	private ViewPager mViewPager;

	@InjectView(id = R.id.ll_group_dot)
	private LinearLayout mGroupDot;

	private List<View> mPages = new ArrayList<View>();

	private List<ImageView> mDots = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		int[] images = { R.drawable.lch_first, R.drawable.lch_second, R.drawable.lch_third };
		for (int image : images) {
			ImageView page = new ImageView(this);
			// FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(image);
			mPages.add(page);
		}
		mPages.add(getLayoutInflater().inflate(R.layout.activity_lancher_last, null));
		// The dot count is taken from the page list, so dots and pages stay equal in number. Dot 0
		// starts selected because the pager opens on page 0.
		for (int i = 0; i < mPages.size(); i++) {
			ImageView dot = new ImageView(this);
			dot.setPadding(8, 0, 8, 0);
			dot.setImageResource(i == 0 ? R.drawable.dot_selected : R.drawable.dot_unselected);
			mGroupDot.addView(dot);
			mDots.add(dot);
		}
		mViewPager.setAdapter(new FaceVPAdapter(mPages));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Every dot is repainted on each change, so only the dot at the new position shows
				// as selected.
				for (int i = 0; i < mDots.size(); i++) {
					mDots.get(i).setImageResource(i == position ? R.drawable.dot_selected : R.drawable.dot_unselected);
				}
			}
		});
	}

	/** 最后一页的 "立即体验"（布局 activity_lancher_last 的 onClick） */
	public void toOpen(View v) {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
