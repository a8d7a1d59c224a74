package app.calendar;

import app.network.HttpRequest;

/**
 * Request type whose getTimeoutMs always returns 0 (no read timeout), whatever value the constructor receives.
 */
public final class CalendarSyncPriority extends HttpRequest {
    @Override
    public final int getTimeoutMs() {
        return 0;
    }

    public CalendarSyncPriority(int priority) {
        super(priority);
    }
}
