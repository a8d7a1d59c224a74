/*
 * Fragment that takes its account from the host: onAttach keeps the context as an AccountProvider
 * when it is one, onDetach drops it, and initialize copies the account, going back when none is
 * found.
 */
package com.sap.sports.teamone.v2.application.fragment;

import android.content.Context;
import android.content.Intent;

import app.account.AccountRecord;
import app.util.Logger;

import com.sap.sports.teamone.v2.application.ex.GoBackException;
import com.sap.sports.teamone.v2.application.ex.ValidationException;

import java.util.Objects;

public class AccountFragment extends BaseFragment implements AccountProvider
{
	public AccountRecord account;
	public AccountProvider accountProvider;

	/**
	 * An intent without an accountId extra counts as matching; this needs account set, so call it
	 * only after initialize.
	 */
	public final boolean isForThisAccount(final Intent intent) {
		final String stringExtra = intent.getStringExtra("accountId");
		return stringExtra == null || Objects.equals(this.account.accountId, stringExtra);
	}

	@Override
	public final AccountRecord getAccount() {
		final AccountProvider accountProvider = this.accountProvider;
		// Not attached, or hosted by a context that is not an AccountProvider; the null result
		// makes initialize throw.
		if (accountProvider == null) {
			Logger.error(this.getClass(), "Calling getAccount() with accountActions == null");
			return null;
		}
		return accountProvider.getAccount();
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		AccountProvider accountProvider;
		if (context instanceof AccountProvider)
			accountProvider = (AccountProvider)context;
		else
			accountProvider = null;
		this.accountProvider = accountProvider;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.accountProvider = null;
	}

	@Override
	public void initialize() throws ValidationException {
		// Runs first because it sets activity, which the GoBackException below uses.
		super.initialize();
		this.account = this.getAccount();
		if (this.account == null)
			throw new GoBackException("Emergency exit: account not found", this.getClass(), this.activity);
	}
}
