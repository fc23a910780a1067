// Stand-in for the Tune cross-promotion SDK's com.tune.crosspromo.TuneAd (not served by any reachable registry), a type the mono wrappers only pass on.
package com.tune.crosspromo;

public class TuneAd {
}
