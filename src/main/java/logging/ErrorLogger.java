/*
 * Static helper that completes a caller's message with the exception text and logs both under the
 * reporter.
 */
package logging;

import app.util.Logger;

/**
 * Logs a failed task: the message prefix in the builder, completed with the exception's message,
 * under the class that reports it.
 */
public final class ErrorLogger {

	private ErrorLogger() {
	}

	public static void logError(Throwable error, StringBuilder message, Class<?> reporter) {
		// The builder is changed in place, so a caller that reuses it keeps the appended text.
		message.append(error.getMessage());
		Logger.error(reporter, message.toString(), error);
	}
}
