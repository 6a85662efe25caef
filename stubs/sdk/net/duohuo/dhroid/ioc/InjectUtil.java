// Stand-in for dhroid's InjectUtil (dhroid is served by no registry): fills the annotated fields of
// an activity (after setContentView), a support fragment (from getView()), a dialog, or a plain
// object (@Inject only): @Inject from IocContainer, @InjectView by id with click / itemClick
// handlers named by string, @InjectAssert from an asset file.
package net.duohuo.dhroid.ioc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectAssert;
import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

public class InjectUtil {

	private static final String TAG = "InjectUtil";

	public static void inject(Object target) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			String name = c.getName();
			if (name.startsWith("android.") || name.startsWith("java.")) {
				break;
			}
			for (Field field : c.getDeclaredFields()) {
				try {
					if (field.isAnnotationPresent(Inject.class)) {
						field.setAccessible(true);
						field.set(target, IocContainer.getShare().get(field.getType()));
					}
					InjectView iv = field.getAnnotation(InjectView.class);
					if (iv != null) {
						injectView(target, field, iv);
					}
					InjectAssert ia = field.getAnnotation(InjectAssert.class);
					if (ia != null) {
						injectAssert(target, field, ia.path());
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	private static View findView(Object target, int id) {
		if (target instanceof Activity) {
			return ((Activity) target).findViewById(id);
		}
		if (target instanceof android.support.v4.app.Fragment) {
			View root = ((android.support.v4.app.Fragment) target).getView();
			return root == null ? null : root.findViewById(id);
		}
		if (target instanceof android.app.Fragment) {
			View root = ((android.app.Fragment) target).getView();
			return root == null ? null : root.findViewById(id);
		}
		if (target instanceof Dialog) {
			return ((Dialog) target).findViewById(id);
		}
		if (target instanceof View) {
			return ((View) target).findViewById(id);
		}
		return null;
	}

	private static Context contextOf(Object target) {
		if (target instanceof Context) {
			return (Context) target;
		}
		if (target instanceof android.support.v4.app.Fragment) {
			return ((android.support.v4.app.Fragment) target).getActivity();
		}
		if (target instanceof Dialog) {
			return ((Dialog) target).getContext();
		}
		if (target instanceof View) {
			return ((View) target).getContext();
		}
		return IocContainer.getShare().getApplication();
	}

	private static void injectView(final Object target, Field field, InjectView iv)
			throws IllegalAccessException {
		View view = findView(target, iv.id());
		if (view == null) {
			Log.w(TAG, target.getClass().getName() + "." + field.getName() + ": no view with id " + iv.id());
			return;
		}
		field.setAccessible(true);
		field.set(target, view);
		final String click = iv.click();
		if (click.length() > 0) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call(target, click, new Class<?>[] { View.class }, new Object[] { v });
				}
			});
		}
		final String itemClick = iv.itemClick();
		if (itemClick.length() > 0 && view instanceof AdapterView) {
			((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					call(target, itemClick, new Class<?>[] { AdapterView.class, View.class, int.class, long.class },
							new Object[] { parent, v, position, id });
				}
			});
		}
	}

	/** Calls name(args) or else name(); a handler that is not there is logged, not thrown. */
	private static void call(Object target, String name, Class<?>[] types, Object[] args) {
		Method m = findMethod(target.getClass(), name, types);
		Object[] use = args;
		if (m == null) {
			m = findMethod(target.getClass(), name, new Class<?>[0]);
			use = new Object[0];
		}
		if (m == null) {
			Log.w(TAG, target.getClass().getName() + " has no handler " + name);
			return;
		}
		try {
			m.setAccessible(true);
			m.invoke(target, use);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Method findMethod(Class<?> c, String name, Class<?>[] types) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, types);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null;
	}

	private static void injectAssert(Object target, Field field, String path) throws IllegalAccessException {
		Context context = contextOf(target);
		if (context == null) {
			return;
		}
		String text;
		try {
			InputStream in = context.getAssets().open(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				text = out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "asset " + path + " not read", e);
			return;
		}
		field.setAccessible(true);
		Class<?> type = field.getType();
		try {
			if (type == JSONObject.class) {
				field.set(target, new JSONObject(text));
			} else if (type == JSONArray.class) {
				field.set(target, new JSONArray(text));
			} else {
				field.set(target, text);
			}
		} catch (org.json.JSONException e) {
			Log.w(TAG, "asset " + path + " is not JSON", e);
		}
	}
}
