// Stand-in for dhroid's net.cache.CachePolicy: when DhNet answers from its cache.
package net.duohuo.dhroid.net.cache;

public enum CachePolicy {
	/** always from the network, nothing stored */
	POLICY_NOCACHE,
	/** from the network; on a network error the stored answer, if any */
	POLICY_ON_NET_ERROR,
	/** the stored answer first, if any, then the network's */
	POLICY_BEFORE_AND_AFTER_NET
}
