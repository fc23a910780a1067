/*
 * Parses ISO-8601 timestamps with a regular expression and builds the epoch milliseconds by hand.
 * It sets the date and time fields in a UTC Calendar, adds the fraction, then takes off the zone
 * offset. Subclasses call getTimestamp for their own timestamp fields.
 */
package com.client.sdk.android.internal.utils;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the data carried by server notifications; turns the server's ISO-8601 timestamps into
 * epoch milliseconds.
 */
public abstract class NotificationExchangeUpdate {

    /**
     * yyyy-MM-ddTHH:mm[:ss[.fraction]] with an optional zone: Z, +hh:mm or +hhmm. No zone means UTC.
     */
    private static final Pattern ISO_8601 = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    /**
     * @param timestamp e.g. "2015-03-12T10:15:30.1234567Z" or "2015-03-12T10:15:30+01:00"
     * @return the time in milliseconds since the epoch, null when the text is null or not such a
     *         timestamp
     */
    public static Long parseTimestamp(String timestamp) {
        if (timestamp == null) {
            return null;
        }
        // Surrounding whitespace is trimmed, and matches requires all the remaining text to fit
        // the pattern, so any trailing text gives null.
        Matcher m = ISO_8601.matcher(timestamp.trim());
        if (!m.matches()) {
            return null;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear drops the current time's milliseconds that getInstance filled in; without it each
        // result would carry a random sub-second part.
        calendar.clear();
        // Calendar months start at 0, so "03" becomes 2 for March.
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)),
                m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        long millis = calendar.getTimeInMillis();
        // Only the first three digits of the fraction count: ".1234567" is 123 ms.
        if (m.group(7) != null) {
            // Padding makes short fractions count in milliseconds: ".5" becomes "500", which is
            // 500 ms.
            String fraction = (m.group(7) + "00").substring(0, 3);
            millis += Integer.parseInt(fraction);
        }
        String zone = m.group(8);
        if (zone != null && !"Z".equals(zone)) {
            // Example: "+0530" gives the digits "0530", which is 5 * 60 + 30 = 330 minutes; "+01"
            // has no minutes and gives 60.
            String digits = zone.substring(1).replace(":", "");
            int offsetMinutes = Integer.parseInt(digits.substring(0, 2)) * 60
                    + (digits.length() > 2 ? Integer.parseInt(digits.substring(2)) : 0);
            // Local time minus its offset gives UTC: 10:00+01:00 is 09:00Z.
            millis -= (zone.charAt(0) == '-' ? -1 : 1) * offsetMinutes * 60000L;
        }
        return millis;
    }

    /**
     * @return the timestamp in milliseconds since the epoch, null when absent or unreadable
     */
    protected Long getTimestamp(String timestamp) {
        return parseTimestamp(timestamp);
    }
}
