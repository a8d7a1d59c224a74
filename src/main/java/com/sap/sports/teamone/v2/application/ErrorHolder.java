/*
 * View holder for one sync error row. The constructor finds the icon, title, subtitle, time,
 * message, owner and divider views, and another part of the code sets the error field. A long
 * press opens a themed alert dialog whose delete button passes this holder to a
 * MultiActionClickListener with action 1. The adapter's host must be an ErrorListActivity, or the
 * cast in onLongClick fails.
 */
package com.sap.sports.teamone.v2.application;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.BaseViewHolder;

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
    // Four operation labels in which indexes 1 and 3 both point to the save text.
    stringIds = new int[]{R.string.error_operation_load, R.string.error_operation_save, R.string.error_operation_delete, R.string.error_operation_save};
    this.adapter = adapter;
    iconView = (ImageView) view.findViewById(R.id.image);
    operationText = (TextView) view.findViewById(R.id.title);
    objectNameText = (TextView) view.findViewById(R.id.subtitle);
    timeView = (TextView) view.findViewById(R.id.time);
    messageText = (TextView) view.findViewById(R.id.count);
    ownerView = (TextView) view.findViewById(R.id.owner);
    divider = view.findViewById(R.id.error_divider);
  }

  @Override
  public final boolean onLongClick(View view) {
    ErrorListActivity host = (ErrorListActivity) adapter.host;
    ContextThemeWrapper ctw = new ContextThemeWrapper(host, R.style.DialogStyle);
    int resid = R.string.error_dialog_delete;
    // The cancel button has no listener, so it only closes the dialog.
    new AlertDialog.Builder(ctw).setTitle(R.string.error_dialog_title).setMessage(R.string.error_dialog_message).setPositiveButton(resid, new MultiActionClickListener(this, 1)).setNegativeButton(R.string.error_dialog_cancel, null).setIcon(android.R.drawable.ic_dialog_alert).show();
    // Returning false reports the long press as not consumed.
    return false;
  }
}
