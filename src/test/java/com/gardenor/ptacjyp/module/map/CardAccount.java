package com.gardenor.ptacjyp.module.map;

import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowToast;

import standin.LocationServer;

/**
 * The student-card tests' account: what a login of 13800138001 (a parent whose child has card
 * 7001) leaves in AccountPerference, and the location server's record of that card.
 */
public class CardAccount {

	public static final String USERKEY = "3f9a1c7e5b2d4860a1c3e5f7092b4d6e";
	public static final String USERID = "5001";
	public static final String TERMINALID = "7001";

	public static void loggedIn() {
		AccountPerference ap = new AccountPerference();
		ap.load();
		ap.isLoginSuccess = true;
		ap.username = "13800138001";
		ap.userkey = USERKEY;
		ap.userid = USERID;
		ap.terminalid = TERMINALID;
		ap.userterminalid = "9001000000000001";
		ap.stuName = "李明";
		ap.isBinding = "1";
		ap.commit();
	}

	/** Waits until the latest toast says this. */
	public static void toast(final String text) throws Exception {
		TestSupport.waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static LocationServer server() {
		return LocationServer.get();
	}

	/** The card as the server holds it. */
	public static JsonObject card() {
		return server().terminal(TERMINALID);
	}

	/** Replaces one list of the card's record (e.g. "family") with the given JSON array. */
	public static void set(String key, String json) {
		synchronized (server()) {
			JsonArray list = JsonParser.parseString(json).getAsJsonArray();
			card().add(key, list);
		}
	}
}
