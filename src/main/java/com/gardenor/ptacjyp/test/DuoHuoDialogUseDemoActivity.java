/*
 * Shows a progress dialog from the injected DialogImpl when the button bound by @InjectView is
 * clicked; otherwise the activity only sets up a title-less layout.
 */
package com.gardenor.ptacjyp.test;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.gardenor.ptacjyp.R;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.DialogImpl;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**   
 * 类名称：DuoHuoDialogUseDemoActivity   
 * 类描述：多火对话框使用Demo  
 *       
 */
public class DuoHuoDialogUseDemoActivity extends BaseActivity {

	private DuoHuoDialogUseDemoActivity mActivity;
	private Context mContext;
	
	@Inject
	private DialogImpl mDialogImple;

	/**
	 * The click attribute names openDialog, so renaming that method breaks the binding.
	 */
	@InjectView(id=R.id.btn_open_Dialog,click="openDialog")
	private Button  mOpenDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// 隐藏头部标题
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.temp_duo_huo_dialog);
			
			mActivity = this;
			mContext = this;
	}
	
	public void openDialog(View view){
		mDialogImple.showProgressDialog(mContext, "这是一个带有进度的对话框");
	}
	
}
