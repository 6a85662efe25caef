// Stand-in for Baidu's native radar binding com.baidu.platform.comjni.map.radar.a: it opens (a non-zero handle),
// but reports that nothing was uploaded, cleared or found.
package com.baidu.platform.comjni.map.radar;

import android.os.Bundle;

public class a {
	private long mHandle;

	public a() {
	}

	/** opens the radar and answers its handle */
	public long a() {
		mHandle = 1L;
		return mHandle;
	}

	/** upload of a position: not done */
	public boolean a(Bundle bundle) {
		return false;
	}

	/** clearing of a user's info: not done */
	public boolean b(Bundle bundle) {
		return false;
	}

	/** search for nearby users: not done */
	public boolean c(Bundle bundle) {
		return false;
	}

	/** the result of the given kind: there is none */
	public String a(int kind) {
		return "";
	}

	/** closes the radar */
	public void b() {
		mHandle = 0L;
	}
}
