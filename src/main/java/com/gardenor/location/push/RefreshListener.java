/*
 * One no-argument callback, loadDataComplete, for implementers to run when loading finishes.
 */
package com.gardenor.location.push;

public interface RefreshListener {
	public void loadDataComplete();
}
