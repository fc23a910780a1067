package sdk.core.utils;

/**
 * DEVELOPER: all logs.
 * PRODUCTION_LOGS: logs enabled.
 * PRODUCTION: no logs.
 */
public enum DebugLevel {
		
	/**
	 * Logger.info prints only for DEVELOPER or PRODUCTION_LOGS, so PRODUCTION silences every
	 * message.
	 */
	PRODUCTION, DEVELOPER, PRODUCTION_LOGS;

}
