/*
 * Date helpers that format epoch milliseconds as locale dates and as ISO strings with a numeric
 * offset, and parse ISO strings that end in a literal Z as UTC. The shared SimpleDateFormat
 * instances are locked while in use because that class keeps mutable parse state.
 */
package app.util;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.sync.SyncManagerBase;

public abstract class DateUtils2 {
	private static final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);

	/**
	 * yyyy-MM-dd'T'HH:mm:ss.SSSZ
	 */
	public static final SimpleDateFormat isoFormatWithOffset = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

	/**
	 * yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
	 */
	public static final SimpleDateFormat isoFormatUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

	static {
		// The pattern treats the Z as a literal character, so this UTC zone is what makes parsed
		// times come out as UTC.
		isoFormatUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private static final SimpleDateFormat dateStringFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

	public static final int fullDateFlags = DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME;
	public static final int dateOnlyFlags = DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;

	public static String formatDateTime(long time) {
		// 0 is treated as no date and gives null. Only the date part is shown, as dateOnlyFlags
		// leaves out the time.
		if (time != 0)
			return DateUtils.formatDateTime(SyncManagerBase.appContext, time, dateOnlyFlags);
		
		return null;
	}

	public static long parseIso(String date) {
		if (date != null) {
			try {
				synchronized (isoFormatUtc) {
					// Unparsable or null input gives 0, the same value formatDateTime treats as no
					// date.
					return isoFormatUtc.parse(date).getTime();
				}
			} catch (Exception e) {
				// ignore
			}
		}

		return 0;
	}

	/**
	 * Ex. 2013-05-12T10:30:28.003-0700
	 * 
	 * @param time
	 * @return date string for the time parameter
	 */
	public static String formatIso(long time) {
		synchronized (isoFormatWithOffset) {
			// Uses the default time zone, writing its offset as +hhmm or -hhmm.
			return isoFormatWithOffset.format(new Date(time));
		}
	}
}
