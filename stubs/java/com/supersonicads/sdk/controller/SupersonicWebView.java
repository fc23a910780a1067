// Stand-in for the Supersonic ads SDK's com.supersonicads.sdk.controller.SupersonicWebView (not served by any reachable registry), only as the
// holder of the listener interface a mono wrapper implements.
package com.supersonicads.sdk.controller;

public class SupersonicWebView {

	public interface OnWebViewControllerChangeListener {
		void onHide();

		void onSetOrientationCalled(String orientation, int rotation);
	}
}
