/*
 * Obtains new OAuth tokens using the refresh token already stored on the account. It resets the
 * session fields and the access token and persists them, then resolves the token URL and requires
 * an auth server URL. Finally it sends a refresh_token grant through the shared exchangeToken
 * step, which checks and stores the new tokens.
 */
package app.logon2;

import app.account.AccountCache;
import app.account.server.Account2;
import app.account.server.Navigator;
import app.account.server.NavigationHolder;
import app.util.Logger;

import com.sap.sports.mobile.android.network.ex.AccountStuckException;
import com.sap.sports.mobile.android.network.ex.CredentialsInvalidException;
import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.NoBackendSessionException;
import com.sap.sports.mobile.android.network.ex.ProcessingException;

import java.io.IOException;

import org.json.JSONException;

public final class OAuthRefreshLogon extends OAuthLogon {

	@Override
	public final void logon(Account2 account, Object... params) throws AccountStuckException,
			CredentialsInvalidException, HttpException, NoBackendSessionException, ProcessingException, IOException,
			JSONException {
		Logger.info(OAuthRefreshLogon.class, "OAuth token refresh for account " + account.accountId);
		if (account.refreshToken == null) {
			Logger.error(OAuthRefreshLogon.class, "Abort: OAuth token refresh without refresh token");
			throw new CredentialsInvalidException(account, "Refresh token not found");
		}
		// Fields are reset one at a time and refreshToken is left in place, because the request
		// body below is built from it.
		account.accessToken = null;
		account.sessionCsrfToken = null;
		account.sessionCookies = null;
		account.sessionAuthHeader = null;
		account.sessionTimeStamp = 0;
		account.sessionExpiresAt = 0;
		AccountCache.instance.update(account);

		String tokenUrl = NavigationHolder.instance.getTokenUrl(account);
		NavigationHolder.instance.getClass();
		if (account.authServerUrl == null) {
			throw new ProcessingException("No auth server");
		}

		// exchangeToken overwrites account.refreshToken with the response's refresh_token. If the
		// response has none, the stored token becomes null and a later refresh fails its
		// precondition.
		StringBuilder body = new StringBuilder("grant_type=refresh_token&refresh_token=")
				.append(account.refreshToken);
		body.append("&token_format=opaque");
		body.append(Navigator.buildClientQuery(account));

		exchangeToken(account, tokenUrl, body.toString());
	}

}
