/*
 * Sync task that fetches the user's calendar list, including events, for a window around the
 * current time and returns parsed Calendar objects to the PersistenceSyncTask base.
 * fetchBackendList builds the request URL, runs a GET with retry through the shared PRIORITY
 * request object, reads the response text and hands the JSON array to Calendar.jsonParser.
 */
package app.calendar;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.teamone.base.calendar.Calendar;

import app.sync2.PersistenceSyncTask;
import app.task.TaskListener;

import app.account.server.Account2;
import app.account.server.HttpResponse;
import app.account.server.NavigationHolder;

import java.io.UnsupportedEncodingException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class CalendarListFetcher extends PersistenceSyncTask {
    /**
     * Shared by all instances; it carries priority 1 and its getTimeoutMs returns 0.
     */
    public static final CalendarSyncPriority PRIORITY = new CalendarSyncPriority(1);

    @Override
    public final List fetchBackendList() throws ProcessingException, UnsupportedEncodingException, JSONException {
        // The window covers 183 days back and 214 days ahead of now.
        int pastDays = 183;
        int futureDays = 214;

        // Truncation to the start of the day happens in the device zone before converting to UTC,
        // so local midnight at UTC+2 becomes 22:00 of the previous day in UTC.
        ZonedDateTime timeMin = ZonedDateTime.now().minus(pastDays, ChronoUnit.DAYS).truncatedTo(ChronoUnit.DAYS).withZoneSameInstant(ZoneOffset.UTC);
        ZonedDateTime timeMax = ZonedDateTime.now().plus(futureDays, ChronoUnit.DAYS).truncatedTo(ChronoUnit.DAYS).withZoneSameInstant(ZoneOffset.UTC);

        // With ZoneOffset.UTC, ISO_DATE_TIME ends the value in Z without a bracketed zone id, so
        // no plus sign lands unencoded in the query string.
        String syncUrl = "/sap/sports/webdav/api/calendar/v1/users/me/calendarList?withEvents=true&timeMin="
                + timeMin.format(DateTimeFormatter.ISO_DATE_TIME) + "&timeMax="
                + timeMax.format(DateTimeFormatter.ISO_DATE_TIME);

        Object[] parserParams = new Object[] { session };
        Object[] networkParams = { "GET", syncUrl, "application/json" };

        // The array holds the method, path and content type; a ProcessingException from the
        // request propagates to the caller.
        HttpResponse response = (HttpResponse) PRIORITY.executeWithRetry(session, networkParams);
        String json = NavigationHolder.readText(response);

        JSONArray jsonBackendList = new JSONArray(json);
        // Passes the session as parser parameters; elements the parser rejects are left out.
        return Calendar.jsonParser.parseArray(jsonBackendList, parserParams);
    }

    public CalendarListFetcher(Account2 session, String persistId, TaskListener listener) {
        super(session, persistId, listener);
    }
}
