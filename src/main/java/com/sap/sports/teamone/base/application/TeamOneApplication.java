/*
 * Application entry point: runs the shared bootstrap once at process start, then registers one
 * tracker for both activity lifecycle and component callbacks.
 */
package com.sap.sports.teamone.base.application;

import android.app.Application;

import app.core.ActivityTracker;
import app.core.AppBootstrap;

public class TeamOneApplication extends Application {
  @Override
  public final void onCreate() {
    super.onCreate();

    AppBootstrap.initialize(this);

    ActivityTracker tracker = new ActivityTracker();
    registerActivityLifecycleCallbacks(tracker);
    registerComponentCallbacks(tracker);
  }
}
