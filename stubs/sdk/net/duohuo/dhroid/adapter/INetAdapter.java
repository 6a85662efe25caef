// Stand-in for dhroid's INetAdapter (dhroid is served by no registry): an adapter that pages
// through a server list; only the members its one implementer overrides.
package net.duohuo.dhroid.adapter;

public interface INetAdapter {

	/** Told when a page has been loaded into the adapter. */
	interface LoadSuccessCallBack {
	}

	String getTag();

	void refresh();

	void setOnLoadSuccess(LoadSuccessCallBack loadSuccessCallBack);

	void removeOnLoadSuccess(LoadSuccessCallBack loadSuccessCallBack);

	void setOnTempLoadSuccess(LoadSuccessCallBack loadSuccessCallBack);

	void showNextInDialog();

	void showNext();

	Boolean hasMore();
}
