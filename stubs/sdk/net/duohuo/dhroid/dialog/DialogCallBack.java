// Stand-in for dhroid's DialogCallBack (dhroid is served by no registry): the answer of a confirm
// dialog, DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
package net.duohuo.dhroid.dialog;

public interface DialogCallBack {

	void onClick(int what);
}
