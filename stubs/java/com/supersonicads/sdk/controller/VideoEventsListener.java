// Stand-in for the Supersonic ads SDK's com.supersonicads.sdk.controller.VideoEventsListener (not served by any reachable registry), with the methods the mono wrapper implements.
package com.supersonicads.sdk.controller;

public interface VideoEventsListener {
	void onVideoEnded();
	void onVideoPaused();
	void onVideoResumed();
	void onVideoStarted();
	void onVideoStopped();
}
