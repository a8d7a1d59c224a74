/*
 * Runs one of two HTTP operations and follows redirects by hand for at most five hops. A general
 * request takes a method, a path and an optional Accept value, and returns an HttpResponse. A
 * download request streams the body into a temporary file and moves it onto the target file. Each
 * hop is logged and disconnected in its own finally block. Running out of hops, or getting a
 * redirect with no location header, ends in HttpException 666.
 */
package app.network;

import app.account.server.Account2;
import app.account.server.HttpResponse;
import app.account.server.Navigator;
import app.sync.SyncManagerBase;
import app.util.Logger;
import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.request.NetworkRequestLog;
import com.sap.sports.mobile.android.util.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpRequest extends BaseRequest {
	/**
	 * Value 0 selects a download, and any other value selects a general request.
	 */
	public final int requestType;
	private static final int REQUEST_TYPE_DOWNLOAD = 0;

	public HttpRequest(int requestType) {
		super(0);
		this.requestType = requestType;
	}

	@Override
	public final Object execute(Account2 account, Object... args) throws HttpException, IOException {
		switch (requestType) {
		default:
			// any type other than download is a general request
			final String method = (String) args[0];
			URL url = buildUrl(
					account,
					(String) args[1]
			);
			final String bearer;
			if (args.length > 2) {
				bearer = (String) args[2];
			} else {
				bearer = null;
			}

			// The counter only rises while url is non-null. After five redirects with a location
			// the loop exits with attempts at 5. A redirect without a location sets url to null
			// and also exits, so both cases reach the 666 throw.
			for (int attempts = 0; attempts < 5 && url != null;) {
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

				// request logging
				long requestSentTime = System.currentTimeMillis();
				long responseReceivedTime = 0; 							// time of header arrived (first byte of content)
				long responseCompletedTime = 0; 						// time of content completed
				long contentLength = 0;
				try { 
					urlConnection.setConnectTimeout(15000);
					// General requests use the base class read timeout, while downloads use a
					// fixed 60 seconds.
					urlConnection.setReadTimeout(getTimeoutMs());
					urlConnection.setRequestMethod(method);
					urlConnection.setDoInput(true);
					urlConnection.setInstanceFollowRedirects(false); // redirects are followed manually
					if (bearer != null) {
						// When present, the third argument is sent as the Accept header value.
						urlConnection.addRequestProperty("Accept", bearer);
					}
					applyCredentialHeaders(account, urlConnection);
					int responseCode = urlConnection.getResponseCode();
					responseReceivedTime = System.currentTimeMillis(); // time of header arrived (first byte of content)
					Navigator.instance.checkAvailable(account, urlConnection);
					if (responseCode == HttpURLConnection.HTTP_OK) {
						final String mimeTypeAndCharset = urlConnection.getContentType();
						// Elements 0 and 1 of the parsed content type are passed to HttpResponse
						// after the data.
						final String[] mimeTypeAndContentCharset = Navigator.parseContentType(mimeTypeAndCharset);
						byte[] data = null;
						// Only GET reads a body; other methods return null data and log a content
						// length of 0.
						if ("GET".equals(method)) {
							InputStream is = urlConnection.getInputStream();
							data = StreamUtil.readBytes(is);
							is.close();
							if (data != null) {
								contentLength = data.length;
							}
						}
						responseCompletedTime = System.currentTimeMillis(); // time of content completed
						return new HttpResponse(data, mimeTypeAndContentCharset[0], mimeTypeAndContentCharset[1]);
					} else if (isRedirectStatus(responseCode)) {
						String location = urlConnection.getHeaderField("location");
						url = location == null ? null : new URL(url, location);
					} else {
						// Any status other than 200 or a redirect throws with the server's error
						// body.
						throw new HttpException(responseCode, Navigator.readErrorBody(urlConnection));
					}
				} finally {
					// request logging
					if (responseCompletedTime == 0 && responseReceivedTime != 0) {
						responseCompletedTime = System.currentTimeMillis(); // time of content completed
					}
					NetworkRequestLog.log(getClass(), account, urlConnection, requestSentTime, responseReceivedTime, responseCompletedTime, 0, contentLength);
					
					urlConnection.disconnect();
					if(url != null) {
						++attempts;
					}
				}
			}
			throw new HttpException(666);

		case REQUEST_TYPE_DOWNLOAD:
			url = buildUrl(
					account,
					(String) args[0]
			);
			// args[1] is the target file, while args[0] is the path.
			final File contentFile = (File) args[1];

			for (int attempts = 0; attempts < 5 && url != null;) {
				URLConnection urlConnection = url.openConnection();
				HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;

				// request logging
				long requestSentTime = System.currentTimeMillis();
				long responseReceivedTime = 0; 							// time of header arrived (first byte of content)
				long responseCompletedTime = 0; 						// time of content completed
				long contentLength = 0;
				try {
					urlConnection.setConnectTimeout(15000);
					urlConnection.setReadTimeout(60000);
					urlConnection.setDoInput(true);
					httpConnection.setInstanceFollowRedirects(false); // redirects are followed manually
					applyCredentialHeaders(account, httpConnection);
					int responseCode = httpConnection.getResponseCode();
					responseReceivedTime = System.currentTimeMillis(); // time of header arrived (first byte of content)
					Navigator.instance.checkAvailable(account, httpConnection);

					if (responseCode == HttpURLConnection.HTTP_OK) {
						// Any earlier copy is removed before the body is fetched.
						if (contentFile.exists()) {
							final String absPath =contentFile.getAbsolutePath();
							Logger.log(
									HttpRequest.class, 
									"Deleting existing content file prior to download: " + absPath
							);
							contentFile.delete();
						}
						// For file a.pdf, time 1000 and account id 7, the temporary name is
						// 7-a.pdf-1000. The timestamp and account id keep concurrent downloads of
						// the same name apart.
						String tmpFileName = contentFile.getName() + "-" + System.currentTimeMillis();
						if (account != null) {
							tmpFileName = account.accountId + "-" + tmpFileName;
						}
						File tempFile = new File(
								SyncManagerBase.externalDir, 
								tmpFileName
						);
						// On any read or write failure the partial temporary file is deleted and
						// the same exception is rethrown.
						try {
							InputStream is = urlConnection.getInputStream();
							StreamUtil.writeStreamToFile(tempFile,is);
							is.close();
							contentLength = tempFile.length();
						} catch (Exception e) {
							tempFile.delete();
							throw e;
						}
						// The target file is replaced only after the whole body has been written.
						StreamUtil.replaceFile(tempFile, contentFile);
						return null;
					} else if (isRedirectStatus(responseCode)) {
						String location = httpConnection.getHeaderField("location");
						url = location == null ? null : new URL(url, location);
					} else {
						String errorText = Navigator.readErrorBody(httpConnection);
						throw new HttpException(responseCode,errorText);
					}
				} finally {
					// request logging
					if (responseCompletedTime == 0 && responseReceivedTime != 0) {
						responseCompletedTime = System.currentTimeMillis(); // time of content completed
					}
					NetworkRequestLog.log(HttpRequest.class, account, httpConnection, requestSentTime, responseReceivedTime, responseCompletedTime, 0, contentLength);
					
					httpConnection.disconnect();
					if (url != null) {
						++attempts;
					}
				}
			}
			throw new HttpException(666);
		}
	}
}
