// Stand-in for the Supersonic mediation SDK's com.supersonic.mediationsdk.sdk.InterstitialListener (not served by any reachable registry), with the methods the mono wrapper implements.
package com.supersonic.mediationsdk.sdk;

public interface InterstitialListener {
	void onInterstitialAdClicked();
	void onInterstitialAdClosed();
	void onInterstitialAvailability(boolean available);
	void onInterstitialInitFail(com.supersonic.mediationsdk.logger.SupersonicError error);
	void onInterstitialInitSuccess();
	void onInterstitialShowFail(com.supersonic.mediationsdk.logger.SupersonicError error);
	void onInterstitialShowSuccess();
}
