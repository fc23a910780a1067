// Stand-in for the Supersonic mediation SDK's com.supersonic.mediationsdk.logger.SupersonicLogger (not served by any reachable registry), holding
// the tag type the log listener is passed.
package com.supersonic.mediationsdk.logger;

public class SupersonicLogger {

	public enum SupersonicTag {
	}
}
