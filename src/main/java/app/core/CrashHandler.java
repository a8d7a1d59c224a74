/*
 * Logs any uncaught exception with its thread, writes a crash log through the shared monitor, then
 * ends the process with status 1.
 */
package app.core;

import app.util.Logger;
import app.sync.SyncManagerBase;

//Class to handle for crash
/**
 * Handles uncaught exceptions.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		Logger.errorWithCause(AppBootstrap.class, "Halting app because of uncaught exception in thread " + thread, ex);

		SyncManagerBase.monitor.createLogFile("crash.txt", null);
		System.exit(1);
	}
}
