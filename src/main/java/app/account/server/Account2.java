/*
 * Holds one server account's address, credentials, session tokens, tenant and person details and
 * OAuth settings. Each constructor fills the fields, from arguments for a new account or from a
 * JSON object for a restored one, and then calls the abstract initialize as its last step.
 * clearSession resets the session fields and isSessionValid reads the session timestamp and
 * expiry. compareTo, getAccountKey and toString identify an account by its username together with
 * serverUrlPrefix.
 */
package app.account.server;

import storage.FileStore;

import app.util.JsonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Account2 implements Comparable
{
    /**
     * Matches only the scheme and host of an https URL and stops before the first slash, so http
     * URLs never match.
     */
    public static final Pattern hostPattern = Pattern.compile("^https://[^/]+");

    public int dbVersion;

    public FileStore primaryAuth;      public FileStore secondaryAuth;

    public static String extractHost(String url)
    {
        if (url != null)
        {
            Matcher match = hostPattern.matcher(url);
            if (match.find())
            {
                return match.group();
            }
        }
        return null;
    }

    /**
     * A random hex id for a new account, or the stored id when restored from JSON.
     */
    public final String accountId;
    public boolean pending;

    // scheme and host part of the server url
    public String serverUrlPrefix;
    // prefix of the application paths (/sap/sports/...)
    public String applicationUrlPrefix;
    public String serverUrl;
    public String username;
    public String password;

    public String sessionCsrfToken;
    public String sessionCookies;
    public String sessionAuthHeader;
    public String accessToken;
    public String refreshToken;
    /**
     * sessionTimeStamp 0 means no session, and sessionExpiresAt 0 means the session has no expiry;
     * isSessionValid relies on both.
     */
    public long sessionTimeStamp;
    public long sessionExpiresAt;

    public HashMap extras;

    public String tenantName;
    public String tenantPictureId;
    public String personId;
    public String personName;
    public String personPictureId;

    public long lastLogon;
    public int state;
    public boolean migrationRequested;

    public String tenantId;
    public String clientId;
    public String subdomain;
    public String region;
    public String email;
    public String authServerUrl;

    public ReentrantReadWriteLock lock;

    public File storageFile;
    public HashMap headers;
    public String cookieHeader;
    public String csrfHeader;
    public String lastError;

    // per-account storage and network state, set up by initialize
    public HashMap<String, Object> pendingTasks;
    public HashMap<String, Object> pendingUploads;
    /**
     * A field initializer runs before either constructor body, so this map already exists when
     * initialize is called.
     */
    public final HashMap<String, Object> persistenceObjects = new HashMap<String, Object>();
    public File accountDir;
    public FileStore store;
    public FileStore objectStore;
    public String displayLabel;
    public String urlPattern;
    public boolean networkFailed;
    // PKCE verifier of a pending OAuth code logon
    public String codeVerifier;
    public boolean synced;

    /**
     * Runs inside the Account2 constructor, after the fields are set, so a subclass's own field
     * initializers and constructor body have not run yet when it is called.
     */
    public abstract void initialize();

    public Account2(String serverUrl, String username, String password)
    {
        // A non-negative int gives up to 8 hex digits, e.g. 255 gives "ff"; a negative int gives
        // its two's-complement form, e.g. -1 gives "ffffffff".
        this.accountId = Integer.toHexString(JsonUtils.random.nextInt());
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
        lastLogon =  0L;
        state = 0;
        // New accounts start at dbVersion 7, while restored ones read it from JSON and fall back
        // to 0 when the key is absent.
        dbVersion = 7;
        initialize();
    }

    public Account2(JSONObject json) throws JSONException
    {
        // Every key is optional: a missing string key leaves its field null, and a missing state
        // or dbVersion leaves 0.
        serverUrl = JsonUtils.optString(json, "serverUrl", null);
        serverUrlPrefix = JsonUtils.optString(json, "serverUrlPrefix", null);
        username = JsonUtils.optString(json, "username", null);
        accountId = JsonUtils.optString(json, "accountId", null);
        password = JsonUtils.optString(json, "password", null);
        lastLogon = JsonUtils.optLong(json, "lastLogon");
        state = JsonUtils.optInt(json, "state", 0);
        migrationRequested = JsonUtils.optBoolean(json,"migrationRequested");
        dbVersion = JsonUtils.optInt(json,"dbVersion", 0);
        tenantName = JsonUtils.optString(json, "tenantName", null);
        tenantPictureId = JsonUtils.optString(json, "tenantPictureId", null);
        personId = JsonUtils.optString(json, "personId", null);
        personName = JsonUtils.optString(json, "personName", null);
        personPictureId = JsonUtils.optString(json, "personPictureId", null);
        sessionCsrfToken =  JsonUtils.optString(json, "sessionCsrfToken", null);
        sessionCookies =  JsonUtils.optString(json, "sessionCookies", null);
        sessionAuthHeader =  JsonUtils.optString(json, "sessionAuthHeader", null);
        accessToken =  JsonUtils.optString(json, "accessToken", null);
        refreshToken =  JsonUtils.optString(json, "refreshToken", null);
        sessionTimeStamp = JsonUtils.optLong(json, "sessionTimeStamp");
        sessionExpiresAt = JsonUtils.optLong(json, "sessionExpiresAt");

        email = JsonUtils.optString(json, "email", null);
        clientId = JsonUtils.optString(json, "clientId", null);
        tenantId = JsonUtils.optString(json, "tenantId", null);
        subdomain = JsonUtils.optString(json, "subdomain", null);
        region = JsonUtils.optString(json, "region", null);
        authServerUrl = JsonUtils.optString(json, "authServerUrl", null);
        // Called last so that initialize sees all restored fields.
        initialize();
    }

    @Override
    public final int compareTo(Object o)
    {
        Account2 other = (Account2) o;
        int res = serverUrlPrefix.compareTo(other.serverUrlPrefix);
        if (res != 0) return res;

        String thisName = username;
        String thatName = other.username;
        if (thisName == null)
        {
            if (thatName == null) return 0;
            return -1;
        }
        if (thatName == null) return 1;
        return thisName.compareTo(thatName);
    }

    public final String getAccountKey()
    {
        String key = serverUrlPrefix;
        // The username and prefix are lowercased before hashing, so "Bob" and "bob" on the same
        // server get the same key. The key is the hex String.hashCode, so different accounts can
        // share a key.
        return Integer.toHexString((username + "@" + key).toLowerCase().hashCode());
    }

    public abstract void setNetworkFailed(boolean failed);

    public final boolean isLocked()
    {
        // Any state of 100 or above counts as locked.
        return state >= 100;
    }

    /**
     * After this, isSessionValid returns false because the timestamp is 0. The username and
     * password are kept.
     */
    public final void clearSession()
    {
        refreshToken = null;
        accessToken = null;

        sessionCsrfToken = null;
        sessionCookies = null;
        sessionAuthHeader = null;
        sessionTimeStamp = 0;
        sessionExpiresAt = 0;
    }

    public abstract void release();

    public final boolean isSessionValid()
    {
        // For example, a set timestamp with expiresAt 0 stays valid, and an expiresAt already in
        // the past makes the session invalid.
        if (sessionTimeStamp > 0)
            return sessionExpiresAt == 0 || sessionExpiresAt > System.currentTimeMillis();
        return false;
    }

    public abstract AccountJson toJson() throws JSONException;

    @Override
    public final String toString()
    {
        // Prints the id, then the lowercased username@prefix, and leaves out the password.
        return accountId + " " + (username + "@" + serverUrlPrefix).toLowerCase();
    }
}
