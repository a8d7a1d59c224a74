/*
 * Cancel listener that dismisses the dialog; action 0, action 1 and any other value all lead to
 * the same dismiss call, so the stored action does not change the outcome.
 */
package com.sap.sports.teamone.v2.application;

import android.content.DialogInterface;

public final class DismissCancelListener implements DialogInterface.OnCancelListener {
  public final int action;

  public DismissCancelListener(int action) {
    super();
    this.action = action;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    switch (action) {
      case 0:
        dialog.dismiss();
        return;
      case 1:
        dialog.dismiss();
        return;
      default:
        dialog.dismiss();
    }
  }
}
