/*
 * Sends one JSON string to HttpConfig.HOST on LOCATION_PORT over a new socket and returns the
 * reply as a UTF-8 string, or null if a host or I/O error occurs. Both request and reply are
 * framed as a 4-byte big-endian length followed by the UTF-8 body bytes. The length is the byte
 * count, not the character count.
 */
package com.gardenor.location.asyncytask;

import jk.im.util.CommonUtils;
import com.gardenor.ptacjyp.config.HttpConfig;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class TcpPointClient {
	public static String SocketClient(String jsonString) {
		String resStr = null;
		Socket s = null;
		try {
			s = new Socket(HttpConfig.HOST, HttpConfig.LOCATION_PORT);
			DataOutputStream dao = new DataOutputStream(s.getOutputStream());
			byte[] bjson = jsonString.getBytes("utf8");// 内容
			int len = bjson.length;// 长度
			byte[] blen = new byte[4];
			byte[] sbuf = new byte[len + 4];
			// 4字节大端长度头 + 内容
			for (int i = 3; i >= 0; i--) {
				byte b = (byte) (len >> (i * 8));
				blen[Math.abs(i - 3)] = b;
			}
			System.arraycopy(blen, 0, sbuf, 0, 4);
			System.arraycopy(bjson, 0, sbuf, 4, len);
			dao.write(sbuf);
			DataInputStream dis = new DataInputStream(s.getInputStream());
			byte[] b = new byte[1024 * 10];// 开辟内存空间
			byte[] belngth = new byte[4];// 长度头
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int lens = 0;
			// Blocks until all four header bytes arrive.
			dis.readFully(belngth);
			// Rebuilds the body length from the header in the same big-endian order; masking with
			// 0xff stops sign extension of each byte.
			int totlelen = ((belngth[0] & 0xff) << 24)
					| ((belngth[1] & 0xff) << 16) | ((belngth[2] & 0xff) << 8)
					| (belngth[3] & 0xff);
			int acttotlelen = 0;
			// Reads until the byte count equals the header length or the stream ends, whichever
			// comes first.
			while ((lens = dis.read(b)) != -1) {
				acttotlelen = acttotlelen + lens;
				bos.write(b, 0, lens);
				if (acttotlelen == totlelen) {
					break;
				}
			}
			dis.close();
			dao.close();
			s.close();
			resStr = bos.toString("utf8");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the socket again on every path, including when an exception skipped the
			// closes above.
			CommonUtils.close(s);
		}
		return resStr;
	}

}
