package com.sap.sports.teamone.v2.application;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.BaseViewHolder;

/**
 * Error row; a long press asks for confirmation before the action behind MultiActionClickListener
 * index 1.
 */
public final class ErrorHolder extends BaseViewHolder implements View.OnLongClickListener {
  public final MultiTypeAdapter adapter;
  public final TextView operationText;
  public final TextView objectNameText;
  public final TextView timeView;
  public final TextView messageText;
  public final TextView ownerView;
  public final View divider;
  public final ImageView iconView;
  public final int[] stringIds;
  public com.sap.sports.mobile.android.sync.Error error;

  public ErrorHolder(MultiTypeAdapter adapter, View view) {
    super(view);
    stringIds = new int[]{2131951800, 2131951801, 2131951802, 2131951801};
    this.adapter = adapter;
    iconView = (ImageView) view.findViewById(R.id.image);
    operationText = (TextView) view.findViewById(R.id.title);
    objectNameText = (TextView) view.findViewById(R.id.subtitle);
    timeView = (TextView) view.findViewById(R.id.time);
    messageText = (TextView) view.findViewById(R.id.count);
    ownerView = (TextView) view.findViewById(R.id.owner);
    divider = view.findViewById(2131362587);
  }

  @Override
  public final boolean onLongClick(View view) {
    ErrorListActivity host = (ErrorListActivity) adapter.host;
    ContextThemeWrapper ctw = new ContextThemeWrapper(host, 2132017445);
    int resid = 2131951715;
    new AlertDialog.Builder(ctw).setTitle(2131951780).setMessage(2131951784).setPositiveButton(resid, new MultiActionClickListener(this, 1)).setNegativeButton(2131951707, null).setIcon(android.R.drawable.ic_dialog_alert).show();
    // Returning false leaves the long press unconsumed.
    return false;
  }
}
