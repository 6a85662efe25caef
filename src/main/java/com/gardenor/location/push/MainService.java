/*
 * A bound service whose only entry point is the binder's loadMoreData, which runs three server
 * reads one after another on a fresh thread and turns each reply into rows of content-provider
 * tables. request() sends one parameter object through TcpPointClient and returns the reply's
 * result element or null. Each read method maps that element with the shared Gson into
 * ContentValues built on row(). hasLog() queries the authphone table by logid, so follow requests
 * are neither inserted twice nor overwritten once answered. The listener is notified afterwards on
 * the main thread whether the reads returned data, returned nothing or threw a RuntimeException.
 */
package com.gardenor.location.push;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.gardenor.location.asyncytask.TcpPointClient;
import com.gardenor.location.bean.param.GetOwnerLogParams;
import com.gardenor.location.bean.param.Params;
import com.gardenor.location.bean.param.TerminalReadParams;
import com.gardenor.location.bean.param.UserReadParams;
import com.gardenor.location.bean.result.GetOwnerLogResult;
import com.gardenor.location.bean.result.TerminalReadResult;
import com.gardenor.location.bean.result.UserReadResult;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The message center's service: on loadMoreData it reads the card's news (terminalread), the
 * user's news (userread) and the follow requests (getownerlog) from the location server, writes
 * them into push.db through MyContentProvider (which tells the message center) and then calls
 * the listener on the main thread.
 */
public class MainService extends Service {

	/**
	 * Posts to the main looper, so the listener callback runs on the UI thread even though the
	 * reads run on a background thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Gson mGson = new Gson();

	private IBinder mBinder = new MainBinder();

	public class MainBinder extends Binder implements IMainService {

		@Override
		public void loadMoreData(final RefreshListener listener) {
			// Network and provider work stays off the caller's thread; each call starts its own
			// thread, so two overlapping calls run their reads side by side.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Account values are loaded fresh on every call, so a change of user or card
					// takes effect on the next refresh.
					AccountPerference ap = new AccountPerference();
					ap.load();
					// A RuntimeException in one read, such as a malformed reply that fails to
					// parse, skips the reads after it but still reaches the listener post below;
					// readOwnerLog comes last so it can update authphone rows that readUser has
					// just inserted.
					try {
						readTerminal(ap);
						readUser(ap);
						readOwnerLog(ap);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.loadDataComplete();
						}
					});
				}
			}).start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** The result member of a reply with code 0, or null. */
	private JsonElement request(Params params) {
		String reply = TcpPointClient.SocketClient(params.getParams());
		if (reply == null || reply.length() == 0) {
			return null;
		}
		JsonObject obj = JsonParser.parseString(reply).getAsJsonObject();
		// For example, a reply of {"code":0,"result":null} yields null, and so does any code other
		// than 0, so the caller writes nothing.
		if (obj.get("code").getAsInt() != 0 || !obj.has("result") || obj.get("result").isJsonNull()) {
			return null;
		}
		return obj.get("result");
	}

	private void readTerminal(AccountPerference ap) {
		JsonElement result = request(new TerminalReadParams(ap.userkey, ap.userid, ap.terminalid));
		if (result == null) {
			return;
		}
		TerminalReadResult read = mGson.fromJson(result, TerminalReadResult.class);
		ContentResolver resolver = getContentResolver();
		// Each of the four lists may be absent and is then skipped; every entry of a present list
		// becomes one row in its own table, with the card's name copied in.
		if (read.ischager != null) {
			for (TerminalReadResult.IsChager item : read.ischager) {
				ContentValues values = row(ap, item.time);
				values.put("userterminalname", read.userterminalname);
				values.put("ischager", item.ischager ? 1 : 0);
				resolver.insert(MyContentProvider.ISCHAGER_URI, values);
			}
		}
		if (read.islowbat != null) {
			for (TerminalReadResult.IsLowbat item : read.islowbat) {
				ContentValues values = row(ap, item.time);
				values.put("userterminalname", read.userterminalname);
				values.put("islowbat", item.islowbat ? 1 : 0);
				resolver.insert(MyContentProvider.ISLOWBAT_URI, values);
			}
		}
		if (read.pushfencing != null) {
			for (TerminalReadResult.PushFencing item : read.pushfencing) {
				ContentValues values = row(ap, item.time);
				values.put("userterminalname", read.userterminalname);
				values.put("origilng", item.origilng);
				values.put("origilat", item.origilat);
				values.put("notice", item.notice);
				values.put("pushdesc", item.pushdesc);
				values.put("fencingid", item.fencingid);
				values.put("fencingname", item.fencingname);
				resolver.insert(MyContentProvider.PUSHFENCING_URI, values);
			}
		}
		if (read.sosmsg != null) {
			for (TerminalReadResult.Sosmsg item : read.sosmsg) {
				ContentValues values = row(ap, item.time);
				values.put("userterminalname", read.userterminalname);
				values.put("origilng", item.origilng);
				values.put("origilat", item.origilat);
				values.put("pushdesc", item.pushdesc);
				resolver.insert(MyContentProvider.SOSMSG_URI, values);
			}
		}
	}

	private void readUser(AccountPerference ap) {
		JsonElement result = request(new UserReadParams(ap.userkey, ap.userid, ap.terminalid));
		if (result == null) {
			return;
		}
		UserReadResult read = mGson.fromJson(result, UserReadResult.class);
		ContentResolver resolver = getContentResolver();
		// authpass, ownerchange and kickuser entries are inserted on every load without a
		// duplicate check.
		if (read.authpass != null) {
			for (UserReadResult.AuthPass item : read.authpass) {
				ContentValues values = row(ap, item.time);
				values.put("ispass", item.ispass ? 1 : 0);
				values.put("imei", item.imei);
				resolver.insert(MyContentProvider.AUTHPASS_URI, values);
			}
		}
		if (read.ownerchange != null) {
			for (UserReadResult.OwnerChange item : read.ownerchange) {
				ContentValues values = row(ap, item.time);
				values.put("imei", item.imei);
				resolver.insert(MyContentProvider.OWNERCHANGE_URI, values);
			}
		}
		if (read.kickuser != null) {
			for (UserReadResult.KickUser item : read.kickuser) {
				ContentValues values = row(ap, item.time);
				values.put("imei", item.imei);
				resolver.insert(MyContentProvider.KICKUSER_URI, values);
			}
		}
		if (read.authphone != null) {
			for (UserReadResult.AuthPhone item : read.authphone) {
				// Authphone entries are keyed by logid: one already in the table is left untouched
				// here, so reading the same request twice keeps one row.
				if (!hasLog(item.logid)) {
					ContentValues values = row(ap, item.time);
					values.put("isauth", item.isauth ? 1 : 0);
					values.put("imei", item.imei);
					values.put("logid", item.logid);
					values.put("phone", item.phone);
					resolver.insert(MyContentProvider.AUTHPHONE_URI, values);
				}
			}
		}
	}

	/** Follow requests: a known logid takes the server's status, an unknown one is added unread. */
	private void readOwnerLog(AccountPerference ap) {
		JsonElement result = request(new GetOwnerLogParams(ap.userkey, ap.userid, ap.terminalid));
		if (result == null) {
			return;
		}
		List<GetOwnerLogResult> logs = mGson.fromJson(result, new TypeToken<List<GetOwnerLogResult>>() {
		}.getType());
		ContentResolver resolver = getContentResolver();
		for (GetOwnerLogResult log : logs) {
			// The update only matches rows whose isauth is still 0, so a request that already has
			// an answer keeps it; an unknown logid is inserted with the server's status as its
			// isauth.
			if (hasLog(log.logid)) {
				ContentValues values = new ContentValues();
				values.put("isauth", log.status);
				resolver.update(MyContentProvider.AUTHPHONE_URI, values, "logid = ? and isauth = ?",
						new String[] { log.logid, "0" });
			} else {
				ContentValues values = row(ap, log.time);
				values.put("isauth", log.status);
				values.put("imei", log.imei);
				values.put("logid", log.logid);
				values.put("phone", log.phone);
				resolver.insert(MyContentProvider.AUTHPHONE_URI, values);
			}
		}
	}

	private boolean hasLog(String logid) {
		Cursor cursor = getContentResolver().query(MyContentProvider.AUTHPHONE_URI, new String[] { "_id" },
				"logid = ?", new String[] { logid }, null);
		// A null cursor counts as not found, so the entry is treated as new.
		if (cursor == null) {
			return false;
		}
		boolean has = cursor.getCount() > 0;
		cursor.close();
		return has;
	}

	/**
	 * The columns every push.db row has: whose it is, unread, the time as sent
	 * ("yyyy-MM-dd HH:mm:ss") and as the number the message center sorts by (yyyyMMddHHmmss).
	 */
	private static ContentValues row(AccountPerference ap, String time) {
		ContentValues values = new ContentValues();
		values.put("userid", ap.userid);
		values.put("terminalid", ap.terminalid);
		values.put("isread", 0);
		values.put("time", time);
		// Removing dashes, spaces and colons turns the 19-character form into 14 digits that sort
		// in time order.
		values.put("date", time.replaceAll("-", "").replaceAll(" ", "").replaceAll(":", ""));
		return values;
	}
}
