/*
 * Shared token-exchange step for the OAuth logon strategies. It posts a form body to the token
 * endpoint, parses the JSON response and reads the user name, email and expiry from the claims of
 * the returned id token. The user name is adopted when the account has none and must otherwise
 * match it, ignoring case. Tokens are written to the account and persisted only after these checks
 * pass.
 */
package app.logon2;

import app.account.AccountCache;
import app.account.server.Account2;
import app.account.server.NavigationHolder;
import app.account.server.SessionData;
import app.logon.LogonStrategy;
import app.util.JsonUtils;
import app.util.Logger;

import android.util.Base64;

import com.sap.sports.mobile.android.network.ex.AccountStuckException;
import com.sap.sports.mobile.android.network.ex.CredentialsInvalidException;
import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.NoBackendSessionException;
import com.sap.sports.mobile.android.network.ex.ProcessingException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OAuthLogon extends LogonStrategy {

	public final void exchangeToken(Account2 account, String query, String body) throws AccountStuckException,
			CredentialsInvalidException, HttpException, NoBackendSessionException, ProcessingException, IOException,
			JSONException {
		String response = (String) NavigationHolder.instance.oauthToken.execute(account, query, null, body);
		SessionData session;
		if (response == null) {
			session = null;
		} else {
			JSONObject json = new JSONObject(response);
			session = new SessionData();
			session.token = JsonUtils.optString(json, "access_token", null);
			JsonUtils.optString(json, "token_type", null);
			JsonUtils.optString(json, "scope", null);
			// The refresh token is carried in the session's csrfToken field and the id token in
			// its cookies field; both are copied to the account further down.
			session.csrfToken = JsonUtils.optString(json, "refresh_token", null);
			session.cookies = JsonUtils.optString(json, "id_token", null);
			int expiresIn = JsonUtils.optInt(json, "expires_in", 0);
			// expires_in is in seconds, so 3600 gives now plus 3,600,000 ms, while 0 or a missing
			// value gives 0. This value is overwritten from the exp claim below.
			session.expiresAt = expiresIn == 0 ? 0L : System.currentTimeMillis() + expiresIn * 1000L;
		}

		if (session == null) {
			if (Logger.isDebugEnabled()) {
				Logger.debug(getClass(), "Failed to obtain OAuth session");
			}
			throw new CredentialsInvalidException(account, "OAuth token not found");
		}

		NavigationHolder.instance.getClass();
		// The verifier is dropped as soon as a token response is parsed, before the claim checks,
		// so a failing user-name check still leaves it null.
		account.codeVerifier = null;

		// The claims are the Base64-encoded middle part of the JWT id token
		String idToken = session.cookies;
		JSONObject claims;
		if (idToken != null) {
			// The claims are decoded from the text between the first and second dots; "h.p.s"
			// gives start 2 and end 3, so only "p" is decoded. A missing dot, or a decode or JSON
			// failure, leaves claims null.
			int start = idToken.indexOf('.');
			if (start >= 0) {
				start++;
				int end = idToken.indexOf('.', start);
				if (end >= 0) {
					try {
						byte[] decoded = Base64.decode(idToken.substring(start, end), Base64.URL_SAFE);
						claims = new JSONObject(new String(decoded));
					} catch (Exception e) {
						Logger.exception(JsonUtils.class, "JWT parsing error", e);
						claims = null;
					}
				} else {
					claims = null;
				}
			} else {
				claims = null;
			}
		} else {
			claims = null;
		}

		String userName = JsonUtils.optString(claims, "sub", null);
		if (userName == null) {
			throw new ProcessingException("User name not found in JWT token");
		}
		if (account.username == null) {
			account.username = userName;
		} else if (!account.username.equalsIgnoreCase(userName)) {
			throw new ProcessingException("User name from JWT token does not match account");
		}
		account.email = JsonUtils.optString(claims, "email", null);
		// The stored expiry comes from the exp claim in seconds, converted to milliseconds; exp
		// 2000 gives 2,000,000.
		session.expiresAt = 1000L * JsonUtils.optLong(claims, "exp");
		account.accessToken = session.token;
		account.refreshToken = session.csrfToken;
		// The header carries the id token, not the access token, which is stored separately.
		account.sessionAuthHeader = "Bearer " + idToken;
		account.sessionExpiresAt = session.expiresAt;
		account.sessionTimeStamp = System.currentTimeMillis();
		account.setNetworkFailed(false);
		account.state = 0;
		AccountCache.instance.update(account);
	}

}
