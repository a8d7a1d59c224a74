package app.network;

import com.sap.sports.mobile.android.network.ex.AccountStuckException;
import com.sap.sports.mobile.android.network.ex.CredentialsInvalidException;
import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.request.NetworkRequestLog;
import com.sap.sports.mobile.android.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.account.server.Account2;
import app.account.server.NavigationHolder;

/**
 * POST-Request accepting a JSON response, without the checks of a
 * {@linkplain JsonPostRequest}.
 */
public final class PostRequest extends BaseRequest {

    public PostRequest(final int timeout) {
        super(timeout);
    }

    /**
     * Constructs a full URL using the given <code>account</code> and
     * <code>relativeUrl</code>, all parameters are expected to be present
     * in this order, optionally a <code>Map<String, String> headers</code>,
     * a <code>String body</code> and a <code>String contentType</code>
     * should follow respectively.  The request executes a POST HTTP-request
     * with the content as passed in as <code>body</code> using
     * <code>contentType</code> as value of <code>Content-Type</code> header
     * field.  If the content-type is not given
     * <code>application/x-www-form-urlencoded</code> is used.  The response
     * is decoded with the charset of its content-type and returned, the
     * caller is responsible to process it any further.
     *
     * @return The response body, or <code>null</code> if none was read
     */
    @Override
    @SuppressWarnings("unchecked")
    public final Object execute(final Account2 account, final Object... parameters)
        throws AccountStuckException, CredentialsInvalidException,
               HttpException, IOException {

        // Parameters are read by position, so a body can only be passed together with a headers
        // entry, which may be null.
        final String relativeUrl = (String)parameters[0];
        final URL url = buildUrl(account, relativeUrl);

        final Map<String, String> headers;
        if (parameters.length > 1) {
            headers = (Map<String, String>)parameters[1];
        } else {
            headers = null;
        }

        final String body;
        if (parameters.length > 2) {
            body = (String)parameters[2];
        } else {
            body = null;
        }

        final String contentType;
        if (parameters.length > 3) {
            contentType = (String)parameters[3];
        } else {
            // This is the default only when no fourth parameter is given; an explicit null here is
            // passed on as the Content-Type value.
            contentType = "application/x-www-form-urlencoded";
        }

        final HttpURLConnection con = (HttpURLConnection)url.openConnection();
        long startTimestamp = System.currentTimeMillis();
        long endTimestamp = 0;
        long requestLength = 0;
        long responseLength = 0;
        try {
            // A null or empty body sends no output stream and a Content-Length of 0.
            final boolean sendBody = (body != null) && (body.length() > 0);

            con.setConnectTimeout(15000);
            con.setReadTimeout(60000);
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(sendBody);
            // Redirects are not followed, so a 3xx status reaches checkResponse instead of being
            // resolved silently.
            con.setInstanceFollowRedirects(false);
            con.setUseCaches(false);

            // These are set before the caller's headers, so a headers map can override both Accept
            // and Content-Type.
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", contentType);

            if (headers != null) {
                for (final Map.Entry<String, String> entry : headers.entrySet()) {
                    con.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if (sendBody) {
                // The length is counted in UTF-8 bytes rather than characters, so a body
                // containing non-ASCII text still gets a matching Content-Length.
                final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                con.setRequestProperty("Content-Length", Integer.toString(bytes.length));

                final OutputStream out = con.getOutputStream();
                out.write(bytes);
                out.flush();
                out.close();

                //track how much we send back to backend for statistics
                requestLength = bytes.length;
            } else {
                con.setRequestProperty("Content-Length", "0");
            }

            // Forces the request to complete so that endTimestamp marks the moment the response
            // status arrived, before any body is read.
            con.getResponseCode();
            endTimestamp   = System.currentTimeMillis();

            // Errors found in the status are raised here, before the body is read.
            NavigationHolder.instance.checkResponse(account, con);

            final String[] ct = NavigationHolder.parseContentType(con.getContentType());
            final InputStream in = con.getInputStream();
            final byte[] response = StreamUtil.readBytes(in);
            in.close();

            //track how much it was that we received for statistics
            responseLength = response == null ? 0 : response.length;

            // Unlike JsonPostRequest, the body is returned without looking for a password-change
            // flag; it is decoded with the charset that parseContentType places at index 1.
            return response == null ? null : new String(response, ct[1]);
        } finally {
            // Logged on success and failure alike. An endTimestamp of 0 means no response arrived,
            // and then the end time is also logged as 0.
            NetworkRequestLog.log(
                PostRequest.class,
                account,
                con,
                startTimestamp,
                endTimestamp,
                endTimestamp == 0 ? 0 : System.currentTimeMillis(),
                requestLength,
                responseLength
            );
            con.disconnect();
        }
    }
}
