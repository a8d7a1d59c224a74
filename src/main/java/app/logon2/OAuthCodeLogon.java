/*
 * Exchanges an authorization code, passed as the first logon parameter, for OAuth tokens. It
 * clears and persists the account session, resolves the token URL and requires an auth server URL.
 * It then builds a form body carrying the code and the account's stored code verifier and hands it
 * to the shared exchangeToken step, which checks and stores the resulting tokens.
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

public final class OAuthCodeLogon extends OAuthLogon {

	@Override
	public final void logon(Account2 account, Object... params) throws AccountStuckException,
			CredentialsInvalidException, HttpException, NoBackendSessionException, ProcessingException, IOException,
			JSONException {
		// The code must be the first parameter; with no parameters this throws
		// ArrayIndexOutOfBoundsException, and a non-String value throws ClassCastException.
		String code = (String) params[0];

		Logger.info(OAuthCodeLogon.class, "OAuth token request for account " + account.accountId);
		if (code == null) {
			Logger.error(OAuthCodeLogon.class, "Abort: OAuth token request without authorization code");
			throw new CredentialsInvalidException(account, "Authorization code not found");
		}
		account.clearSession();
		AccountCache.instance.update(account);

		String tokenUrl = NavigationHolder.instance.getTokenUrl(account);
		NavigationHolder.instance.getClass();
		if (account.authServerUrl == null) {
			throw new ProcessingException("No auth server");
		}

		StringBuilder body = new StringBuilder(
				"grant_type=authorization_code&redirect_uri=sapteamoneoauth%3A%2F%2Foauth%2Fcallback&code=")
				.append(code);
		// exchangeToken sets the stored verifier to null once a token response is parsed, so each
		// verifier goes out with at most one successful exchange.
		body.append("&code_verifier=").append(account.codeVerifier);
		body.append("&token_format=opaque");
		body.append(Navigator.buildClientQuery(account));

		exchangeToken(account, tokenUrl, body.toString());
	}

}
