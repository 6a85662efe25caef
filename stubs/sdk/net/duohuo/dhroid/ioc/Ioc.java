// Stand-in for dhroid's Ioc (dhroid is served by no registry): static entry to the container.
package net.duohuo.dhroid.ioc;

import android.app.Application;

public class Ioc {

	public static void initApplication(Application app) {
		IocContainer.getShare().initApplication(app);
	}

	/** Binds impl; to(iface) names what it answers for, unbound it answers for itself. */
	public static Instance bind(Class<?> impl) {
		Instance instance = new Instance(impl);
		IocContainer.getShare().bind(impl, instance);
		return instance;
	}
}
