package com.client.sdk.android.core.common;

/**
 * Callback with a single method, invoked with error details.
 */
public interface OnErrorListener
{
	/**
	 * Called with the details of an error.
	   @param onError The error.
	 */
	public void onError(OnError onError);
}
