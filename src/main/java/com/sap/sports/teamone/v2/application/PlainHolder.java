/*
 * View holder that only wraps a view, for rows with nothing to bind.
 */
package com.sap.sports.teamone.v2.application;

import android.view.View;

import app.util2.BaseViewHolder;

public final class PlainHolder extends BaseViewHolder {
  public PlainHolder(View view) {
    super(view);
  }
}
