// Stand-in for the Supersonic mediation SDK's com.supersonic.mediationsdk.sdk.RewardedVideoListener (not served by any reachable registry), with the methods the mono wrapper implements.
package com.supersonic.mediationsdk.sdk;

public interface RewardedVideoListener {
	void onRewardedVideoAdClosed();
	void onRewardedVideoAdOpened();
	void onRewardedVideoAdRewarded(com.supersonic.mediationsdk.model.Placement placement);
	void onRewardedVideoInitFail(com.supersonic.mediationsdk.logger.SupersonicError error);
	void onRewardedVideoInitSuccess();
	void onRewardedVideoShowFail(com.supersonic.mediationsdk.logger.SupersonicError error);
	void onVideoAvailabilityChanged(boolean available);
	void onVideoEnd();
	void onVideoStart();
}
