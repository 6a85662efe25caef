// Stand-in for dhroid's IocContainer (dhroid is served by no registry): the one container. get()
// answers a bound class through its binding; an unbound concrete class is made once with its no-arg
// constructor and kept (singleton).
package net.duohuo.dhroid.ioc;

import android.app.Application;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class IocContainer {

	private static final IocContainer sShare = new IocContainer();

	private Application mApplication;

	private final Map<Class<?>, Instance> mBindings = new HashMap<Class<?>, Instance>();

	private final Map<Class<?>, Object> mSingles = new HashMap<Class<?>, Object>();

	public static IocContainer getShare() {
		return sShare;
	}

	/**
	 * May be called more than once; the last application wins. Another application is another
	 * process (as each Robolectric test is): the singletons made for the last one go.
	 */
	public synchronized void initApplication(Application app) {
		if (mApplication != app) {
			mSingles.clear();
		}
		mApplication = app;
	}

	public synchronized Application getApplication() {
		return mApplication;
	}

	synchronized void bind(Class<?> key, Instance instance) {
		mBindings.put(key, instance);
		if (key != instance.mImpl) {
			mSingles.remove(key);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> clazz) {
		Instance instance;
		synchronized (this) {
			instance = mBindings.get(clazz);
		}
		if (instance != null && instance.mImpl != clazz) {
			return (T) instance.get();
		}
		if (instance != null && instance.mScope == Instance.InstanceScope.SCOPE_PROTOTYPE) {
			return (T) create(clazz);
		}
		synchronized (this) {
			Object single = mSingles.get(clazz);
			if (single == null) {
				single = create(clazz);
				mSingles.put(clazz, single);
			}
			return (T) single;
		}
	}

	static Object create(Class<?> clazz) {
		if (clazz.isInterface() || java.lang.reflect.Modifier.isAbstract(clazz.getModifiers())) {
			throw new IllegalStateException("nothing bound to " + clazz.getName());
		}
		try {
			Constructor<?> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + clazz.getName(), e);
		}
	}
}
