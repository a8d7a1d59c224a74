/*
 * Every logging call compares the shared static level with the message's Android priority, and
 * only then writes to android.util.Log under a tag taken from the caller's class; fatal skips this
 * check. The short names (i, e, f, log, exception and the others) only forward to the main
 * methods. A few helpers format secrets, dates and EXIF orientation for log lines.
 */
package app.util;

import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: static helpers over android.util.Log, filtered by {@link #level}, which takes
 * Android's priorities (2 verbose ... 7 assert) and indexes {@link #levelNames}.
 */
public class Logger {
	/**
	 * Indices 2 to 7 match Log.VERBOSE to Log.ASSERT, so levelNames[level] names the current
	 * level; indices 0 and 1 have no priority of their own.
	 */
	public static final String[] levelNames = {"ALL", "ALL", "VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "ASSERT"};
	/**
	 * At the default INFO, verbose and debug messages are dropped, and setting 3 lets debug
	 * through. The field is static and shared by all callers.
	 */
	public static int level = Log.INFO;

	public static String tag(Class<?> cls) {
		// A null class gets a fixed default tag instead of a class name.
		return cls == null ? "TeamOne" : cls.getSimpleName();
	}

	public static String tagFor(Class<?> cls) {
		return tag(cls);
	}

	public static boolean isDebug() {
		// True for level 3 or below; the three methods below return the same value.
		return level <= Log.DEBUG;
	}

	public static boolean isDebugEnabled() {
		return isDebug();
	}

	public static boolean isEnabled() {
		return isDebug();
	}

	public static boolean isLoggable() {
		return isDebug();
	}

	public static void verbose(Class<?> cls, String message) {
		if (level <= Log.VERBOSE)
			Log.v(tag(cls), message);
	}

	public static void debug(Class<?> cls, String message) {
		if (level <= Log.DEBUG)
			Log.d(tag(cls), message);
	}

	public static void info(Class<?> cls, String message) {
		if (level <= Log.INFO)
			Log.i(tag(cls), message);
	}

	public static void i(Class<?> cls, String message) {
		info(cls, message);
	}

	public static void log(Class<?> cls, String message) {
		info(cls, message);
	}

	public static void warn(Class<?> cls, String message) {
		if (level <= Log.WARN)
			Log.w(tag(cls), message);
	}

	public static void warn(Class<?> cls, String message, Throwable cause) {
		if (level <= Log.WARN)
			Log.w(tag(cls), message, cause);
	}

	public static void error(Class<?> cls, String message) {
		if (level <= Log.ERROR)
			Log.e(tag(cls), message);
	}

	public static void error(Class<?> cls, String message, Throwable cause) {
		if (level <= Log.ERROR)
			Log.e(tag(cls), message, cause);
	}

	public static void e(Class<?> cls, String message) {
		error(cls, message);
	}

	public static void e(Class<?> cls, String message, Throwable cause) {
		error(cls, message, cause);
	}

	public static void errorWithCause(Class<?> cls, String message, Throwable cause) {
		error(cls, message, cause);
	}

	public static void exception(Class<?> cls, String message, Throwable cause) {
		error(cls, message, cause);
	}

	public static void logException(Class<?> cls, String message, Throwable cause) {
		error(cls, message, cause);
	}

	/** Failures the app cannot go on from; always logged. */
	public static void fatal(Class<?> cls, String message, Throwable cause) {
		Log.wtf(tag(cls), message, cause);
	}

	public static void f(Class<?> cls, String message, Throwable cause) {
		fatal(cls, message, cause);
	}

	/** A secret (token, cookie) for the log: whether it is set and how long it is, never its value. */
	public static String redact(String secret) {
		// Example: a 12-char token is logged as <12 chars>.
		return secret == null ? "null" : "<" + secret.length() + " chars>";
	}

	public static String formatDate(long epochMillis) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. A time
		// of 0 or below prints "-".
		return epochMillis <= 0 ? "-" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US).format(new Date(epochMillis));
	}

	public static String formatTime(long epochMillis) {
		return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(epochMillis));
	}

	/** EXIF orientation of an image stream, ExifInterface.ORIENTATION_NORMAL where it has none. */
	public static int readExifOrientation(InputStream in) throws IOException {
		// The stream is read by ExifInterface, and a read failure throws IOException.
		return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	}
}
