/*
 * Shows a small panel with three actions: call the bound student phone, open an SMS composer for
 * it, or go to SendInfoActivity. onCreate loads AccountPerference so that onClick can read
 * stuPhone, and it makes this activity the click listener of all three layouts. Any touch that the
 * layouts don't consume closes the screen.
 */
package com.gardenor.ptacjyp.module.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.module.map.sendInfo.SendInfoActivity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * Description:其它页，拨打电话、发送短信、消息页
 */

public class OtherActivity extends BaseActivity implements View.OnClickListener{
    private Context mContext;
    private OtherActivity mActivity;
    private MyApplication mApplication;
    @Inject
    AccountPerference mAccountPerference;
    @InjectView(id = R.id.layout_call)
    private LinearLayout mLayoutCall;
    @InjectView(id = R.id.layout_message)
    private LinearLayout mLayoutMessage;
    @InjectView(id = R.id.layout_info)
    private LinearLayout mLayoutInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_temp_other);


        mActivity = this;
        mContext = mActivity;


        mApplication = MyApplication.getInstance();
        // This is loaded here because the call and SMS branches read stuPhone from it.
        mAccountPerference.load();
        onLinsten();
    }

    private void onLinsten() {
        mLayoutCall.setOnClickListener(this);
        mLayoutMessage.setOnClickListener(this);
        mLayoutInfo.setOnClickListener(this);

    }

    public void toFinish(View v){
        finish();
    }

    /**
     * Android calls this only for touches that no child view handled, so tapping outside the three
     * layouts dismisses the activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }



    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_call:
                //电话
                Toast.makeText(mContext, "电话", Toast.LENGTH_SHORT).show();
                // Null and empty are both treated as no phone; the activity finishes after this
                // branch either way.
                if(mAccountPerference.stuPhone != null && !mAccountPerference.stuPhone.equals("")){
                    // ACTION_CALL dials the number directly instead of only opening the dialer.
                    Intent mIntentCallPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mAccountPerference.stuPhone));
                    startActivity(mIntentCallPhone);
                }else{
                    Toast.makeText(mContext, "当前未绑定学生电话", Toast.LENGTH_SHORT).show();

                }

                finish();
                break;
            case R.id.layout_message:
                //短信
                Toast.makeText(mContext, "短信", Toast.LENGTH_SHORT).show();
                // Unlike the call branch, a missing number shows no message and leaves the
                // activity open, because finish() sits inside the if.
                if(mAccountPerference.stuPhone != null && !"".equals(mAccountPerference.stuPhone)){
                    Intent mIntentsendMessage = new Intent();
                    mIntentsendMessage.setAction(android.content.Intent.ACTION_SENDTO);
                    // The smsto: URI opens an SMS app with the recipient already filled in.
                    mIntentsendMessage.setData(Uri.parse("smsto:" + mAccountPerference.stuPhone));
                    startActivity(mIntentsendMessage);
                    finish();

                }
                break;
            case R.id.layout_info:
                Toast.makeText(mContext, "消息", Toast.LENGTH_SHORT).show();
                Intent mIntent = new Intent(mActivity, SendInfoActivity.class);
                startActivity(mIntent);
                finish();
                break;
            default:
                break;
        }
    }
}
