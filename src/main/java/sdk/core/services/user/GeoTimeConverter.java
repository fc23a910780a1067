package sdk.core.services.user;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * GeoTimeConverter
 * 
 * This class support timestap convertion to another geo/time zone
 * 
 */
public class GeoTimeConverter {

	/**
	 * getTimeInGeo
	 * 
	 * Get timestamp and update it to a given geographic location
	 * 
	 * @param timestamp
	 *          to convert
	 * @param geo
	 *          - given geographic location
	 * @return updated timestamp
	 */
	public static String getTimeInGeo(String timestamp, String geo) {
		// If parsing fails or geo is not one of the listed codes, the input string is returned
		// unchanged.
		String result = timestamp;
		try {
			// The output uses this same pattern, so the result can be passed back in.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa");
			Date parsedDate = dateFormat.parse(timestamp);
			Timestamp timestampParsed = new java.sql.Timestamp(parsedDate.getTime());
			// A null geo throws here, is caught below, and the original timestamp is returned. The
			// offsets are fixed with no daylight saving; for example, IN adds 5 hours 30 minutes, so
			// 19,800,000 ms.
			if (geo.equals("IN")) {
				Timestamp timestampIN = new Timestamp(timestampParsed.getTime() + (5 * 60 + 30) * 60 * 1000);
				result = dateFormat.format(timestampIN);
			} else if (geo.equals("ZA")) {
				Timestamp timestampZA = new Timestamp(timestampParsed.getTime() + 2 * 60 * 60 * 1000);
				result = dateFormat.format(timestampZA);
			}else if (geo.equals("KE")) {
				Timestamp timestampZA = new Timestamp(timestampParsed.getTime() + 3 * 60 * 60 * 1000);
				result = dateFormat.format(timestampZA);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
