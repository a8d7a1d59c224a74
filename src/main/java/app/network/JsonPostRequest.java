package app.network;

import android.util.Log;

import com.sap.sports.mobile.android.network.ex.PasswordMustBeChangedException;
import com.sap.sports.mobile.android.network.request.NetworkRequestLog;
import com.sap.sports.mobile.android.util.StreamUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.account.server.Account2;
import app.account.server.NavigationHolder;
import app.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST-request whose response is checked for a JSON flag demanding a
 * password change.
 */
public final class JsonPostRequest extends BaseRequest {

    public JsonPostRequest(final int timeout) {
        super(timeout);
    }

    /**
     * Constructs a full URL using the given <code>account</code> and
     * <code>relativeUrl</code>, all parameters are expected to be present
     * in this order, optionally a <code>Map<String, String> headers</code>,
     * a <code>String body</code> and a <code>String contentType</code>
     * should follow.  The request executes a POST HTTP-request with
     * content-type <code>application/x-www-form-urlencoded</code> if no
     * content-type is given.  If the response is JSON demanding a password
     * change a {@link PasswordMustBeChangedException} is thrown, otherwise
     * the session cookies that the response sets are returned.
     *
     * @return The response's cookies
     */
    @Override
    @SuppressWarnings("unchecked")
    public final Object execute(final Account2 account, final Object... parameters) {
        // Every failure, checked or not, leaves through sneakyThrow, so callers may receive
        // checked exceptions that this method does not declare.
        try {
            final String relativeUrl = (String)parameters[0];
            final URL url = buildUrl(account, relativeUrl);

            final Map<String, String> headers;
            // Parameters are read by position, so a body can only be passed together with a
            // headers entry, which may be null.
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
                // This is the default only when no fourth parameter is given; an explicit null
                // here is passed on as the Content-Type value.
                contentType = "application/x-www-form-urlencoded";
            }

            final HttpURLConnection con = (HttpURLConnection)url.openConnection();
            // The start time is taken after the connection is opened, so the time spent in
            // openConnection is not counted in the log.
            long startTimestamp = System.currentTimeMillis();
            long endTimestamp = 0;
            long requestLength = 0;
            long responseLength = 0;
            try {
                // A null or empty body sends no output stream and a Content-Length of 0, which
                // keeps the request a plain POST without a payload.
                final boolean sendBody = (body != null) && (body.length() > 0);

                con.setConnectTimeout(15000);
                con.setReadTimeout(60000);
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(sendBody);
                // Redirects are not followed, so a 3xx status reaches checkResponse instead of
                // being resolved silently.
                con.setInstanceFollowRedirects(false);
                con.setUseCaches(false);

                // These are set before the caller's headers, so a headers map with the same key
                // overrides them.
                con.setRequestProperty("X-CSRF-Token", "unsafe");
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

                // Forces the request to complete so that endTimestamp marks the moment the
                // response status arrived, before any body is read.
                con.getResponseCode();
                endTimestamp   = System.currentTimeMillis();

                // Runs before the body is read, so a response it rejects ends the request before
                // any JSON inspection.
                NavigationHolder.instance.checkResponse(account, con);

                final InputStream in = con.getInputStream();
                final byte[] bytes = StreamUtil.readBytes(in);
                in.close();

                //track how much it was that we received for statistics
                responseLength = bytes == null ? 0 : bytes.length;
                if ((bytes != null) && (bytes.length > 0)) {
                    try {
                        final String json = new String(bytes, StandardCharsets.UTF_8);
                        final JSONObject obj = new JSONObject(json);

                        // The flag is honoured only when an account is given, because the
                        // exception carries that account.
                        if ((account != null) && obj.has("pwdChange") && obj.getBoolean("pwdChange")) {
                            throw new PasswordMustBeChangedException(account);
                        }
                    } catch (final PasswordMustBeChangedException ex) {
                        throw ex;
                    } catch (final JSONException ex) {
                        // A body that is not a JSON object is not an error here; it is only logged
                        // and the response is still returned.
                        Logger.warn(JsonPostRequest.class, "cannot parse server response: illegal JSON");
                    } catch (final Exception ex) {
                        // Other parse failures are logged with their stack trace only when the
                        // logger level is 5 or lower.
                        if (Logger.level <= 5) {
                            Log.w(Logger.tag(JsonPostRequest.class), "cannot parse server response", ex);
                        }
                    }
                }
                return extractCookies(con);
            } finally {
                // Logged on success and failure alike. An endTimestamp of 0 means no response
                // arrived, and then the end time is also logged as 0.
                NetworkRequestLog.log(
                    JsonPostRequest.class,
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
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable is thrown unchanged.
        // The RuntimeException return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
