/*
 * Parses ISO 8601 date-time strings into Joda DateTime values with one shared UTC formatter. Null
 * or unparseable input gives null instead of an exception.
 */
package app.util2;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public abstract class DateParser {

	public static final DateTimeFormatter isoFormatter;

	static {
		DateTimeFormat.forPattern("yyyy:MM:dd HH:mm:ss");
		// withZoneUTC makes parsed results carry the UTC zone even when the string states its own
		// offset.
		isoFormatter = ISODateTimeFormat.dateTime().withZoneUTC();
	}

	public static DateTime parseDateTime(String dateString) {
		if (dateString == null) {
			return null;
		}
		
		DateTime dateTime = null;
		try {
			dateTime = isoFormatter.parseDateTime(dateString);
		} catch (Exception e) {
		}
		return dateTime;
	}

}
