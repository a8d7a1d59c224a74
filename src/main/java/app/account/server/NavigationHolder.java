/*
 * Gives all request objects of the backend one shared set of response checks, which the request
 * classes call on each HttpURLConnection. The checks are layered: validateResponse runs
 * checkSession, which itself calls checkAvailable, and then checkStatus. Between them, every
 * status outside 2xx is reported by exactly one check. Cookie merging, content-type parsing and
 * the small fetch helpers build on the same request fields. Subclasses only supply
 * resolveServerUrl, which findNewServerUrl uses to tell whether a server has moved.
 */
package app.account.server;

import app.logon.LogonStrategy;
import app.logon2.BasicAuthLogon;
import app.logon2.FormLogon;
import app.logon2.OAuthRefreshLogon;
import app.network.CsrfTokenRequest;
import app.network.HttpRequest;
import app.network.HttpRequest2;
import app.network.JsonPostRequest;
import app.network.PostRequest;
import app.network.RedirectLocationRequest;

import com.sap.sports.mobile.android.network.ex.AccountStuckException;
import com.sap.sports.mobile.android.network.ex.CredentialsInvalidException;
import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.NoBackendSessionException;
import com.sap.sports.mobile.android.network.ex.PaymentRequiredException;
import com.sap.sports.mobile.android.network.ex.ServerUnavailableException;
import com.sap.sports.mobile.android.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the request instances of the backend and the checks they share. The one instance is the
 * Navigator, which registers itself as instance when it is built (AppBootstrap.initialize).
 */
public abstract class NavigationHolder
{
    /**
     * Static and assignable, so it stays null until the Navigator registers, and any earlier use
     * finds null.
     */
    public static Navigator instance;

    // Download of [path, File] into the file
    public final HttpRequest fileRequest = new HttpRequest(0);
    // General requests [method, path, accept?] answered with an HttpResponse
    public final HttpRequest request = new HttpRequest(1);
    /**
     * pictureRequest and requester are built like request, each as a separate instance.
     */
    public final HttpRequest pictureRequest = new HttpRequest(1);
    public final HttpRequest requester = new HttpRequest(1);
    // [method, path] answered with the location of the redirect
    public final RedirectLocationRequest mediaRequest = new RedirectLocationRequest(0);
    // JSON REST requests [method, path, json?, contentType?] answered with the body
    public final HttpRequest2 client = new HttpRequest2(0);

    // Logon requests
    public final JsonPostRequest formLogin = new JsonPostRequest(0);
    public final CsrfTokenRequest csrfTokenEndpoint = new CsrfTokenRequest(0);
    public final PostRequest oauthToken = new PostRequest(0);

    // Session restore by the kind of server (classifyServerUrl): 2 basic authentication,
    // 3 user name and password (form logon), 4 OAuth (refresh token)
    public final LogonStrategy oauthSessions = new BasicAuthLogon();
    public final LogonStrategy basicSessions = new FormLogon();
    public final LogonStrategy samlSessions = new OAuthRefreshLogon();

    // Thrown whenever the server answers 503
    public final ServerUnavailableException serviceUnavailable = new ServerUnavailableException();

    /**
     * Returns the URL that the current rules give for url, or null; findNewServerUrl treats both
     * null and an unchanged result as not moved.
     */
    public abstract String resolveServerUrl(String url);

    public String getCurrentServerUrl(Account2 account)
    {
        return account.serverUrl;
    }

    public String findNewServerUrl(String serverUrl)
    {
        // Only a server URL that the current rules write differently has moved.
        final String url = resolveServerUrl(serverUrl);
        // If URL X resolves to Y, the result is Y; if X resolves to X or to null, the result is
        // null.
        if (url == null || url.equals(serverUrl)) return null;
        return url;
    }

    // A 401 for an account that does not send fixed basic credentials means its session ended.
    private static boolean isSessionExpired(Account2 account, int code)
    {
        // A 401 with sessionAuthHeader "Bearer t" or with no header counts as expired, one with
        // "Basic ..." does not, and a null account never does.
        return account != null && code == HttpURLConnection.HTTP_UNAUTHORIZED
            && (account.sessionAuthHeader == null || !account.sessionAuthHeader.startsWith("Basic "));
    }

    /**
     * Checks only the availability of the server: 503 makes executeWithRetry try again; every other
     * status, redirects included, is left to the caller (HttpRequest, RedirectLocationRequest).
     */
    public final void checkAvailable(Account2 account, HttpURLConnection connection) throws IOException
    {
        // getResponseCode sends the request if it has not been sent yet, and it can itself throw
        // IOException.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAVAILABLE)
            throw serviceUnavailable;
    }

    // Like checkAvailable; an ended session also makes executeWithRetry restore it and try again.
    public final void checkSession(Account2 account, HttpURLConnection connection)
        throws NoBackendSessionException, IOException
    {
        checkAvailable(account, connection);
        if (isSessionExpired(account, connection.getResponseCode()))
            throw new NoBackendSessionException();
    }

    // Any status outside 2xx is an HttpException, except those checkSession reports.
    public final void checkStatus(Account2 account, HttpURLConnection connection)
        throws HttpException, PaymentRequiredException, IOException
    {
        int code = connection.getResponseCode();
        // 402: the server wants a consent first (AppBootstrap.handleAccountError fetches it)
        if (code == 402 && account != null)
            throw new PaymentRequiredException(account, code);
        // A 404 throws HttpException with the error body. A 503 and an expired 401 pass here
        // because checkSession reports them, and a 402 without an account falls through to
        // HttpException.
        if (code / 100 != 2 && code != HttpURLConnection.HTTP_UNAVAILABLE && !isSessionExpired(account, code))
            throw new HttpException(code, readErrorBody(connection));
    }

    public final void validateResponse(Account2 account, HttpURLConnection connection)
        throws HttpException, PaymentRequiredException, NoBackendSessionException, IOException
    {
        // checkSession reports 503 and ended sessions, and checkStatus skips exactly those, so
        // each failing status causes one exception.
        checkSession(account, connection);
        checkStatus(account, connection);
    }

    /**
     * Check of the CSRF token fetch, which reads no body: like the logon check, 401 and 403 are
     * bad credentials and any other status but 200 leaves the account stuck.
     */
    public final void checkCsrfResponse(Account2 account, HttpURLConnection connection)
        throws AccountStuckException, CredentialsInvalidException, HttpException, IOException
    {
        int code = connection.getResponseCode();
        // Unlike in checkStatus, every other 2xx, such as 204, counts as a failure here.
        if (code == HttpURLConnection.HTTP_OK) return;
        if (code == HttpURLConnection.HTTP_UNAVAILABLE)
            throw serviceUnavailable;
        // Without an account, the remaining codes, 401 and 403 included, become a plain
        // HttpException.
        if (account == null)
            throw new HttpException(code);
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN)
            throw new CredentialsInvalidException(account, code);
        // Every other code, such as 500 or 302, leaves the account stuck.
        throw new AccountStuckException(account, code);
    }

    // Merges the cookies that the response sets into the session cookies of the account.
    public final void applyCookies(Account2 account, HttpURLConnection connection)
    {
        if (account == null) return;
        final List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
        if (cookies == null || cookies.isEmpty()) return;

        // A LinkedHashMap keeps the order in which names first appear, and a later put for the
        // same name replaces the value in place, so a renewed cookie keeps its position.
        final Map<String, String> values = new LinkedHashMap<>();
        if (account.sessionCookies != null) {
            // Stored cookies are split on "; ", the same separator that is written back below.
            for (String cookie : account.sessionCookies.split("; ")) {
                int eq = cookie.indexOf('=');
                // eq > 0 drops entries with no name or no '=', such as "=x" or "flag".
                if (eq > 0) values.put(cookie.substring(0, eq), cookie.substring(eq + 1));
            }
        }
        for (String cookie : cookies) {
            // Only the name=value part before the first ';' is kept, so attributes such as Path
            // are dropped; stored "a=1; b=2" with header "b=3; Path=/" gives "a=1; b=3".
            String part = cookie.split(";")[0].trim();
            int eq = part.indexOf('=');
            if (eq > 0) values.put(part.substring(0, eq), part.substring(eq + 1));
        }

        final StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // The separator goes before every entry except the first, which gives "a=1; b=2".
            if (sb.length() > 0) sb.append("; ");
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        account.sessionCookies = sb.toString();
    }

    // The error body as text, or null when there is none.
    public static String readErrorBody(HttpURLConnection connection)
    {
        // A read failure returns null, as a missing error stream does.
        try {
            final InputStream in = connection.getErrorStream();
            if (in == null) return null;
            final byte[] bytes = StreamUtil.readBytes(in);
            in.close();
            // Error bodies are always decoded as UTF-8, whatever charset the response declares.
            return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Splits a Content-Type header into {mime type, charset}. The charset is never null: UTF-8
     * when none is given.
     */
    public static String[] parseContentType(String contentType)
    {
        String mimeType = null;
        String charset = "UTF-8";
        if (contentType != null) {
            final String[] parts = contentType.split(";");
            // "text/html; Charset=\"ISO-8859-1\"" gives {"text/html", "ISO-8859-1"}: the prefix
            // match ignores case, quotes are removed, and a later charset overrides an earlier
            // one. A null input gives {null, "UTF-8"}.
            mimeType = parts[0].trim();
            for (int i = 1; i < parts.length; ++i) {
                final String part = parts[i].trim();
                // length > 8 skips a bare "charset=" with nothing after it, so UTF-8 is kept.
                if (part.regionMatches(true, 0, "charset=", 0, 8) && part.length() > 8) {
                    charset = part.substring(8).replace("\"", "");
                }
            }
        }
        return new String[] { mimeType, charset };
    }

    // A multipart field name, URL-encoded so that it cannot break the header.
    public static String encodeName(String name)
    {
        try {
            // URLEncoder turns a space into '+' and a quote into %22, so my "file" becomes
            // my+%22file%22.
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return name;
        }
    }

    // The body of a response decoded with its charset (HttpResponse.contentType holds the charset).
    public static String readText(HttpResponse response) throws UnsupportedEncodingException
    {
        if (response == null || response.content == null) return null;
        // A null response or null content gives null, and a missing charset falls back to UTF-8;
        // an unknown charset name throws UnsupportedEncodingException.
        return new String(response.content, response.contentType == null ? "UTF-8" : response.contentType);
    }

    // GET of an absolute URL without the credentials of any account.
    public final HttpResponse download(String url) throws HttpException, IOException
    {
        return (HttpResponse) request.execute(null, "GET", url);
    }

    // GET of a JSON object of the backend for the account.
    public final JSONObject fetchJson(Account2 account, String path) throws JSONException
    {
        // The whole body is parsed as one JSON object, so a body that is an array or is not JSON
        // throws JSONException.
        return new JSONObject((String) client.executeWithRetry(account, "GET", path));
    }

    // A request without a body whose answer is not needed.
    public final String send(Account2 account, String method, String path)
    {
        return (String) client.executeWithRetry(account, method, path);
    }
}
