package com.arrownock.social;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the Arrownock SDK's upload part (com.arrownock.social.AnSocialFile): a file name and its bytes, given or read from a stream. */
public class AnSocialFile {

	final String mName;
	private byte[] mData;
	private InputStream mStream;

	public AnSocialFile(String name, byte[] data) {
		mName = name;
		mData = data;
	}

	public AnSocialFile(String name, InputStream stream) {
		mName = name;
		mStream = stream;
	}

	/** The bytes; a stream is read to its end (and closed) the first time. */
	synchronized byte[] data() throws IOException {
		if (mData == null && mStream != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			try {
				while ((n = mStream.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				mStream.close();
			}
			mData = out.toByteArray();
		}
		if (mData == null) {
			throw new IOException("file " + mName + " has no data");
		}
		return mData;
	}
}
