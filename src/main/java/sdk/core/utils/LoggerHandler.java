/*
 * Creates one shared Logger lazily; getInstance is synchronized, so the null check and the
 * creation run as one step and concurrent first calls still get a single Logger.
 */
package sdk.core.utils;

/**
 * Holds the one Logger the client and its services share, so a debug level set through the
 * client applies to all of them.
 */
public class LoggerHandler {

	private static Logger instance;

	private LoggerHandler() {
	}

	/**
	 * Returns the shared logger, creating it (at the default PRODUCTION level) on first use.
	 * 
	 * @return Logger
	 */
	public static synchronized Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

}
