/*
 * Sends one HTTP call and returns the response body as a string, or null. The params give the
 * method and path, which buildUrl resolves against the account's prefixes, plus an optional body
 * and MIME type. The account's cookie, authorization and CSRF headers are added, and any UTF-8
 * body is written. NavigationHolder then applies cookies and validates the response before the
 * body is read. Once the connection is open, timings and byte counts are logged and the connection
 * is disconnected in the finally block.
 */
package app.network;

import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.NoBackendSessionException;
import com.sap.sports.mobile.android.network.ex.PaymentRequiredException;
import com.sap.sports.mobile.android.network.request.NetworkRequestLog;
import com.sap.sports.mobile.android.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.account.server.Account2;
import app.account.server.NavigationHolder;

public final class HttpRequest2 extends BaseRequest {
	@Override
	public final Object execute(Account2 account, Object... params) throws 
			HttpException, PaymentRequiredException, NoBackendSessionException, IOException {

		// params[0] is the HTTP method and params[1] the path; both are required, while params[2]
		// and params[3] may be omitted.
		String action = (String) params[0];
		URL url = buildUrl(account, (String) params[1]);
		
		String jsonReq = null;
		if (params.length > 2) jsonReq = (String) params[2];

		String mimeType = null;
		if (params.length > 3) mimeType = (String) params[3];
		
		String responseContent = null;
		
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		long time0 = System.currentTimeMillis();
		long time1 = 0;
		long lengthOut = 0; 
		long lengthIn = 0;

		try {
			// An empty string counts as no payload, so output stays disabled and Content-Length is
			// sent as 0.
			boolean hasPayload = (jsonReq != null && jsonReq.length() > 0);
			
			// With no MIME type given, a call with a body is labelled JSON, and one without a body
			// is labelled plain text.
			if (mimeType == null)
				mimeType = hasPayload ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";

			connection.setConnectTimeout(15 * 1000);
			connection.setReadTimeout(60 * 1000);
			connection.setRequestMethod(action);
			connection.setDoInput(true);
			connection.setDoOutput(hasPayload);
			// Redirects are not followed here, so a 3xx response reaches applyCookies and
			// validateResponse unchanged.
			connection.setInstanceFollowRedirects(false);
			connection.setUseCaches(false);

			applyCredentialHeaders(account, connection);
			
	    	// If CSRF token is available, append it to the header
			Account2 account2 = account;
		    if (account2 != null) {
		        String csrfToken = account2.sessionCsrfToken;
		        if (csrfToken != null) {
		        	connection.setRequestProperty("X-CSRF-Token", csrfToken);
		        }
		    }

			connection.setRequestProperty("Content-Type", mimeType);
			
			if (hasPayload) {
				byte[] payload = jsonReq.getBytes(StandardCharsets.UTF_8);

				connection.setRequestProperty("Content-Length", Integer.toString(payload.length));

				OutputStream output = connection.getOutputStream();
				output.write(payload);
				output.flush();
				output.close();
				lengthOut = payload.length;
				
			} else {
				connection.setRequestProperty("Content-Length", "0");
			}

			int responseCode = connection.getResponseCode();
			time1 = System.currentTimeMillis();

			NavigationHolder.instance.applyCookies(account, connection);			

			// A DELETE answered with 404 or 410 skips validation and body reading, so the method
			// returns null.
			if (! ("DELETE".equals(action) && (responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_GONE))) {
				NavigationHolder.instance.validateResponse(account, connection);

				String[] contentDetails = NavigationHolder.parseContentType(connection.getContentType());

				InputStream input = connection.getInputStream();
				byte[] respBytes = StreamUtil.readBytes(input);
				input.close();
				lengthIn = (respBytes != null) ? respBytes.length : 0;

				// contentDetails[1] is used as the charset name for decoding the body.
				responseContent = (respBytes != null) ? new String(respBytes, contentDetails[1]) : null;
			}
			
			return responseContent;
			
		} finally {
			// If no response code arrived, for example because writing the body threw, both time1
			// and time2 stay 0 in the log.
			long time2 = (time1 != 0) ? System.currentTimeMillis() : 0;
			
			NetworkRequestLog.log(HttpRequest2.class, account, connection, 
				time0, time1, time2, 
				lengthOut, lengthIn);
			
			connection.disconnect();
		}
	}
	
	/**
	 * BaseRequest turns 1 into a Timeline.Window payload and any other value into a
	 * NetworkNotAvailableException.
	 */
	public HttpRequest2(int unusedConstant) {
		super(unusedConstant);
	}

}
