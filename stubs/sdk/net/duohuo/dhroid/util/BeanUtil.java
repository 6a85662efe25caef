// Stand-in for dhroid's BeanUtil (dhroid is served by no registry): copies the non-null field
// values of one object into another of the same class.
package net.duohuo.dhroid.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BeanUtil {

	public static void copyBeanWithOutNull(Object from, Object to) {
		for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			if (!c.isInstance(to)) {
				continue;
			}
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
					continue;
				}
				try {
					f.setAccessible(true);
					Object v = f.get(from);
					if (v != null) {
						f.set(to, v);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
