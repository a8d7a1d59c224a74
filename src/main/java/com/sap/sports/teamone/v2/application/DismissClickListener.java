/*
 * Click listener that dismisses the dialog whichever button was pressed; action 0, action 1 and
 * any other value all run the same dismiss call.
 */
package com.sap.sports.teamone.v2.application;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
  public final int action;

  public DismissClickListener(int action) {
    super();
    this.action = action;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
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
