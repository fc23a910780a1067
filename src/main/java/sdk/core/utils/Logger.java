/*
 * Prints timestamped messages to standard output only at DEVELOPER or PRODUCTION_LOGS; the default
 * constructor starts at PRODUCTION, so nothing prints until setDebugLevel changes it.
 */
package sdk.core.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

	private DebugLevel debugLevel;

	public Logger() {
		debugLevel = DebugLevel.PRODUCTION;
	}

	public Logger(DebugLevel debugLevel) {
		this.debugLevel = debugLevel;
	}

	public void setDebugLevel(DebugLevel debugLevel) {
		this.debugLevel = debugLevel;
	}

	public void info(Object msg) {

		if (debugLevel == DebugLevel.DEVELOPER || debugLevel == DebugLevel.PRODUCTION_LOGS) {

			// A null message prints as the text null instead of failing.
			if (msg == null) {
				msg = "null";
			}

			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
			System.out.println("[" + dateFormat.format(new Date()) + "][SDK]" + msg.toString());

		}
	}

}
