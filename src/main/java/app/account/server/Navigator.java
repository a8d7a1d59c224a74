/*
 * Maps the short forms users type for a platform server (a subdomain, or a subdomain plus region)
 * to full https URLs, and normalizeServerUrl maps them back. The host pattern's subdomain and
 * region groups also feed applyDefaultAuthServer, which sets the OAuth server that getTokenUrl and
 * buildClientQuery then read from the account. checkResponse turns failed HTTP status codes into
 * typed exceptions. openLink sends URLs on the account's own server to a scheduled SignInTask and
 * opens all other URLs in an external viewer.
 */
package app.account.server;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sap.sports.mobile.android.network.ex.AccountStuckException;
import com.sap.sports.mobile.android.network.ex.CredentialsInvalidException;
import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.ProcessingException;

import signin.SignInTask;
import app.account.AccountRecord;
import app.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Navigator extends NavigationHolder
{

    /**
     * Group 1 is the subdomain, group 2 the region and group 3 an optional path. Because group 1
     * is greedy and may contain dots, the region is the last label before the platform domain, so
     * a host a.b.us20 gives "a.b" and "us20".
     */
    public static final Pattern hostPattern = Pattern.compile("^https://([\\w\\d+-.]+)\\.(["
        + "\\w\\d+-.]+)\\.platform\\.example(/.*)?$");

    /**
     * Group 1 is the scheme and host; group 2 is the path from the first slash up to any
     * whitespace.
     */
    public static final Pattern pathPattern = Pattern.compile("^(https://[^/]+)(/\\S*)");

    // The one navigator: building it registers it as NavigationHolder.instance
    public Navigator()
    {
        instance = this;
    }

    /**
     * Each parameter starts with "&" so the result can be appended to an existing query. For
     * example, clientId "c" with tenantId "t" gives "&client_id=c&app_tid=t", only subdomain "s"
     * gives "&subdomain=s", and neither gives an empty string.
     */
    public static String buildClientQuery(Account2 account)
    {
        final StringBuilder out = new StringBuilder();
        if (account.clientId != null)
        {
            // the tenant id is only sent together with the client id
            out.append("&client_id=").append(account.clientId);
            if (account.tenantId != null)
            out.append("&app_tid=").append(account.tenantId);
        }
        else if (account.subdomain != null)
        {
            out.append("&subdomain=").append(account.subdomain);
        }
        return out.toString();
    }

    @Override
    public final String resolveServerUrl(String url)
    {
        if (url == null) return null;

        // subdomain only, default region assumed
        if (url.matches("[\\w\\d+-]+")) {
            // For example, "acme" becomes the https host acme.eu10 under the platform domain, with
            // path /m.
            return "https://" + url + ".eu10.platform.example/m";
        }

        // subdomain and region given
        if (url.matches("[\\w\\d+-]+\\.[\\w\\d+-]+")) {
            return "https://" + url + ".platform.example/m";
        }

        // prepend scheme to host-only
        String fullUrl = url.startsWith("https://") ? url : "https://".concat(url);

        final Matcher m = hostPattern.matcher(fullUrl);
        // group(3) is null when the URL has no path. Null and every path other than the service
        // API path become /m, so acme.us20 with path /x resolves to acme.us20 with path /m.
        if (m.find() && m.groupCount() >= 2)
        {
            String path;
            if (m.groupCount() >= 3) {
                path = m.group(3);
            } else {
                path = null;
            }
            if (!"/api/platform-service-api/v1".equals(path)) {
                // for all other paths, set path to mobile
                path = "/m";
            }
            return "https://" + m.group(1) + "." + m.group(2) + ".platform.example" + path;
        }
        // The input is returned as given, without the added scheme, when it is not a platform URL.
        return url;
    }

    public final void checkResponse(Account2 account, HttpURLConnection connection)
        throws AccountStuckException, CredentialsInvalidException, HttpException, IOException
    {
        int code = connection.getResponseCode();
        // Only 200 and 201 pass; every other code throws.
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED)
        {
            // 503 is checked first, so no error body is read for it.
            if (code == HttpURLConnection.HTTP_UNAVAILABLE)
            throw serviceUnavailable;
            String message = readErrorBody(connection);
            // Without an account only a plain HttpException can be built; with one, 401 and 403
            // mean invalid credentials and any other code means a stuck account.
            if (account == null)
                throw new HttpException(code, message);
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN)
                throw new CredentialsInvalidException(account, code, message);
            throw new AccountStuckException(account, code, message);
        }
    }

    public final int classifyServerUrl(String url)
    {
        // Returns 4 for a URL on the platform host, 3 for any other non-empty string and 0 for
        // null or empty.
        if (url != null && !url.isEmpty())
        {
            if (hostPattern.matcher(url).find())
            return 4;
            return 3;
        }
        return 0;
    }

    public final String extractRelativePath(Account2 account, String url)
    {
        if (url != null && !url.isEmpty()) {
            Matcher m = pathPattern.matcher(url);
            if (m.find() && m.groupCount() > 1 && account.serverUrlPrefix.equals(m.group(1))) {
                return m.group(2);
            }
        }
        return null;
    }

    public final boolean applyDefaultAuthServer(AccountRecord account)
    {
        try
        {
            String area = null;
            String provider = null;

            final Matcher m = hostPattern.matcher(account.serverUrlPrefix);
            if (m.find() && m.groupCount() >= 2)
            {
                area = m.group(1);
                provider = m.group(2);
            }

            // No field has been changed yet, so a URL that does not match leaves the account as it
            // was; the exception is caught below, logged, and false is returned.
            if (area == null) throw new ProcessingException("Bad server url " + account.serverUrlPrefix);

            // Clearing the client and tenant ids makes buildClientQuery send the subdomain
            // instead.
            account.authServerUrl = null;
            account.tenantId = null;
            account.clientId = null;
            account.subdomain = area;
            account.region = provider;
            // For region "us20" this is the oauth host for that region with path /oauth;
            // getTokenUrl appends /token.
            account.authServerUrl =  "https://oauth." + account.region + ".platform.example/oauth";
            return true;
        }
        catch (Exception ex)
        {
            Logger.error(Navigator.class, "Error creating default auth server", ex);
        }
        return false;
    }

    public final void launchSignIn(int requestCode, Account2 account, Activity activity, String url)
    {
        SignInTask task = new SignInTask(requestCode, account, activity, url);
        task.schedule((byte) 4);
    }

    public final void openLink(int requestCode, Account2 account, Activity activity, String url)
    {
        // links outside the account's server are opened externally; a path (e.g. /welcome) is one
        // of the account's server
        final String path = url.startsWith("/") ? url : extractRelativePath(account, url);
        if (path == null)
        {
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A positive requestCode asks for a result; 0 or a negative one starts the viewer
            // without one.
            if (requestCode > 0)
            activity.startActivityForResult(intent, requestCode);
            else activity.startActivity(intent);
        }
        else
        {
            launchSignIn(requestCode, account, activity, path);
        }
    }

    /**
     * Reverses resolveServerUrl for URLs whose path is /m. For example, acme.eu10 with /m gives
     * "acme", and acme.us20 with /m gives "acme.us20". The https scheme is required for a match,
     * and any other URL comes back unchanged.
     */
    public final String normalizeServerUrl(String serverUrl)
    {
        if (serverUrl == null) return null;
        final Matcher m = hostPattern.matcher(serverUrl);
        if (m.find() && m.groupCount() >= 3 && "/m".equals(m.group(3)))
        {
            // the default region is omitted
            if ("eu10".equals(m.group(2)))
            return m.group(1);
            return m.group(1) + "." + m.group(2);
        }
        return serverUrl;
    }

    public final String getTokenUrl(Account2 account) throws ProcessingException
    {
        // Needs authServerUrl, which applyDefaultAuthServer sets.
        if(account.authServerUrl == null) throw new ProcessingException("No auth server");
        return account.authServerUrl + "/token";
    }
}
