/*
 * Checked exception carrying a log tag; rollback logs the message under that tag, and subclasses
 * call it before their own recovery.
 */
package com.sap.sports.teamone.v2.application.ex;

import app.util.Logger;

public class ValidationException extends Exception
{
	private final Class<?> tag;

	public ValidationException(final String detailMessage, final Class<?> tag) {
		super(detailMessage);
		this.tag = tag;
	}

	public void rollback() {
		Logger.error(this.tag, this.getMessage());
	}
}
