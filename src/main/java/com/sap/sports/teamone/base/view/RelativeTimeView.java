/*
 * Shows a reference time as text relative to now and keeps that text current from the main thread.
 * setReferenceTime computes six millisecond boundaries (the time itself, one minute and one hour
 * after it, and local midnights one, two and five days after its date), then run picks a label
 * from where the current time falls and posts itself for the next boundary. Detaching or hiding
 * the view cancels the pending update, and attaching or showing it reposts one when a time is set.
 * Every text goes through setPrefixedText, which prepends the optional prefix.
 */
package com.sap.sports.teamone.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sap.sports.teamone.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@SuppressLint("AppCompatCustomView")
public class RelativeTimeView extends TextView implements Runnable {

    /**
     * Style strings are date then time, "S" short, "L" long and "-" omitted: short time only,
     * short date only, long date with short time, and the full weekday name, all locale-dependent.
     */
    public static final DateTimeFormatter TIME_SHORT_FORMAT = DateTimeFormat.forStyle("-S");
    public static final DateTimeFormatter DATE_SHORT_FORMAT = DateTimeFormat.forStyle("S-");
    public static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormat.forStyle("LS");
    public static final DateTimeFormatter WEEKDAY_FORMAT = DateTimeFormat.forPattern("EEEE");

    /**
     * The zone is read once when the class loads; all local-day boundaries and displayed times use
     * it.
     */
    public static final DateTimeZone DEFAULT_ZONE = DateTimeZone.getDefault();

    public final Context context;

    /**
     * Created lazily by getUpdateHandler, which every caller uses instead of reading this field.
     */
    public Handler handler;

    public boolean longStyle = true;
    public String prefix = null;
    public DateTime referenceTime = null;
    /**
     * Indexes: 0 the reference time, 1 plus one minute, 2 plus one hour, 3 to 5 the starts of the
     * local days 1, 2 and 5 days after the reference date; valid only after a non-null
     * setReferenceTime.
     */
    public final long[] thresholds = new long[1 + 5];

    public RelativeTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * The style and prefix setters do not refresh the text; the change shows on the next run.
     */
    public void setLongStyle(boolean longStyle) {
        this.longStyle = longStyle;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setReferenceTime(DateTime referenceTime) {
        // Cancelling first keeps an update scheduled for the old time from overwriting text for
        // the new one.
        getUpdateHandler().removeCallbacks(this); // cancel pending updates
        {
            this.referenceTime = referenceTime;
            // A null time shows the no-time text and schedules no updates.
            if (this.referenceTime == null) {
                setPrefixedText(context.getString(R.string.TXT_NO_TIME));
                return;
            } else {
                thresholds[0] = this.referenceTime.getMillis();
                thresholds[1] = thresholds[0] + DateTimeConstants.MILLIS_PER_MINUTE;
                thresholds[2] = thresholds[0] + DateTimeConstants.MILLIS_PER_HOUR;
                LocalDate refDate = this.referenceTime.withZone(DEFAULT_ZONE).toLocalDate();
                // For a reference at 22:30 on day D, thresholds[3] is midnight starting D+1, so at
                // 23:50 the label says today and at 00:10 yesterday.
                thresholds[3] = refDate.plusDays(1).toDateTimeAtStartOfDay().getMillis();
                thresholds[4] = refDate.plusDays(2).toDateTimeAtStartOfDay().getMillis();
                thresholds[5] = refDate.plusDays(5).toDateTimeAtStartOfDay().getMillis();
                // Runs at once so the text is correct immediately, and this also schedules the
                // next update.
                run(); // do first pass synchronously
            }
        }
    }

    private void setTextFor(long timeInMillis) {
        String text;

        // Any time less than a minute after the reference, including a reference in the future,
        // gets TXT_NOWHERE.
        if (timeInMillis < thresholds[1]) {
            text = context.getString(R.string.TXT_NOWHERE);
        } else if (timeInMillis < thresholds[2]) {
            // Minutes are floored: 150 seconds after the reference gives 2.
            int minsInText = (int) ((timeInMillis - thresholds[0]) / DateTimeConstants.MILLIS_PER_MINUTE);
            text = context.getResources().getQuantityString(R.plurals.TXT_MINS_AGO, minsInText, minsInText);
        } else {
            // Past one hour, the long style prefixes the time with a day label, while the short
            // style shows only the time today, then yesterday, the weekday, or a short date.
            if (longStyle) {
                LocalDateTime localTime = new LocalDateTime(referenceTime, DEFAULT_ZONE);
                if (timeInMillis < thresholds[3]) {
                    text = context.getString(R.string.TXT_TODAY) + ", " + localTime.toString(TIME_SHORT_FORMAT);
                } else if (timeInMillis < thresholds[4]) {
                    text = context.getString(R.string.TXT_YESTERDAY) + ", " + localTime.toString(TIME_SHORT_FORMAT);
                } else if (timeInMillis < thresholds[5]) {
                    text = localTime.toString(WEEKDAY_FORMAT) + ", " + localTime.toString(TIME_SHORT_FORMAT);
                } else {
                    text = localTime.toString(DATE_TIME_FORMAT);
                }
            } else {
                LocalDateTime localTime = new LocalDateTime(referenceTime, DEFAULT_ZONE);
                if (timeInMillis < thresholds[3]) {
                    text = localTime.toString(TIME_SHORT_FORMAT);
                } else if (timeInMillis < thresholds[4]) {
                    text = context.getString(R.string.TXT_YESTERDAY);
                } else if (timeInMillis < thresholds[5]) {
                    text = localTime.toString(WEEKDAY_FORMAT);
                } else {
                    text = localTime.toString(DATE_SHORT_FORMAT);
                }
            }
        }
        setPrefixedText(text);
    }

    private void setPrefixedText(String text) {
        if (prefix != null) {
            text = prefix + text;
        }
        super.setText(text);
    }

    /* Handler */
    public final Handler getUpdateHandler() {
        // Bound to the main looper so posted updates touch the view on the UI thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /* View */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reattaching restarts updates only when there is a time to show; posting defers the first
        // pass to the handler.
        if (referenceTime != null) {
            getUpdateHandler().post(this);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        getUpdateHandler().removeCallbacks(this);

        super.onDetachedFromWindow();
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Hiding cancels pending updates; becoming visible again reposts one so stale text is
        // refreshed.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            getUpdateHandler().removeCallbacks(this);
        } else {
            if (referenceTime != null) {
                getUpdateHandler().post(this);
            }
        }
    }

    /* Runnable */
    @Override
    public final void run() {
        long timeInMillis = System.currentTimeMillis();
        setTextFor(timeInMillis);

        long updateTimeInMillis = 0;
        // Scans boundaries 1 to 4 for the first one still ahead; once now is past thresholds[4],
        // updateTimeInMillis stays 0 and nothing more is posted.
        for (int i = 1; i < 5; ++i) {
            if (timeInMillis >= thresholds[i]) {
                continue;
            }
            if (i == 2) {
                // Within the first hour the label changes every minute: 150 seconds after the
                // reference, minsOffset is 2 and the update lands at reference plus 180 seconds,
                // 30 seconds from now.
                long minsOffset = (timeInMillis - thresholds[0]) / DateTimeConstants.MILLIS_PER_MINUTE;
                updateTimeInMillis = thresholds[1] + minsOffset * DateTimeConstants.MILLIS_PER_MINUTE;
            } else {
                updateTimeInMillis = thresholds[i];
            }
            break;
        }

        // Posts only when the computed moment lies ahead, so a zero result schedules nothing.
        if (updateTimeInMillis > timeInMillis) {
            getUpdateHandler().postDelayed(this, updateTimeInMillis - timeInMillis);
        }
    }
}
