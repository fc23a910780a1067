// Stand-in for the Supersonic ads SDK's com.supersonicads.sdk.listeners.OnInterstitialListener (not served by any reachable registry), with the methods the mono wrapper implements.
package com.supersonicads.sdk.listeners;

public interface OnInterstitialListener {
	void onInterstitialAdClicked();
	void onInterstitialAdClosed();
	void onInterstitialAvailability(boolean available);
	void onInterstitialInitFail(String description);
	void onInterstitialInitSuccess();
	void onInterstitialShowFail(String description);
	void onInterstitialShowSuccess();
}
