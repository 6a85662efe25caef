// Stand-in for dhroid's DhDB (dhroid is served by no registry): a small object store on Android's
// SQLiteDatabase. A class's table is @Entity.table or its simple name; its columns are its @Column
// fields, or when it has none every simple non-static field but @NoColumn ones; its key is the
// @Column(pk = true) field, else a field named "id". Where clauses name fields as ":field" or by
// column; every value is bound as a parameter. Tables are made on first use. All calls are
// synchronized, so worker threads may use it.
package net.duohuo.dhroid.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.Entity;
import net.duohuo.dhroid.db.ann.NoColumn;
import net.duohuo.dhroid.ioc.IocContainer;

public class DhDB {

	private static final Pattern FIELD_REF = Pattern.compile(":(\\w+)");

	private String mName = "dhroid";

	private int mVersion = 1;

	private Context mContext;

	private SQLiteDatabase mDb;

	private final Set<String> mTables = new HashSet<String>();

	private final Map<Class<?>, Table> mMeta = new HashMap<Class<?>, Table>();

	/** Opens (or creates) the database; calling it again with the same name changes nothing. */
	public synchronized void init(String dbName, int version) {
		if (dbName.equals(mName) && version == mVersion && mDb != null && mDb.isOpen()
				&& mContext == IocContainer.getShare().getApplication()) {
			return;
		}
		close();
		mName = dbName;
		mVersion = version;
		open();
	}

	private void close() {
		if (mDb != null && mDb.isOpen()) {
			mDb.close();
		}
		mDb = null;
		mTables.clear();
	}

	private void open() {
		mContext = IocContainer.getShare().getApplication();
		mDb = mContext.openOrCreateDatabase(mName, Context.MODE_PRIVATE, null);
		if (mDb.getVersion() != mVersion) {
			mDb.setVersion(mVersion);
		}
	}

	/** The database of the running application, opened again if the application changed. */
	private SQLiteDatabase db() {
		if (mDb == null || !mDb.isOpen() || mContext != IocContainer.getShare().getApplication()) {
			close();
			open();
		}
		return mDb;
	}

	public synchronized void save(Object entity) {
		Table t = table(entity.getClass());
		checkOrCreateTable(entity.getClass());
		Object key = t.pk == null ? null : get(t.pk.field, entity);
		if (!isUnset(key)) {
			ContentValues values = t.values(entity, true);
			int n = db().update(t.name, values, t.pk.name + "=?", new String[] { String.valueOf(key) });
			if (n > 0) {
				return;
			}
		}
		boolean generate = t.pk != null && isUnset(key) && t.pk.numeric;
		ContentValues values = t.values(entity, !isUnset(key));
		long rowId = db().insertOrThrow(t.name, null, values);
		if (generate) {
			set(t.pk.field, entity, rowId);
		}
	}

	public synchronized void update(Object entity) {
		Table t = table(entity.getClass());
		checkOrCreateTable(entity.getClass());
		if (t.pk == null) {
			throw new IllegalArgumentException(t.name + " has no key to update by");
		}
		Object key = get(t.pk.field, entity);
		db().update(t.name, t.values(entity, true), t.pk.name + "=?", new String[] { String.valueOf(key) });
	}

	public synchronized void delete(Object entity) {
		Table t = table(entity.getClass());
		checkOrCreateTable(entity.getClass());
		if (t.pk != null) {
			Object key = get(t.pk.field, entity);
			db().delete(t.name, t.pk.name + "=?", new String[] { String.valueOf(key) });
			return;
		}
		StringBuilder where = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Col c : t.cols) {
			Object v = toDb(get(c.field, entity));
			where.append(where.length() == 0 ? "" : " AND ");
			if (v == null) {
				where.append(c.name).append(" IS NULL");
			} else {
				where.append(c.name).append("=?");
				args.add(v);
			}
		}
		db().execSQL("DELETE FROM " + t.name + (where.length() == 0 ? "" : " WHERE " + where), args.toArray());
	}

	public synchronized void delete(Class<?> clazz, String where, Object... args) {
		Table t = table(clazz);
		checkOrCreateTable(clazz);
		db().execSQL("DELETE FROM " + t.name + clause(t, where), toDb(args));
	}

	public synchronized void deleteAll(Class<?> clazz) {
		Table t = table(clazz);
		checkOrCreateTable(clazz);
		db().execSQL("DELETE FROM " + t.name);
	}

	/** The first row that matches, or null. */
	public synchronized <T> T queryFrist(Class<T> clazz, String where, Object... args) {
		List<T> list = query(clazz, where, args, true);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Every row that matches; an empty list when none does. */
	public synchronized <T> List<T> queryList(Class<T> clazz, String where, Object... args) {
		return query(clazz, where, args, false);
	}

	public synchronized void checkOrCreateTable(Class<?> clazz) {
		Table t = table(clazz);
		SQLiteDatabase db = db();
		if (mTables.contains(t.name)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(t.name).append(" (");
		for (int i = 0; i < t.cols.size(); i++) {
			Col c = t.cols.get(i);
			sql.append(i == 0 ? "" : ", ").append(c.name).append(' ').append(c.sqlType);
			if (c == t.pk) {
				sql.append(" PRIMARY KEY");
			}
		}
		sql.append(")");
		db.execSQL(sql.toString());
		// a table from an older class gets the columns it lacks
		Set<String> have = new HashSet<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + t.name + ")", null);
		try {
			while (cursor.moveToNext()) {
				have.add(cursor.getString(cursor.getColumnIndex("name")));
			}
		} finally {
			cursor.close();
		}
		for (Col c : t.cols) {
			if (!have.contains(c.name)) {
				db.execSQL("ALTER TABLE " + t.name + " ADD COLUMN " + c.name + " " + c.sqlType);
			}
		}
		mTables.add(t.name);
	}

	private <T> List<T> query(Class<T> clazz, String where, Object[] args, boolean first) {
		Table t = table(clazz);
		checkOrCreateTable(clazz);
		final Object[] bind = toDb(args);
		Cursor cursor = db().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
					SQLiteQuery query) {
				for (int i = 0; i < bind.length; i++) {
					Object v = bind[i];
					if (v == null) {
						query.bindNull(i + 1);
					} else if (v instanceof Long) {
						query.bindLong(i + 1, (Long) v);
					} else if (v instanceof Double) {
						query.bindDouble(i + 1, (Double) v);
					} else if (v instanceof byte[]) {
						query.bindBlob(i + 1, (byte[]) v);
					} else {
						query.bindString(i + 1, v.toString());
					}
				}
				return new SQLiteCursor(driver, editTable, query);
			}
		}, "SELECT * FROM " + t.name + clause(t, where), null, t.name);
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				list.add(t.<T> read(cursor));
				if (first) {
					break;
				}
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** " WHERE ..." with ":field" turned into column names; ORDER BY / LIMIT alone stay bare. */
	private static String clause(Table t, String where) {
		if (where == null || where.trim().length() == 0) {
			return "";
		}
		Matcher m = FIELD_REF.matcher(where);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Col c = t.byField.get(m.group(1));
			m.appendReplacement(sb, c == null ? m.group(1) : c.name);
		}
		m.appendTail(sb);
		String s = sb.toString().trim();
		String lower = s.toLowerCase();
		if (lower.startsWith("order ") || lower.startsWith("limit ") || lower.startsWith("group ")) {
			return " " + s;
		}
		return " WHERE " + s;
	}

	private static boolean isUnset(Object key) {
		return key == null || (key instanceof Number && ((Number) key).longValue() == 0)
				|| (key instanceof String && ((String) key).length() == 0);
	}

	private static Object[] toDb(Object[] args) {
		if (args == null) {
			return new Object[0];
		}
		Object[] out = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			out[i] = toDb(args[i]);
		}
		return out;
	}

	private static Object toDb(Object v) {
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1L : 0L;
		}
		if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
			return ((Number) v).longValue();
		}
		if (v instanceof Float || v instanceof Double) {
			return ((Number) v).doubleValue();
		}
		if (v instanceof Date) {
			return ((Date) v).getTime();
		}
		return v;
	}

	private static Object get(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Field f, Object o, long v) {
		try {
			Class<?> type = f.getType();
			if (type == Long.class || type == long.class) {
				f.set(o, v);
			} else if (type == Integer.class || type == int.class) {
				f.set(o, (int) v);
			} else if (type == String.class) {
				f.set(o, String.valueOf(v));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized Table table(Class<?> clazz) {
		Table t = mMeta.get(clazz);
		if (t == null) {
			t = new Table(clazz);
			mMeta.put(clazz, t);
		}
		return t;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class || type == char.class || type == Character.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class || type == Date.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == byte[].class) {
			return "BLOB";
		}
		return null;
	}

	private static class Col {
		Field field;
		String name;
		String sqlType;
		boolean numeric;
	}

	private static class Table {
		String name;
		Class<?> clazz;
		List<Col> cols = new ArrayList<Col>();
		Map<String, Col> byField = new HashMap<String, Col>();
		Col pk;

		Table(Class<?> c) {
			clazz = c;
			Entity entity = c.getAnnotation(Entity.class);
			name = entity != null && entity.table().length() > 0 ? entity.table() : c.getSimpleName();
			List<Field> fields = new ArrayList<Field>();
			for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
				for (Field f : k.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
						fields.add(f);
					}
				}
			}
			boolean annotated = false;
			for (Field f : fields) {
				annotated |= f.isAnnotationPresent(Column.class);
			}
			Col named = null;
			for (Field f : fields) {
				Column col = f.getAnnotation(Column.class);
				if (annotated ? col == null : f.isAnnotationPresent(NoColumn.class)) {
					continue;
				}
				String type = sqlType(f.getType());
				if (type == null) {
					continue;
				}
				f.setAccessible(true);
				Col cl = new Col();
				cl.field = f;
				cl.name = col != null && col.name().length() > 0 ? col.name() : f.getName();
				cl.sqlType = type;
				cl.numeric = "INTEGER".equals(type) && f.getType() != boolean.class && f.getType() != Boolean.class;
				if (byField.containsKey(f.getName())) {
					continue;
				}
				cols.add(cl);
				byField.put(f.getName(), cl);
				if (col != null && col.pk()) {
					pk = cl;
				}
				if ("id".equals(f.getName())) {
					named = cl;
				}
			}
			if (pk == null) {
				pk = named;
			}
		}

		ContentValues values(Object o, boolean withKey) {
			ContentValues v = new ContentValues();
			for (Col c : cols) {
				if (c == pk && !withKey) {
					continue;
				}
				Object val = toDb(get(c.field, o));
				if (val == null) {
					v.putNull(c.name);
				} else if (val instanceof Long) {
					v.put(c.name, (Long) val);
				} else if (val instanceof Double) {
					v.put(c.name, (Double) val);
				} else if (val instanceof byte[]) {
					v.put(c.name, (byte[]) val);
				} else {
					v.put(c.name, val.toString());
				}
			}
			return v;
		}

		@SuppressWarnings("unchecked")
		<T> T read(Cursor cursor) {
			Object o = newInstance(clazz);
			for (Col c : cols) {
				int i = cursor.getColumnIndex(c.name);
				if (i < 0) {
					continue;
				}
				Class<?> type = c.field.getType();
				try {
					if (cursor.isNull(i)) {
						if (!type.isPrimitive()) {
							c.field.set(o, null);
						}
					} else if (type == String.class) {
						c.field.set(o, cursor.getString(i));
					} else if (type == int.class || type == Integer.class) {
						c.field.set(o, cursor.getInt(i));
					} else if (type == long.class || type == Long.class) {
						c.field.set(o, cursor.getLong(i));
					} else if (type == short.class || type == Short.class) {
						c.field.set(o, cursor.getShort(i));
					} else if (type == byte.class || type == Byte.class) {
						c.field.set(o, (byte) cursor.getInt(i));
					} else if (type == boolean.class || type == Boolean.class) {
						c.field.set(o, cursor.getInt(i) != 0);
					} else if (type == float.class || type == Float.class) {
						c.field.set(o, cursor.getFloat(i));
					} else if (type == double.class || type == Double.class) {
						c.field.set(o, cursor.getDouble(i));
					} else if (type == char.class || type == Character.class) {
						String s = cursor.getString(i);
						if (s.length() > 0) {
							c.field.set(o, s.charAt(0));
						}
					} else if (type == Date.class) {
						c.field.set(o, new Date(cursor.getLong(i)));
					} else if (type == byte[].class) {
						c.field.set(o, cursor.getBlob(i));
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			return (T) o;
		}
	}

	private static Object newInstance(Class<?> clazz) {
		try {
			java.lang.reflect.Constructor<?> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + clazz.getName(), e);
		}
	}
}
