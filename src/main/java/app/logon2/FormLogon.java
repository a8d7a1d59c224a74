/*
 * Logs on by posting the username and password as a URL-encoded form, then fetching a CSRF token.
 * The account's old session is cleared and persisted first, so if either request fails, the cache
 * no longer holds the previous session. Cookies from the login request are written to the account
 * before the token request, which is given that same account object. The timestamp, network flag
 * and state are reset and saved only after both requests succeed.
 */
package app.logon2;

import app.account.AccountCache;
import app.account.server.Account2;
import app.account.server.NavigationHolder;
import app.logon.LogonStrategy;
import app.util.Logger;

import com.sap.sports.mobile.android.network.ex.AccountStuckException;
import com.sap.sports.mobile.android.network.ex.CredentialsIncompleteException;
import com.sap.sports.mobile.android.network.ex.CredentialsInvalidException;
import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.NoBackendSessionException;

import java.io.IOException;
import java.net.URLEncoder;

public final class FormLogon extends LogonStrategy {

	@Override
	public final void logon(Account2 account, Object... params) throws AccountStuckException,
			CredentialsIncompleteException, CredentialsInvalidException, HttpException, NoBackendSessionException,
			IOException {
		Logger.info(FormLogon.class, "Form-based logon for account " + account.accountId);
		if (account.serverUrl == null || account.username == null || account.password == null) {
			Logger.error(FormLogon.class, "Abort: logon attempt without full credentials");
			throw new CredentialsIncompleteException(account);
		}
		account.clearSession();
		AccountCache.instance.update(account);

		String fdp = "xs-username=" + URLEncoder.encode(account.username, "UTF-8") + "&xs-password="
				+ URLEncoder.encode(account.password, "UTF-8");
		account.sessionCookies = (String) NavigationHolder.instance.formLogin.execute(account,
				"/sap/hana/xs/formLogin/login.xscfunc", null, fdp);
		String[] tokenResponse = (String[]) NavigationHolder.instance.csrfTokenEndpoint.execute(account,
				"/sap/hana/xs/formLogin/token.xsjs");
		// Only the first element of the token response is kept; an empty array here would throw
		// ArrayIndexOutOfBoundsException.
		account.sessionCsrfToken = tokenResponse[0];
		account.sessionTimeStamp = System.currentTimeMillis();
		account.setNetworkFailed(false);
		account.state = 0;
		AccountCache.instance.update(account);
	}

}
