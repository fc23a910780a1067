// Stand-in for the Supersonic mediation SDK's com.supersonic.mediationsdk.logger.LogListener (not served by any reachable registry), with the methods the mono wrapper implements.
package com.supersonic.mediationsdk.logger;

public interface LogListener {
	void onLog(SupersonicLogger.SupersonicTag tag, String message, int logLevel);
}
