// Stand-in for the Tune cross-promotion SDK's com.tune.crosspromo.TuneAdListener (not served by any reachable registry), with the methods the mono wrapper implements.
package com.tune.crosspromo;

public interface TuneAdListener {
	void onAdClick(TuneAd ad);
	void onAdLoad(TuneAd ad);
	void onAdLoadFailed(TuneAd ad, String error);
	void onAdShown(TuneAd ad);
}
