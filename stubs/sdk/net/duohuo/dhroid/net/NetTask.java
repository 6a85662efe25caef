// Stand-in for dhroid's net.NetTask: what a DhNet request does with its answer.
package net.duohuo.dhroid.net;

import android.content.Context;

public abstract class NetTask {

	/** the code doInUI gets when doInBackground did not transfer one */
	public static final int TRANSFER_DOUI = 100;

	public Context mContext;

	Integer mTransfer;

	public NetTask(Context context) {
		this.mContext = context;
	}

	/** On a worker thread, before doInUI. */
	public void doInBackground(Response response) {
	}

	/** On the main thread, with the code transfer gave, or TRANSFER_DOUI. */
	public abstract void doInUI(Response response, Integer transfer);

	/** On the main thread, when the request failed and no cached answer stands in. */
	public void onErray(Response response) {
	}

	/** Called from doInBackground: doInUI then runs with this code. */
	public void transfer(Response response, Integer transfer) {
		mTransfer = transfer;
	}
}
