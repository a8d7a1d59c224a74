/*
 * Shared, insertion-ordered cache map plus the system time zone, read once at first use.
 */
package app.eventlist.data

import java.time.ZoneId

object EventListCache {
	val cache = LinkedHashMap<Any, Any>()
	val systemZone: ZoneId = ZoneId.systemDefault()
}
