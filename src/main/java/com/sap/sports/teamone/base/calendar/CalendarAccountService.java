/*
 * Bound service that creates an account authenticator in onCreate and returns that authenticator's
 * binder to clients that bind; onCreate always runs before onBind.
 */
package com.sap.sports.teamone.base.calendar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.calendar.CalendarAuthenticator;

public class CalendarAccountService extends Service {
  public CalendarAuthenticator authenticator;

  @Override
  public final IBinder onBind(Intent intent) {
    return authenticator.getIBinder();
  }

  @Override
  public final void onCreate() {
    authenticator = new CalendarAuthenticator(this);
  }
}
