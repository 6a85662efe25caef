/*
 * Runs one information request in the background and reports a result code to the caller's
 * Handler. With a network connection, doInBackground sends params[0] through TcpPointClient and
 * stores the reply in CancelDBManager under that request string and the key "information". Without
 * a connection, it reads the stored reply for the same pair instead. doResult maps the reply to
 * 400, 1 or 2, and onPostExecute posts that code on the UI thread, attaching the raw reply only
 * for code 2.
 */
package com.gardenor.location.asyncytask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.gardenor.location.db.CancelDBManager;
import com.gardenor.location.entity.Authpass;
import com.gardenor.location.entity.Authphone;
import com.gardenor.location.entity.PushMap;
import com.gardenor.location.entity.Pushfencing;
import com.gardenor.location.utils.JsonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 信息 异步请求
 */
public class TcpAsyncTaskInformation extends AsyncTask<String, Integer, Integer> {

	Handler handler;
	Context context;
	String TcpResult;
	JsonUtil jsonUtil = new JsonUtil();
	ArrayList<PushMap> pushMaps = new ArrayList<PushMap>();
	ArrayList<Authphone> authphones = new ArrayList<Authphone>();
	ArrayList<Authpass> authpasses = new ArrayList<Authpass>();
	ArrayList<Pushfencing> pushfencings = new ArrayList<Pushfencing>();

	public TcpAsyncTaskInformation(Handler handler, Context context) {
		super();
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer resultcode) {
		// Codes other than 400, 1 and 2 send nothing, but doResult produces only these three.
		Message message = new Message();
		switch (resultcode) {
		case 400:
			message.what = 400;
			handler.sendMessage(message);
			break;
		case 1:
			message.what = 1;
			handler.sendMessage(message);
			break;
		case 2:
			message.what = 2;
			// Only code 2 carries the raw reply text set in doResult.
			message.obj = TcpResult;
			handler.sendMessage(message);
			break;
		default:
			break;
		}
		super.onPostExecute(resultcode);
	}

	protected void saveToDB(String str, String commandkey, String res) {
		// A null reply, as returned after a socket error, is not written; a non-null reply is
		// trimmed before storage.
		if (res != null) {
			CancelDBManager.getInstance(context).addRecord(str, commandkey, res.trim());
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Stays 400 unless doResult parses a reply.
		Integer result = 400;
		String res = null;
		if (isNetworkConnected()) { // 有网络保存
			res = TcpPointClient.SocketClient(params[0]);
			saveToDB(params[0], "information", res);
			result = doResult(res);
		} else {
			// 查询数据库是否有结果得到
			res = CancelDBManager.getInstance(context).getResultRecord(params[0], "information");
			result = doResult(res);
		}
		return result;
	}

	/**
	 * Returns 400 for a null reply or one that fails to parse or lacks "result". Otherwise it
	 * returns 1 when that field is shorter than 5 characters and 2 when it is longer. For example,
	 * {"result":"ok"} gives length 2, so 1, and {"result":"success"} gives length 7, so 2.
	 * TcpResult is set before parsing, so it holds the reply even when 400 is returned.
	 */
	public int doResult(String res) {
		int type = 400;
		if (res != null) {
			try {
				TcpResult = res;
				JSONObject obj = new JSONObject(res);
				String result = obj.getString("result");
				if (result.length() < 5) {
					type = 1;
				} else {
					type = 2;
				}
			} catch (Exception e) {
			}
		}
		return type;
	}

	/**
	 * 判定是否连网
	 * 
	 * @return
	 */
	public boolean isNetworkConnected() {
		// Needs the context passed to the constructor; it counts a connecting network as
		// connected.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}
}
