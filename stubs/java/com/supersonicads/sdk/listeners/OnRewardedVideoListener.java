// Stand-in for the Supersonic ads SDK's com.supersonicads.sdk.listeners.OnRewardedVideoListener (not served by any reachable registry), with the methods the mono wrapper implements.
package com.supersonicads.sdk.listeners;

public interface OnRewardedVideoListener {
	void onRVAdClosed();
	void onRVAdCredited(int credits);
	void onRVAdOpened();
	void onRVGeneric(String arg1, String arg2);
	void onRVInitFail(String description);
	void onRVInitSuccess(com.supersonicads.sdk.data.AdUnitsReady adUnitsReady);
	void onRVNoMoreOffers();
	void onRVShowFail(String description);
}
