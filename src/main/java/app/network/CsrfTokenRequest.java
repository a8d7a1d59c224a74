/*
 * Fetches a CSRF token and the session cookies for an account. It sends one request with the
 * header X-CSRF-Token set to Fetch and does not follow redirects. It returns the token header and
 * the extracted cookies as a two-element String array. Every attempt, whether it succeeds or
 * throws, is logged with its timings and then disconnected.
 */
package app.network;

import app.account.server.Account2;
import app.account.server.Navigator;
import com.sap.sports.mobile.android.network.ex.AccountStuckException;
import com.sap.sports.mobile.android.network.ex.CredentialsInvalidException;
import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.request.NetworkRequestLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class CsrfTokenRequest extends BaseRequest {
	@Override
	public final Object execute(Account2 account, Object... args) throws AccountStuckException, CredentialsInvalidException, HttpException, IOException {
		// args[0] is the path that buildUrl resolves for the account.
		final URL url = buildUrl(
				account,
				(String) args[0]
		);
		final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

		// request logging
		long requestSentTime = System.currentTimeMillis();
		long responseReceivedTime = 0; 							// time of header arrived (first byte of content)
		long responseCompletedTime = 0; 						// time of content completed
		try {
			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(60000);
			// Only headers are needed, so no response body is read.
			urlConnection.setDoInput(false);
			urlConnection.setInstanceFollowRedirects(false); // redirects are not followed
			applyCredentialHeaders(account, urlConnection);
			urlConnection.setRequestProperty("X-CSRF-Token", "Fetch");
			// The request is sent here, so all request properties must be set before this line.
			final int responseCode = urlConnection.getResponseCode();
			responseReceivedTime = System.currentTimeMillis(); // time of header arrived (first byte of content)
			// Runs before the token is read, so any exception it raises takes priority over the
			// missing-token check.
			Navigator.instance.checkCsrfResponse(account, urlConnection);
			final String csrfToken = urlConnection.getHeaderField("X-CSRF-Token");
			// A missing token or the literal value unsafe is treated as invalid credentials and
			// carries the response code.
			if (csrfToken == null || "unsafe".equals(csrfToken)) {
				throw new CredentialsInvalidException(account, responseCode, "CSRF token missing");
			}

			// Element 0 is the token and element 1 is the cookie string, and callers index the
			// array in that order.
			return new String[] {
					csrfToken,
					extractCookies(urlConnection)
			};
		} finally {
			// request logging
			if (responseCompletedTime == 0 && responseReceivedTime != 0) {
				responseCompletedTime = System.currentTimeMillis(); // time of content completed
			}
			NetworkRequestLog.log(CsrfTokenRequest.class, account, urlConnection, requestSentTime, responseReceivedTime, responseCompletedTime, 0, 0);
			
			// Disconnecting comes after logging, so the logger receives a connection that is still
			// open.
			urlConnection.disconnect();
		}
	}

	public CsrfTokenRequest(int kind) {
		super(kind);
	}
}
