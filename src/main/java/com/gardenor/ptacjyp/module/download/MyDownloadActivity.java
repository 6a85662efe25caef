/*
 * Shows a two-page ViewPager, with page 0 the downloading list and page 1 the downloaded list,
 * kept in step with a row of radio tabs built from a string array. Fragments the manager has
 * restored are looked up before new ones are made, so after re-creation the pager and the fields
 * point at the same instances. Tab ids are the page index plus 1, and each listener moves the
 * other control. Selecting page 1 also calls update() on the downloaded fragment.
 */
package com.gardenor.ptacjyp.module.download;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.module.download.fragment.DownloadedFragment;
import com.gardenor.ptacjyp.module.download.fragment.DownloadingFragment;
import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 我的下载：正在下载与已下载两个标签页
 */
public class MyDownloadActivity extends BaseActivity {

	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;
	@InjectView(click = "toBack", id = R.id.iv_SimpleBack)
	private ImageButton mBackButton;
	@InjectView(id = R.id.ttw_my_download_top_tab)
	private RadioGroup mTopTab;
	@InjectView(id = R.id.vp_my_download_content)
	private ViewPager mViewPager;

	/** 已下载页：正在下载页的列表计数时会刷新它，所以要在两页创建前就有 */
	public DownloadedFragment mDownloadedFragment;
	public DownloadingFragment mDownloadingFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_download_frame);
		mModuleTitle.setText("我的下载");
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". These
		// lookups find fragments restored after re-creation; creating new ones instead would leave
		// the fields pointing at fragments that are not on screen.
		Fragment downloaded = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_my_download_content + ":1");
		Fragment downloading = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_my_download_content + ":0");
		mDownloadedFragment = downloaded != null ? (DownloadedFragment) downloaded : new DownloadedFragment();
		mDownloadingFragment = downloading != null ? (DownloadingFragment) downloading : new DownloadingFragment();

		String[] labels = getResources().getStringArray(R.array.my_download_top_bar_labels);
		for (int i = 0; i < labels.length; i++) {
			RadioButton tab = new RadioButton(this);
			// Tab i gets id i+1, and the listener maps that back to page id-1: the second label
			// gets id 2 and opens page 1.
			tab.setId(i + 1);
			tab.setText(labels[i]);
			tab.setButtonDrawable(android.R.color.transparent);
			tab.setGravity(android.view.Gravity.CENTER);
			tab.setTextColor(getResources().getColorStateList(R.color.clr_bottom_radio_txt_select));
			// Width 0 with weight 1 gives every tab an equal share of the row.
			mTopTab.addView(tab, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// Checked before the listener is attached, so setting the first tab does not touch the
		// pager.
		mTopTab.check(1);
		mTopTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mViewPager.setCurrentItem(checkedId - 1);
			}
		});

		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				// Position 0 is the downloading page and 1 the downloaded page, matching the
				// fragment tags looked up above.
				return position == 0 ? mDownloadingFragment : mDownloadedFragment;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Checking a tab that is already checked does nothing. When it does fire, the
				// listener asks for the page already shown, so the two listeners do not bounce
				// back and forth.
				mTopTab.check(position + 1);
				if (position == 1) {
					// Runs each time page 1 becomes current after the pager starts, not when the
					// pager first opens on page 0.
					mDownloadedFragment.update();
				}
			}
		});
	}

	public void toBack(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics calls are paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
