/*
 * Validation failure whose rollback logs the message and then restarts the app for the given
 * account through NavigationActivity.
 */
package com.sap.sports.teamone.v2.application.ex;

import android.app.Activity;

import app.account.AccountRecord;

import com.sap.sports.teamone.base.logon.NavigationActivity;

public class RestartAppException extends ValidationException
{
	private final Activity activity;
	private final AccountRecord account;

	public RestartAppException(final String s, final Activity activity, final AccountRecord account) {
		// The log tag falls back to this class when no activity is given, as BaseFragment does.
		super(s, (activity == null) ? RestartAppException.class : activity.getClass());
		this.activity = activity;
		this.account = account;
	}

	@Override
	public void rollback() {
		super.rollback();
		NavigationActivity.restartAppForAccount(null, activity, this.account);
	}
}
