// Stand-in for the Supersonic ads SDK's com.supersonicads.sdk.listeners.OnOfferWallListener (not served by any reachable registry), with the methods the mono wrapper implements.
package com.supersonicads.sdk.listeners;

public interface OnOfferWallListener {
	void onGetOWCreditsFailed(String description);
	void onOWAdClosed();
	boolean onOWAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);
	void onOWGeneric(String arg1, String arg2);
	void onOWShowFail(String description);
	void onOWShowSuccess();
}
