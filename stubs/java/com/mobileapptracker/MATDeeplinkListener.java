// Stand-in for the MobileAppTracker SDK's com.mobileapptracker.MATDeeplinkListener (not served by any reachable registry), with the methods the mono wrapper implements.
package com.mobileapptracker;

public interface MATDeeplinkListener {
	void didFailDeeplink(String message);
	void didReceiveDeeplink(String deeplink);
}
