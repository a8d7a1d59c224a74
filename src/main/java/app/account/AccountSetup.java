/*
 * Handles the result of the task that loads the signed-in person. On success the person's tenant,
 * identity, picture and permission values are copied onto the account and saved through the cache
 * with a log message prefix. On failure only a warning naming the account id is logged, and the
 * account stays as it was; onStart2 does nothing.
 */
package app.account;

import app.task.TaskListener;
import app.util.Logger;

import com.sap.sports.teamone.v2.person.LoginPerson;

/**
 * Listener of the LoginPersonTask started on logon (kind 0): applies the signed-in person and
 * tenant to the account and saves it.
 */
public final class AccountSetup implements TaskListener {
    public final AccountCache cache;
    public final AccountRecord account;
    public final int kind;

    public AccountSetup(AccountCache cache, AccountRecord account, int kind) {
        this.cache = cache;
        this.account = account;
        this.kind = kind;
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onSuccess(Object o) {
        LoginPerson person = (LoginPerson) o;
        // A null result leaves the account untouched and saves nothing.
        if (person == null) return;
        // The fields are the ones LoginPerson.equalsAccount compares, changed together under the
        // cache lock like the other account updates.
        synchronized (cache) {
            account.tenantName = person.tenantName;
            account.tenantPictureId = person.tenantPictureId;
            account.personId = person.personId;
            account.personName = person.getFullName();
            // Built after personName is set, so it uses the new name: name X and tenant Y give "X,
            // Y".
            account.displayLabel = account.personName + ", " + account.tenantName;
            account.personPictureId = person.pictureId;
            account.setTenantSportsType(person.tenantSportsType);
            account.setUploadWorkoutAllowed(person.uploadWorkoutAllowed);
            cache.save(account, "Account person updated: ");
        }
    }

    @Override
    public void onError(Exception e) {
        Logger.warn(AccountSetup.class, "Login person not loaded for account " + account.accountId);
    }
}
