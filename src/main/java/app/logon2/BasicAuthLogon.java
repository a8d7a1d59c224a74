/*
 * Builds an HTTP Basic authorization header from the account's stored credentials and marks the
 * account as logged on, without any network request here. The session is cleared and persisted
 * before the new header, timestamp and state are set and persisted again.
 */
package app.logon2;

import app.account.AccountCache;
import app.account.server.Account2;
import app.logon.LogonStrategy;
import app.util.Logger;

import android.util.Base64;

import com.sap.sports.mobile.android.network.ex.CredentialsIncompleteException;

import java.nio.charset.StandardCharsets;

public final class BasicAuthLogon extends LogonStrategy {

	@Override
	public final void logon(Account2 account, Object... params) throws CredentialsIncompleteException {
		Logger.info(BasicAuthLogon.class, "Basic auth logon for account " + account.accountId);
		if (account.serverUrl == null || account.username == null || account.password == null) {
			Logger.error(BasicAuthLogon.class, "Abort: logon attempt without full credentials");
			throw new CredentialsIncompleteException(account);
		}
		account.clearSession();
		AccountCache.instance.update(account);

		// Only the username is lower-cased, so user ABC with password pw encodes "abc:pw". NO_WRAP
		// keeps the encoded value on one line.
		account.sessionAuthHeader = "Basic " + Base64.encodeToString(
				(account.username.toLowerCase() + ":" + account.password).getBytes(StandardCharsets.UTF_8),
				Base64.NO_WRAP);
		account.sessionTimeStamp = System.currentTimeMillis();
		account.setNetworkFailed(false);
		account.state = 0;
		AccountCache.instance.update(account);
	}

}
