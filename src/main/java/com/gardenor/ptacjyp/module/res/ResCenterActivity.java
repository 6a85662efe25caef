/*
 * Hosts a resource centre screen that swaps a local-resource and a cloud-resource fragment inside
 * one content frame, driven by a radio-group tab bar. Tab changes set the current index and call
 * setSelect, which hides every existing fragment and then shows or lazily adds the chosen one in
 * one transaction. The index is saved across recreation, and the fragments are found again by tag.
 * The back key uses the title views to leave a delete mode in the local list before closing the
 * screen.
 */
package com.gardenor.ptacjyp.module.res;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.entity.LocalResourseEntity;
import com.gardenor.ptacjyp.module.res.adapter.ResourceAdapter;
import com.gardenor.ptacjyp.module.res.fragment.ResCenterCloudFragment;
import com.gardenor.ptacjyp.module.res.fragment.ResCenterLocalFragment;
import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 资源中心：本地资源与云端资源
 * 包含两个模块---Fragment，本地资源，云端资源
 */

public class ResCenterActivity extends BaseActivity {

    /**
     * Selected tab: 0 is local, 1 is cloud. It starts at 1, so a fresh screen opens on the cloud
     * fragment.
     */
    private int M_CURRENT_INDEX = 1;

    // Fragment
    private ResCenterCloudFragment mCloudFragment;
    private ResCenterLocalFragment mLocalFragment;

    private ResCenterActivity mActivity;
    private Context mContext;
    private ResourceAdapter mResourceAdapter;

    /**
     * Normal title bar, shown again when delete mode ends.
     */
    public LinearLayout mGreenTitle;

    /**
     * Delete-mode title bar. Its visibility is the only delete-mode flag read by onKeyDown and
     * getViewState.
     */
    public RelativeLayout mBlackTitle;

    /**
     * 返回按钮
     */
    @InjectView(click = "toBack", id = R.id.iv_SimpleBack)
    private ImageButton mBackButton;

    /**
     * 标题栏
     */
    @InjectView(id = R.id.rg_res_center_module_select)
    private RadioGroup mTitleTab;


    /**
     * 显示类容
     */
    @InjectView(id = R.id.fl_act_res_center_content)
    private FrameLayout mFrameLayout;

    /**
     * initEvent runs before the first setSelect. On recreation the restored fragments must be
     * assigned before setSelect, or it would add second copies under the same tags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_res_center);
        mActivity = this;
        mContext = mActivity;

        initEvent();
        if (savedInstanceState == null) {
            setSelect(M_CURRENT_INDEX);
        } else {
            // The restored fragments are looked up by the same tags setSelect gives them, so
            // hideFragment can hide them.
            FragmentManager fm = getSupportFragmentManager();
            mLocalFragment = (ResCenterLocalFragment) fm.findFragmentByTag("ResCenterLocalFragment");
            mCloudFragment = (ResCenterCloudFragment) fm.findFragmentByTag("ResCenterCloudFragment");
            setSelect(savedInstanceState.getInt("M_CURRENT_INDEX"));
        }

        // The title bars are looked up last. onKeyDown and getViewState dereference them and need
        // this step to have run.
        initView();
    }

    private void initView() {
        mBlackTitle = (RelativeLayout) findViewById(R.id.rl_resource_operator);
        mGreenTitle = (LinearLayout) findViewById(R.id.local_res_title);
    }

    private void initEvent() {

        mTitleTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // An unknown checked id leaves the index unchanged, so the current tab is simply
                // selected again.
                switch (i) {
                    case R.id.rb_res_local_fragment:
                        M_CURRENT_INDEX = 0;
                        break;
                    case R.id.rb_res_cloud_fragment:
                        M_CURRENT_INDEX = 1;
                        break;

                }
                setSelect(M_CURRENT_INDEX);
            }
        });
    }

    /**
     * 设置显示界面，根据传入的参数更换显示的界面
     *
     * @param i
     */
    private void setSelect(int i) {

        // Each call builds one transaction: hide everything, then show or add a single fragment,
        // then commit.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Hiding first keeps at most one fragment visible. For example, switching from 1 to 0
        // hides the cloud fragment and then shows or adds the local one.
        hideFragment(transaction);

        switch (i) {
            case 0:
                if (mLocalFragment == null) {
                    mLocalFragment = new ResCenterLocalFragment();
                    transaction.add(R.id.fl_act_res_center_content, mLocalFragment, "ResCenterLocalFragment");
                } else {
                    transaction.show(mLocalFragment);
                }

                break;
            case 1:
                if (mCloudFragment == null) {
                    mCloudFragment = new ResCenterCloudFragment();
                    transaction.add(R.id.fl_act_res_center_content, mCloudFragment, "ResCenterCloudFragment");
                } else {
                    transaction.show(mCloudFragment);
                }
                break;
            // Any other index leaves both fragments hidden, but the transaction still commits.
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * 功能：隐藏不同的Fragment
     *
     * @param transaction
     */
    private void hideFragment(FragmentTransaction transaction) {
        // Null checks cover fragments never created, such as the local one when only the cloud tab
        // has been opened.
        if (mLocalFragment != null) {
            transaction.hide(mLocalFragment);
        }
        if (mCloudFragment != null) {
            transaction.hide(mCloudFragment);
        }
    }

// ------------- Button 处理--------------------------------

    /**
     * 返回上一层
     *
     * @param v
     */
    public void toBack(View v) {
        // Also wired to the back button's click through the InjectView click attribute.
        finish();

    }


// ----------------友盟统计模块--------------

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session calls are paired with the activity's own onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

// ---------------------- 保存与恢复 ----------------------------------------

    /**
     * 重写保存状态
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can pass the same index to setSelect after recreation.
        outState.putInt("M_CURRENT_INDEX", M_CURRENT_INDEX);
    }

    /**
     * 重写保存状态恢复
     *
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, which has already read the same key, so the field keeps the
        // restored index for later saves.
        M_CURRENT_INDEX = savedInstanceState.getInt("M_CURRENT_INDEX");
    }

    /* 回退键：删除状态时恢复普通标题栏，否则关闭界面 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and never reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 删除按钮
            Button mButton = (Button) findViewById(R.id.iv_resouece_local_delete);

            // While in delete mode, back restores the normal title bar instead of closing the
            // screen.
            if (mBlackTitle.getVisibility() == View.VISIBLE) { //如果标题栏为删除状态
                mBlackTitle.setVisibility(View.GONE);
                mGreenTitle.setVisibility(View.VISIBLE);

                Button btnDelete = (Button) findViewById(R.id.iv_resouece_local_delete);
                btnDelete.setVisibility(View.GONE);
                boolean mflag = false;

                // This step assumes the local fragment exists, since delete mode is reached
                // through its list.
                ResCenterLocalFragment lf = mLocalFragment;

                LocalResourseEntity mResources = lf.mLacalResEntity;
                // The remove flag is cleared on the fragment's shared entity before it is read
                // back, so the new adapter is built with false.
                mResources.setCanRemove(false);
                mflag = mResources.isCanRemove();
                // A new adapter over the fragment's own list replaces the old one, so the list
                // redraws without its delete state.
                mResourceAdapter = new ResourceAdapter(this, lf.mResList, mflag);

                ListView listView = (ListView) findViewById(R.id.lv_local_resource);
                listView.setAdapter(mResourceAdapter);

            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only while the delete-mode title bar is visible.
     */
    public boolean getViewState() {
        if (mBlackTitle.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }
}
