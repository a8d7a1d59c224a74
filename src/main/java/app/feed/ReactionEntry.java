/*
 * Immutable value holding a Person together with a start and an end DateTime.
 */
package app.feed;

import com.sap.sports.teamone.v2.person.Person;

import org.joda.time.DateTime;

public final class ReactionEntry {
	public final Person person;
	public final DateTime startTime, endTime;
	public ReactionEntry(Person person, DateTime startTime, DateTime endTime) {
		this.person = person;
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
