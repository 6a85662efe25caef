// Stand-in for dhroid's IDialog (dhroid is served by no registry): progress dialogs and toasts.
package net.duohuo.dhroid.dialog;

import android.app.Dialog;
import android.content.Context;

public interface IDialog {

	Dialog showProgressDialog(Context context, String msg);

	/** A progress dialog the user cannot cancel. */
	Dialog showProgressDialogInModel(Context context, String msg);

	void showToastLong(Context context, String msg);

	void showToastShort(Context context, String msg);
}
