/*
 * Keeps a process-wide stack of started activities, moving each started activity to the top and
 * removing each stopped one, and exposes the topmost through currentActivity. Starting and
 * stopping a StartActivity updates its account's state in SessionRegistry, and when the last
 * activity stops every registered session is paused. The memory callbacks map system trim levels
 * to an eviction level and pass it to the shared monitor's evictCaches.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sap.sports.teamone.v2.application.StartActivity;

import support.Setting;

import app.util.Logger;
import app.sync.SyncManagerBase;
import session.SessionRegistry;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Tracks state changes of all activities in the application and uses these to provide application
 * monitor functions. Furthermore tracks memory pressure messages to clear caches.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2
{
	/**
	 * Keeps track of the currently active activities, last is topmost.
	 */
	public static final LinkedList<Activity> activityStack = new LinkedList<Activity>();

	/**
	 * @return the currently active activity if any
	 */
	public static synchronized Activity currentActivity()
	{
		// Returns null when no activity is started; it takes the class lock, the same one the
		// start and stop callbacks use around the stack.
		return activityStack.peekLast();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
		Logger.info(ActivityTracker.class, "Created activity: " + activity.getClass().getSimpleName());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityDestroyed(Activity activity)
	{
		Logger.info(ActivityTracker.class, "Destroyed activity: " + activity.getClass().getSimpleName());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityPaused(Activity activity)
	{
		Logger.info(ActivityTracker.class, "Paused activity: " + activity.getClass().getSimpleName());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityResumed(Activity activity)
	{
		Logger.info(ActivityTracker.class, "Resumed activity: " + activity.getClass().getSimpleName());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
		// do nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityStarted(Activity activity)
	{
		Logger.info(ActivityTracker.class, "Started activity: " + activity.getClass().getSimpleName());

		synchronized (ActivityTracker.class)
		{
			// Removing before adding keeps each activity in the stack at most once and moves a
			// restarted one to the top, so currentActivity sees it.
			activityStack.remove(activity);
			activityStack.add(activity);
		}

		if (activity instanceof StartActivity)
		{
			SessionRegistry.setState(((StartActivity) activity).account, 3);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityStopped(Activity activity)
	{
		Logger.info(ActivityTracker.class, "Stopped activity: " + activity.getClass().getSimpleName());
		LinkedList<Activity> chks;
		synchronized (ActivityTracker.class)
		{
			chks = activityStack;
			chks.remove(activity);
		}

		// Empty after the removal means no started activity remains; then every session is paused
		// and the StartActivity state update below is skipped.
		if (chks.isEmpty())
		{
			// if no activities exists anymore pause all sessions
			HashMap sessions = SessionRegistry.sessions;
			// The loop holds the map's monitor, so code that synchronizes on the same map cannot
			// change it during iteration.
			synchronized (sessions)
			{
				for (SessionRegistry session : (Collection<SessionRegistry>) sessions.values())
				{
					session.pause();
				}
			}
		}
		else
		{
			// set the session for this activity to background
			if (activity instanceof StartActivity)
			{
				SessionRegistry.setState(((StartActivity) activity).account, 2);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Logger.info(ActivityTracker.class, "Configuration change");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLowMemory()
	{
		Logger.info(ActivityTracker.class, "Low memory");

		Setting eulaSetting = AppBootstrap.eulaPref;
		// Level 3 clears the short, medium and large caches but keeps the small one.
		SyncManagerBase.monitor.evictCaches(3);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onTrimMemory(int level)
	{
		Logger.info(ActivityTracker.class, "Trim memory: trim level " + level);

		// Levels not listed keep 0, which makes evictCaches clear nothing. Example:
		// TRIM_MEMORY_RUNNING_LOW maps to 2, clearing the short and medium caches; no level here
		// reaches 4, so the small cache is kept.
		int processLevel = 0;
		switch (level) {
		case TRIM_MEMORY_RUNNING_MODERATE:
		case TRIM_MEMORY_UI_HIDDEN:
		case TRIM_MEMORY_BACKGROUND:
			processLevel = 1;
			break;
		case TRIM_MEMORY_RUNNING_LOW:
		case TRIM_MEMORY_MODERATE:
			processLevel = 2;
			break;
		case TRIM_MEMORY_RUNNING_CRITICAL:
		case TRIM_MEMORY_COMPLETE:
			processLevel = 3;
			break;
		}

		Setting eulaSetting = AppBootstrap.eulaPref;
		SyncManagerBase.monitor.evictCaches(processLevel);
	}
}
