// Stand-in for the Supersonic ads SDK's com.supersonicads.sdk.data.AdUnitsReady (not served by any reachable registry), a type the mono wrappers only pass on.
package com.supersonicads.sdk.data;

public class AdUnitsReady {
}
