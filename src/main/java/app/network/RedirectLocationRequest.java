package app.network;

import app.account.server.Account2;
import app.account.server.Navigator;
import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.request.NetworkRequestLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an HTTP request with the given method and returns the location header of the redirect response.
 */
public final class RedirectLocationRequest extends BaseRequest {
	@Override
	public final Object execute(Account2 account, Object... args) throws HttpException, IOException {
		final String method = (String) args[0];
		final URL url = buildUrl(
				account,
				(String) args[1]
		);
		final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

		// request logging
		long requestSentTime = System.currentTimeMillis();
		long responseReceivedTime = 0; 							// time of header arrived (first byte of content)
		long responseCompletedTime = 0; 						// time of content completed
		try {
			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(60000);
			urlConnection.setRequestMethod(method);
			// No body is read; the result is taken from the headers only.
			urlConnection.setDoInput(false);
			urlConnection.setInstanceFollowRedirects(false); // the redirect is read, not followed
			applyCredentialHeaders(account, urlConnection);
			final int responseCode = urlConnection.getResponseCode();
			responseReceivedTime = System.currentTimeMillis(); // time of header arrived (first byte of content)
			Navigator.instance.checkAvailable(account, urlConnection);
			// Any status other than a redirect is an error, including a plain 200.
			if (isRedirectStatus(responseCode)) {
				// The completion time is taken here because a redirect has no body to wait for.
				responseCompletedTime = System.currentTimeMillis(); // time of content completed
				// May return null if the redirect response has no location header.
				return urlConnection.getHeaderField("location");
			} else {
				throw new HttpException(responseCode, Navigator.readErrorBody(urlConnection));
			}
		} finally {
			// request logging
			if (responseCompletedTime == 0 && responseReceivedTime != 0) {
				// Fills the completion time when an error or exception ends the request after the
				// headers arrived.
				responseCompletedTime = System.currentTimeMillis(); // time of content completed
			}
			NetworkRequestLog.log(RedirectLocationRequest.class, account, urlConnection, requestSentTime, responseReceivedTime, responseCompletedTime, 0, 0);
			
			urlConnection.disconnect();
		}
	}

	public RedirectLocationRequest(int kind) {
		super(kind);
	}
}
