/*
 * Bound service that exposes one sync adapter shared by every instance in the process. onCreate
 * builds the adapter lazily under a lock, initializing the bootstrap before publishing it, and
 * onBind returns the shared adapter's binder.
 */
package com.sap.sports.teamone.base.calendar;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.core.AppBootstrap;

import app.calendar.CalendarSyncAdapter;

public class CalendarSyncService extends Service {
  public static final Object syncLock = new Object();
  public static CalendarSyncAdapter syncAdapter = null;

  @Override
  public final void onCreate() {
    super.onCreate();
    // The lock keeps two concurrent creations from building separate adapters.
    synchronized (syncLock) {
      if (syncAdapter == null) {
        Context context = getApplicationContext();
        CalendarSyncAdapter adapter = new CalendarSyncAdapter(context, true);
        AppBootstrap.initialize(context);
        syncAdapter = adapter;
      }
    }
  }

  @Override
  public final IBinder onBind(Intent intent) {
    return syncAdapter.getSyncAdapterBinder();
  }
}
