package app.calendar;

import app.network.HttpRequest;

/**
 * Request type whose getPriority always returns 0, whatever value the constructor receives.
 */
public final class CalendarSyncPriority extends HttpRequest {
    @Override
    public final int getPriority() {
        return 0;
    }

    public CalendarSyncPriority(int priority) {
        super(priority);
    }
}
