// Stand-in for the Supersonic ads SDK's com.supersonicads.sdk.listeners.OnGenericFunctionListener (not served by any reachable registry), with the methods the mono wrapper implements.
package com.supersonicads.sdk.listeners;

public interface OnGenericFunctionListener {
	void onGFFail(String description);
	void onGFSuccess();
}
