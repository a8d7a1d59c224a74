/*
 * Account activity that requests window feature 9 during initialize and, once the action bar
 * exists, paints both its main and stacked backgrounds in the toolbar colour.
 */
package com.sap.sports.teamone.v2.application;

import android.graphics.drawable.ColorDrawable;

import app.util.BitmapUtils;

import com.sap.sports.teamone.v2.application.ex.RestartAppException;

public abstract class ThemedActivity extends BaseAccountActivity {
  @Override
  public void initialize() throws RestartAppException {
    super.initialize();
    // requestFeature must be called before content is added, which holds here because
    // BaseActivity.onCreate calls initialize before setupViews.
    this.getWindow().requestFeature(9);
  }

  @Override
  public final void onSessionReady() {
    super.onSessionReady();
    this.session.setBackgroundDrawable(new ColorDrawable(BitmapUtils.getCachedColor(this, R.color.toolbar_background)));
    this.session.setStackedBackgroundDrawable(new ColorDrawable(BitmapUtils.getCachedColor(this, R.color.toolbar_background)));
  }
}
