/*
 * Base for activities. onCreate runs the shared bootstrap, the subclass initialize hook,
 * setupViews, and status-bar and display-metric setup. It then creates a SystemEventReceiver and
 * calls onSessionReady when a support action bar exists. The action strings from
 * createActionFilters are built in the constructor. They are registered for that receiver with the
 * local broadcast manager in onStart and all dropped in onStop, so broadcasts arrive only while
 * the activity is started.
 */
package com.sap.sports.teamone.v2.application;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.core.AppBootstrap;
import app.feed.ImageLoader;

import com.sap.sports.teamone.v2.application.ex.RestartAppException;
import com.sap.sports.teamone.v2.application.ex.ValidationException;
import com.sap.sports.teamone.v2.application.fragment.SystemEventReceiver;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseActivity extends AppCompatActivity {
  public SystemEventReceiver receiver;
  public final Set actionFilters;
  public ActionBar session;

  public BaseActivity() {
    super();
    // Called from the superclass constructor, so a subclass override runs before that subclass's
    // own field initializers and must not rely on them.
    actionFilters = createActionFilters();
  }

  public void initialize() throws RestartAppException {
    return;
  }

  public abstract void handleIntent(Intent intent);

  public abstract HashSet createActionFilters();

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    ImageLoader.initDisplayMetrics();
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    AppBootstrap.initialize(this);
    // A ValidationException is rolled back and the activity is finished, yet the steps below still
    // run, because finish takes effect only after onCreate returns.
    try {
      this.initialize();
    } catch (ValidationException e) {
      e.rollback();
      this.finish();
    }
    this.setupViews();
    // Masking with 48 (0x30, the night-mode bits of uiMode) passes only the day or night state.
    AppBootstrap.setLightStatusBar(this.getWindow(), this.getResources().getConfiguration().uiMode & 48);
    ImageLoader.initDisplayMetrics();
    this.receiver = new SystemEventReceiver(this, 3);
    this.session = this.getSupportActionBar();
    if (this.session != null) {
      this.onSessionReady();
    }
  }

  public void onSessionReady() {
    return;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Each action gets its own IntentFilter registration on the same receiver; the single
    // unregister call in onStop removes all of them.
    for (String action : (Set<String>) this.actionFilters) {
      LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter(action));
    }
  }

  @Override
  public void onStop() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
    super.onStop();
  }

  public void setupViews() {
    return;
  }
}
