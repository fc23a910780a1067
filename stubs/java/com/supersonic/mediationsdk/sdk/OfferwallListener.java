// Stand-in for the Supersonic mediation SDK's com.supersonic.mediationsdk.sdk.OfferwallListener (not served by any reachable registry), with the methods the mono wrapper implements.
package com.supersonic.mediationsdk.sdk;

public interface OfferwallListener {
	void onGetOfferwallCreditsFail(com.supersonic.mediationsdk.logger.SupersonicError error);
	boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);
	void onOfferwallClosed();
	void onOfferwallInitFail(com.supersonic.mediationsdk.logger.SupersonicError error);
	void onOfferwallInitSuccess();
	void onOfferwallOpened();
	void onOfferwallShowFail(com.supersonic.mediationsdk.logger.SupersonicError error);
}
