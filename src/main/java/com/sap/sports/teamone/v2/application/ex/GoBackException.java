/*
 * Validation failure that, on rollback, logs its message through the base class and then leaves
 * the screen by dispatching a back press on the given activity.
 */
package com.sap.sports.teamone.v2.application.ex;

import com.sap.sports.teamone.v2.application.BaseActivity;

public class GoBackException extends ValidationException
{
	private final BaseActivity activity;

	public GoBackException(final String s, final Class<?> clazz, final BaseActivity activity) {
		super(s, clazz);
		this.activity = activity;
	}

	@Override
	public void rollback() {
		super.rollback();
		this.activity.getOnBackPressedDispatcher().onBackPressed();
	}
}
