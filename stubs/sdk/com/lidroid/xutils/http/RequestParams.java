// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams: the text and file parts of a multipart form.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	final List<Object[]> mParts = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		mParts.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		mParts.add(new Object[] { name, file });
	}

	public List<Object[]> getParts() {
		return mParts;
	}
}
