/*
 * Maps a phone country-calling prefix, written with or without a leading "+", to a reward-type
 * label string. The debug overload returns a fixed test label for the DEVELOPER level and
 * otherwise delegates to the single-argument form. The application-name overload first matches
 * name substrings for prefixes 44 and 61, then falls back to the country table. Unmatched prefixes
 * in both table methods return the same label as prefix 254.
 */
package sdk.core.services.wall;

import sdk.core.utils.DebugLevel;

public class RewardTypes {
	
	/**
	 * A null debug level is treated like any non-developer level and goes to the prefix lookup.
	 */
	public static String getRewardType(String phoneExt, DebugLevel debugLevel) {

		// test AirRewardz-Test else get rewardtype from country code

		if (debugLevel != null && debugLevel.equals(DebugLevel.DEVELOPER)) {
			return "AirRewardz-Test";
		} else {
			return getRewardType(phoneExt);
		}
	}

	/**
	 * The prefix must be non-null, since equals is called on it; matching is exact, so "91" and
	 * "+91" agree but " 91" falls through to the default.
	 */
	public static String getRewardType(String phoneExt) {
		if (phoneExt.equals("27") || phoneExt.equals("+27")) {
			return "AirRewardz-SouthAfrica";
		} else if (phoneExt.equals("91") || phoneExt.equals("+91")) {
			return "AirRewardz-India";

		} else if (phoneExt.equals("254") || phoneExt.equals("+254")) {
			return "AirRewardz-Kenya";
		} else if (phoneExt.equals("61") || phoneExt.equals("+61")) {
			return "BPMRewardz-Australia";
		} else if (phoneExt.equals("44") || phoneExt.equals("+44")) {
			return "Trippa-GB";
		}

		// Default for any unlisted prefix, for example "1", and identical to the 254 result.
		return "AirRewardz-Kenya";

	}

	/**
	 * The application name is lower-cased and substring-matched, so it must be non-null; prefix 44
	 * with a name matching neither token skips the table, which has no 44 entry, and gets the
	 * default.
	 */
	public static String getRewardType(String phoneExt, String applicationName) {
		if ((phoneExt.equals("44") || phoneExt.equals("+44"))
				&& applicationName.toLowerCase().contains("goahead")) {
			return "Trippa-GB";
		} else if ((phoneExt.equals("44") || phoneExt.equals("+44"))
				&& applicationName.toLowerCase().contains("cinetreats")) {
			return "Cinetreats-GB";
		} else if ((phoneExt.equals("61") || phoneExt.equals("+61"))
				&& applicationName.toLowerCase().contains("cinetreats")) {
			return "Cinetreats-AU";
		} else if (phoneExt.equals("27") || phoneExt.equals("+27")) {
			return "AirRewardz-SouthAfrica";
		} else if (phoneExt.equals("91") || phoneExt.equals("+91")) {
			return "AirRewardz-India";

		} else if (phoneExt.equals("254") || phoneExt.equals("+254")) {
			return "AirRewardz-Kenya";
		} else if (phoneExt.equals("61") || phoneExt.equals("+61")) {
			return "BPMRewardz-Australia";
		}

		// Same default as the single-argument form, here also reached by prefix 44 when neither
		// name token matches.
		return "AirRewardz-Kenya";

	}

}
