/*
 * Represents one server calendar together with the events parsed with it. The JSON constructor
 * reads the id, type and name, then parses each event through the event parser, passing its extra
 * arguments along. It keeps the set only if at least one event parsed. isValid tells callers
 * whether all parts are present, ordering is by type then name, and topLevelEquals compares the
 * same header fields as equals but leaves out the events.
 */
package com.sap.sports.teamone.base.calendar;

import app.util.JsonUtils;

import app.calendar.CalendarParser;

import com.sap.sports.mobile.android.persistence.BusinessObject;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Calendar implements BusinessObject, Comparable<Calendar> {
  public static final String ENTITY_TYPE = "Calendar";

  public static CalendarParser jsonParser = new CalendarParser();

  @SuppressWarnings("unused")
  private static final long serialVersionUID = -1;

  public String backendId;
  public String type;
  public String name;
  /**
   * calendarId is not part of equals, hashCode or the ordering.
   */
  public long calendarId;

  public Set<CalendarEvent> events;

  public Calendar() {

  }

  public Calendar(JSONObject json, Object... args) throws JSONException {
    backendId = JsonUtils.optString(json, "calendarId", null);
    type = JsonUtils.optString(json, "calendarType", null);
    String calendarName = JsonUtils.optString(json, "calendarName", null);
    // Hyphens in the name become spaces, so "a-b" is shown as "a b".
    name = calendarName != null ? calendarName.replace("-", " ") : null;

    JSONArray eventArray = JsonUtils.optJSONArray(json, "events");
    int eventCount = eventArray == null ? 0 : eventArray.length();
    Set<CalendarEvent> parsedEvents = null;
    if (eventCount != 0) {
      Set<CalendarEvent> eventSet = new HashSet<>();
      for (int i = 0; i < eventCount; i++) {
        // getJSONObject throws JSONException for an element that is not an object; null results
        // from the parser are skipped, and duplicates collapse through CalendarEvent.equals.
        CalendarEvent event = (CalendarEvent) CalendarEvent.jsonParser.parseObject(eventArray.getJSONObject(i), args);
        if (event != null) {
          eventSet.add(event);
        }
      }
      // events stay null when nothing could be parsed
      if (!eventSet.isEmpty()) {
        parsedEvents = eventSet;
      }
    }
    events = parsedEvents;
  }

  public boolean isValid() {
    // After JSON parsing, events is either null or non-empty, so a calendar with no parsed events
    // is never valid.
    return backendId != null && type != null && name != null && events != null && !events.isEmpty();
  }

  public boolean isPrimary() {
    return "PERSON".equals(type);
  }

  @Override
  public String getObjectType() {
    return ENTITY_TYPE;
  }

  @Override
  public String getObjectId() {
    return backendId;
  }

  @Override
  public String getPersistenceType() {
    return ENTITY_TYPE;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Calendar cal = (Calendar) o;
    return Objects.equals(backendId, cal.backendId) &&
        Objects.equals(type, cal.type) &&
        Objects.equals(name, cal.name) &&
        Objects.equals(events, cal.events);
  }

  public boolean topLevelEquals(Calendar o) {
    if (this == o) return true;
    if (o == null) return false;
    return Objects.equals(backendId, o.backendId) &&
        Objects.equals(type, o.type) &&
        Objects.equals(name, o.name);
  }

  @Override
  public int compareTo(Calendar other) {
    // A null type sorts first, so a null type against a set one gives -1; equal types fall through
    // to the same null-first comparison of names.
    int res = type == null ? other.type == null ? 0 : -1 : other.type == null ? 1 : type.compareTo(other.type);
    return res == 0 ? name == null ? other.name == null ? 0 : -1 : other.name == null ? 1 : name.compareTo(other.name) : res;
  }

  @Override
  public int hashCode() {
    return Objects.hash(backendId, type, name, events);
  }

  @Override
  public String toString() {
    return name;
  }
}
