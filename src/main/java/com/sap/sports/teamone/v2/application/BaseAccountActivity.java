/*
 * Gives account screens their account. initialize reads the "accountId" extra and looks it up in
 * AccountCache, and it throws when the account is missing, so code that runs after
 * super.initialize() can use account without a null check. handleIntent answers the "account"
 * action registered in createActionFilters by calling onDataRefresh.
 */
package com.sap.sports.teamone.v2.application;

import android.content.Intent;

import app.account.AccountCache;
import app.account.AccountRecord;

import com.sap.sports.teamone.v2.application.ex.RestartAppException;
import com.sap.sports.teamone.v2.application.fragment.AccountProvider;

import java.util.HashSet;
import java.util.Objects;

/**
 * Base activity of the screens of one account. The account is resolved from the "accountId"
 * extra in initialize, and account fragments attached to the activity take it from here.
 */
public abstract class BaseAccountActivity extends BaseActivity implements AccountProvider {
  public AccountRecord account;

  @Override
  public void initialize() throws RestartAppException {
    super.initialize();
    String accountId = getIntent().getStringExtra("accountId");
    account = (AccountRecord) AccountCache.instance.findById(accountId);
    // A null or unknown accountId ends here, with this activity passed and no account.
    if (account == null) {
      throw new RestartAppException("Emergency exit: account not found with accountId " + accountId, this, null);
    }
  }

  @Override
  public final AccountRecord getAccount() {
    return account;
  }

  /**
   * An intent without an accountId counts as meant for every account.
   */
  public boolean isForAccount(Intent intent) {
    String accountId = intent.getStringExtra("accountId");
    // For example, an intent with accountId "a2" on the screen of account "a1" is ignored, while
    // an intent without the extra matches every screen.
    return accountId == null || Objects.equals(account.accountId, accountId);
  }

  /**
   * Called on an "account" broadcast for this account.
   */
  public void onDataRefresh() {
    // Does nothing here; subclasses override it to reload their data.
    return;
  }

  @Override
  public void handleIntent(Intent intent) {
    if ("account".equals(intent.getAction()) && isForAccount(intent)) {
      onDataRefresh();
    }
  }

  @Override
  public HashSet createActionFilters() {
    HashSet hashSet = new HashSet();
    // Subclasses add their actions to this set, as RoomFeedActivity does with "feed", "file",
    // "feedItemState" and "person".
    hashSet.add("account");
    return hashSet;
  }
}
