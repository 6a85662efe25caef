// Stand-in for Baidu's radar-search helper com.baidu.platform.comapi.c.d: keeps the manager and the listener;
// the engine's messages carry nothing for the listener here.
package com.baidu.platform.comapi.c;

import android.os.Message;

public class d {
	private a mManager;
	private c mListener;

	public d() {
	}

	public void a(a manager) {
		mManager = manager;
	}

	public void a(c listener) {
		mListener = listener;
	}

	public void a(Message msg) {
	}

	/** forgets the listener */
	public void a() {
		mListener = null;
	}

	/** forgets the manager and the listener */
	public void b() {
		mManager = null;
		mListener = null;
	}
}
