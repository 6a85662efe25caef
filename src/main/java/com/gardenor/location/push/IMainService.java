package com.gardenor.location.push;

/**
 * What the message center asks of MainService through its binder.
 */
public interface IMainService {

	/**
	 * Fetches the card's and the user's news from the location server, stores them in push.db and
	 * then calls listener.loadDataComplete().
	 */
	public void loadMoreData(RefreshListener listener);
}
