// Stand-in for the Supersonic mediation SDK's com.supersonic.mediationsdk.model.Placement (not served by any reachable registry), a type the mono wrappers only pass on.
package com.supersonic.mediationsdk.model;

public class Placement {
}
