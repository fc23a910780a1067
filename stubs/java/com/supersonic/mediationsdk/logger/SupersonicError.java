// Stand-in for the Supersonic mediation SDK's com.supersonic.mediationsdk.logger.SupersonicError (not served by any reachable registry), a type the mono wrappers only pass on.
package com.supersonic.mediationsdk.logger;

public class SupersonicError {
}
