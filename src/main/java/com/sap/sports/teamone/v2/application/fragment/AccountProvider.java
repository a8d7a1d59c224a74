/*
 * Lets hosting contexts hand their account to attached fragments.
 */
package com.sap.sports.teamone.v2.application.fragment;

import app.account.AccountRecord;

public interface AccountProvider
{
	AccountRecord getAccount();
}
