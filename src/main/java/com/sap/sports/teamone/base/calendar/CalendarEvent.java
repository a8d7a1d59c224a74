/*
 * Represents one calendar entry parsed from JSON. The constructor copies the text fields and
 * rewrites matching references in the note into links for the given account. It then converts the
 * start and end into epoch milliseconds plus a zone id, preferring the date-only fields over the
 * date-time fields. Equality and hashing cover the parsed fields but not calendarId or
 * calendarIds, which are filled in afterwards, and sorting uses the start instant alone.
 */
package com.sap.sports.teamone.base.calendar;

import app.sync.SyncManagerBase;

import app.account.server.NavigationHolder;

import app.util.DateUtils2;

import app.util.JsonUtils;

import app.calendar.EventParser;

import com.sap.sports.mobile.android.persistence.BusinessObject;

import app.account.AccountRecord;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEvent implements BusinessObject, Comparable<CalendarEvent> {
  public static final String ENTITY_TYPE = "CalendarEvent";

  public static EventParser jsonParser = new EventParser();

  @SuppressWarnings("unused")
  private static final long serialVersionUID = -1;

  public long calendarId;
  /**
   * This list is created lazily by addCalendarId, so it stays null until the first id is added,
   * and duplicate ids are kept.
   */
  public List<Long> calendarIds;
  // parsed from JSON
  public String eventId;
  public String categoryId;
  public String appointmentType;
  public String subject;
  public String note;
  public String location;
  public boolean isAllDay;
  public boolean timeUndetermined;
  public String url;
  public String startDate;
  public String endDate;
  // time object in milliseconds without TimeZone Offset
  public long from;
  public long to;
  public String timeZone;
  public String endTimeZone;

  public CalendarEvent() {

  }

  public CalendarEvent(JSONObject json, AccountRecord accountRecord) throws JSONException {
    eventId = JsonUtils.optString(json, "eventId", null);
    categoryId = JsonUtils.optString(json, "categoryId", null);
    appointmentType = JsonUtils.optString(json, "appointmentType", null);
    subject = JsonUtils.optString(json, "subject", null);
    note = JsonUtils.optString(json, "note", null);
    location = JsonUtils.optString(json, "location", null);
    isAllDay = JsonUtils.optBoolean(json, "isAllDay");
    timeUndetermined = JsonUtils.optBoolean(json, "timeUndetermined");
    url = JsonUtils.optString(json, "url", null);

    // accountRecord is read only here, so it must be non-null whenever the note is. The pattern is
    // a regular expression and the replacement refers to group 1, so the pattern needs at least
    // one capturing group. Each match becomes an anchor whose target appends the captured text to
    // the account link and whose text is the account name.
    if (note != null) {
      // turn matching references in the note into in-app links
      String linkPattern = accountRecord.urlPattern;
      String linkUrl = "teamapp://" + accountRecord.accountId;
      String linkedNote = note.replaceAll(linkPattern, "<a href=\"" + linkUrl + "$1\">" + SyncManagerBase.accountName + "</a>");
      note = linkedNote;
    }

    String startDateTime = JsonUtils.optString(json, "startDateTime", null);
    String endDateTime = JsonUtils.optString(json, "endDateTime", null);

    startDate = JsonUtils.optString(json, "startDate", null);
    endDate = JsonUtils.optString(json, "endDate", null);

    ZoneId defaultZone = ZoneId.systemDefault();

    // A date-only start is read as midnight UTC and wins over startDateTime, but the zone recorded
    // is the device default, not UTC. Without either field, from stays 0 and timeZone stays null.
    if (startDate != null) {
      ZonedDateTime zdt = ZonedDateTime.parse(startDate + "T00:00:00.000Z", DateTimeFormatter.ISO_DATE_TIME);
      from = zdt.toInstant().toEpochMilli();
      timeZone = defaultZone.getId();
    } else if (startDateTime != null) {
      // ISO_DATE_TIME accepts either an offset or a region zone; text that cannot be parsed throws
      // DateTimeParseException, which is unchecked and escapes the constructor.
      ZonedDateTime zdt = ZonedDateTime.parse(startDateTime, DateTimeFormatter.ISO_DATE_TIME);
      from = zdt.toInstant().toEpochMilli();
      timeZone = zdt.getZone().getId();
    }

    if (endDate != null) {
      // Adding one day makes a date-only end exclusive: an event that ends on a given date ends at
      // the following midnight UTC, so a one-day event spans exactly 24 hours.
      ZonedDateTime zdt = ZonedDateTime.parse(endDate + "T00:00:00.000Z", DateTimeFormatter.ISO_DATE_TIME).plusDays(1);
      to = zdt.toInstant().toEpochMilli();
      endTimeZone = defaultZone.getId();
    } else if (endDateTime != null) {
      ZonedDateTime zdt = ZonedDateTime.parse(endDateTime, DateTimeFormatter.ISO_DATE_TIME);
      to = zdt.toInstant().toEpochMilli();
      endTimeZone = zdt.getZone().getId();
    }
  }

  public void addCalendarId(long id) {
    if (calendarIds == null) {
      calendarIds  = new LinkedList<>();
    }

    calendarIds.add(id);
  }

  @Override
  public String getObjectType() {
    return ENTITY_TYPE;
  }

  @Override
  public String getObjectId() {
    // The id is built from the category id and the event id, and a null part appears as the text
    // null.
    return categoryId + ":" + eventId;
  }

  @Override
  public String getPersistenceType() {
    return ENTITY_TYPE;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof CalendarEvent)) {
      return false;
    }
    CalendarEvent o = (CalendarEvent)obj;
    return
        Objects.equals(eventId, o.eventId) &&
        Objects.equals(categoryId, o.categoryId) &&
        Objects.equals(appointmentType, o.appointmentType) &&
        Objects.equals(subject, o.subject) &&
        Objects.equals(note, o.note) &&
        Objects.equals(location, o.location) &&
        Objects.equals(url, o.url) &&
        Objects.equals(timeZone, o.timeZone) &&
        Objects.equals(endTimeZone, o.endTimeZone) &&
        Objects.equals(startDate, o.startDate) &&
        Objects.equals(endDate, o.endDate) &&
        from == o.from &&
        to == o.to &&
        isAllDay == o.isAllDay &&
        timeUndetermined == o.timeUndetermined;
  }

  public String getService(AccountRecord account) {
    return NavigationHolder.instance.extractRelativePath(account, url);
  }

  @Override
  public int hashCode() {
    return Objects.hash(eventId, categoryId, appointmentType, subject, note, location, url, timeZone, endTimeZone, startDate, endDate, from, to, isAllDay, timeUndetermined);
  }

  @Override
  public String toString() {
    return categoryId + ":" + eventId + ":" + appointmentType + ":" + subject + ":" + note + ":" + location + ":" + DateUtils2.formatIso(from) + ":" + DateUtils2.formatIso(to) + ":" + isAllDay + ":" + timeUndetermined + ":" + url + ":" + startDate + ":" + endDate;
  }

  @Override
  public int compareTo(CalendarEvent event) {
    // Earliest start comes first, and events with the same start compare as 0.
    return Long.compare(from, event.from);
  }
}
