/*
 * Points Joda's zone data reader at the resource path org/joda/time/tz/data, which is looked up
 * through this class's class loader when the provider is built.
 */
package app.util2;

import java.io.IOException;

import org.joda.time.tz.ZoneInfoProvider;

/**
 * Joda time zone provider that reads the zone data compiled into the Joda library, found through
 * the class loader of the app.
 */
public class TimeZoneProvider extends ZoneInfoProvider {

	/**
	 * @throws IOException if the zone data cannot be read
	 */
	public TimeZoneProvider() throws IOException {
		super("org/joda/time/tz/data", TimeZoneProvider.class.getClassLoader());
	}
}
