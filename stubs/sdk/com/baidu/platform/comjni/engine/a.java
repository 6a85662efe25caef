// Stand-in for Baidu's native engine binding com.baidu.platform.comjni.engine.a: keeps the handlers registered
// for a message kind (the engine sends none here).
package com.baidu.platform.comjni.engine;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a {
	private static final Map<Integer, List<Handler>> HANDLERS = new HashMap<Integer, List<Handler>>();

	public static synchronized void a(int kind, Handler handler) {
		List<Handler> list = HANDLERS.get(kind);
		if (list == null) {
			list = new ArrayList<Handler>();
			HANDLERS.put(kind, list);
		}
		list.add(handler);
	}

	public static synchronized void b(int kind, Handler handler) {
		List<Handler> list = HANDLERS.get(kind);
		if (list != null) {
			list.remove(handler);
		}
	}
}
