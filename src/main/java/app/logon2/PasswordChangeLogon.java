/*
 * Changes the account password through a form request carrying the username, the old password and
 * the new one, which is passed as the first logon parameter. The session is cleared and persisted
 * first. The request's response is not used, and this method sets no new session header, cookies
 * or timestamp.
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

public final class PasswordChangeLogon extends LogonStrategy {

	@Override
	public final void logon(Account2 account, Object... params) throws AccountStuckException,
			CredentialsIncompleteException, CredentialsInvalidException, HttpException, NoBackendSessionException,
			IOException {
		// A missing parameter throws ArrayIndexOutOfBoundsException, and a null one makes
		// URLEncoder.encode throw NullPointerException after the session has already been cleared.
		String newPassword = (String) params[0];

		Logger.info(PasswordChangeLogon.class, "Form-based password change for account " + account.accountId);
		if (account.serverUrl == null || account.username == null || account.password == null) {
			Logger.error(PasswordChangeLogon.class, "Abort: logon attempt without full credentials");
			throw new CredentialsIncompleteException(account);
		}
		account.clearSession();
		AccountCache.instance.update(account);

		String fdp = "xs-username=" + URLEncoder.encode(account.username, "UTF-8") + "&xs-password-old="
				+ URLEncoder.encode(account.password, "UTF-8") + "&xs-password-new="
				+ URLEncoder.encode(newPassword, "UTF-8");
		NavigationHolder.instance.formLogin.execute(account, "/sap/hana/xs/formLogin/pwchange.xscfunc", null, fdp);
		// The stored password is replaced only when the request returns without an exception, so a
		// failed change keeps the old one.
		account.password = newPassword;
		AccountCache.instance.update(account);
	}

}
