// Stand-in for dhroid's Perference (dhroid is served by no registry): a subclass's public fields
// (account among them) kept in one SharedPreferences file per class, in MODE_PRIVATE.
package net.duohuo.dhroid.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.IocContainer;

public class Perference {

	public static final String DEF_ACCOUNT = "_per_def_account";

	public String account;

	public String getAccount() {
		return account == null || account.length() == 0 ? DEF_ACCOUNT : account;
	}

	private SharedPreferences prefs() {
		Context context = IocContainer.getShare().getApplication();
		return context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
	}

	private List<Field> fields() {
		List<Field> list = new ArrayList<Field>();
		for (Field f : getClass().getFields()) {
			int mod = f.getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !Modifier.isTransient(mod)) {
				list.add(f);
			}
		}
		return list;
	}

	/** Fills every public field with its stored value; a field not stored gets a new instance's value. */
	public synchronized void load() {
		SharedPreferences sp = prefs();
		Object fresh = fresh();
		for (Field f : fields()) {
			String key = f.getName();
			Class<?> type = f.getType();
			try {
				if (!sp.contains(key)) {
					f.set(this, f.get(fresh));
				} else if (type == String.class) {
					f.set(this, sp.getString(key, null));
				} else if (type == boolean.class || type == Boolean.class) {
					f.set(this, sp.getBoolean(key, false));
				} else if (type == int.class || type == Integer.class) {
					f.set(this, sp.getInt(key, 0));
				} else if (type == long.class || type == Long.class) {
					f.set(this, sp.getLong(key, 0));
				} else if (type == float.class || type == Float.class) {
					f.set(this, sp.getFloat(key, 0));
				} else if (type == double.class || type == Double.class) {
					f.set(this, Double.longBitsToDouble(sp.getLong(key, 0)));
				}
			} catch (Exception e) {
				throw new IllegalStateException(key, e);
			}
		}
	}

	/** Writes every public field. */
	public synchronized void commit() {
		SharedPreferences.Editor ed = prefs().edit();
		for (Field f : fields()) {
			String key = f.getName();
			try {
				Object v = f.get(this);
				if (v == null) {
					ed.remove(key);
				} else if (v instanceof String) {
					ed.putString(key, (String) v);
				} else if (v instanceof Boolean) {
					ed.putBoolean(key, (Boolean) v);
				} else if (v instanceof Integer) {
					ed.putInt(key, (Integer) v);
				} else if (v instanceof Long) {
					ed.putLong(key, (Long) v);
				} else if (v instanceof Float) {
					ed.putFloat(key, (Float) v);
				} else if (v instanceof Double) {
					ed.putLong(key, Double.doubleToRawLongBits((Double) v));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(key, e);
			}
		}
		ed.commit();
	}

	/** Removes every stored value and gives the fields back the values of a new instance. */
	public synchronized void clearAll() {
		prefs().edit().clear().commit();
		Object fresh = fresh();
		for (Field f : fields()) {
			try {
				f.set(this, f.get(fresh));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private Object fresh() {
		try {
			java.lang.reflect.Constructor<?> c = getClass().getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
