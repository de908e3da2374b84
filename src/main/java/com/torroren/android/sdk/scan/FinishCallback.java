package com.torroren.android.sdk.scan;

/**
 * Receive callback to be notified when a certain deferred task is finished.
 */
public interface FinishCallback {
	/**
	 * Invoked when the deferred task has finished. It carries no result or error.
	 */
	void onFinished();
}
