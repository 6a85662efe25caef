// Stand-in for dhroid's DialogImpl (dhroid is served by no registry): IDialog on Android's
// ProgressDialog, Toast and AlertDialog.
package net.duohuo.dhroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class DialogImpl implements IDialog {

	@Override
	public Dialog showProgressDialog(Context context, String msg) {
		return ProgressDialog.show(context, null, msg, true, true);
	}

	@Override
	public Dialog showProgressDialogInModel(Context context, String msg) {
		ProgressDialog dialog = ProgressDialog.show(context, null, msg, true, false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** A confirm dialog; its buttons call back BUTTON_POSITIVE or BUTTON_NEGATIVE. */
	public Dialog showDialog(Context context, String title, String msg, final DialogCallBack callBack) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callBack != null) {
					callBack.onClick(which);
				}
			}
		};
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", listener).setNegativeButton("取消", listener).show();
	}
}
