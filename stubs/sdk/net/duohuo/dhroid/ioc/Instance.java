// Stand-in for dhroid's Instance (dhroid is served by no registry): one binding of the container,
// made by Ioc.bind(impl).to(iface).scope(...).
package net.duohuo.dhroid.ioc;

public class Instance {

	public enum InstanceScope {
		SCOPE_SINGLETON, SCOPE_PROTOTYPE
	}

	Class<?> mImpl;

	InstanceScope mScope = InstanceScope.SCOPE_SINGLETON;

	private Object mSingle;

	Instance(Class<?> impl) {
		mImpl = impl;
	}

	/** get(iface) then answers an instance of the bound class. */
	public Instance to(Class<?> iface) {
		IocContainer.getShare().bind(iface, this);
		return this;
	}

	public Instance scope(InstanceScope scope) {
		mScope = scope;
		return this;
	}

	synchronized Object get() {
		if (mScope == InstanceScope.SCOPE_PROTOTYPE) {
			return IocContainer.create(mImpl);
		}
		if (mSingle == null) {
			mSingle = IocContainer.getShare().get(mImpl);
		}
		return mSingle;
	}
}
