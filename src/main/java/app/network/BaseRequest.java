package app.network;

import app.account.AccountCache;
import app.account.AccountRecord;

import androidx.media3.common.Timeline;

import com.sap.sports.mobile.android.network.ex.AccountLockedException;
import com.sap.sports.mobile.android.network.ex.AccountStuckException;
import com.sap.sports.mobile.android.network.ex.CredentialsIncompleteException;
import com.sap.sports.mobile.android.network.ex.CredentialsInvalidException;
import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.NetworkNotAvailableException;
import com.sap.sports.mobile.android.network.ex.NoBackendSessionException;
import com.sap.sports.mobile.android.network.ex.PaymentRequiredException;
import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.mobile.android.network.ex.ServerUnavailableException;
import com.sap.sports.teamone.v2.sync.CalendarSyncWorker;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;

import app.account.server.Account2;
import app.account.server.NavigationHolder;
import app.account.server.Navigator;

import app.sync.SyncManagerBase;

import app.util.Logger;

/**
 * Base for network requests.
 */
public abstract class BaseRequest {
	// Shared instance: the player's timeline window, or the exception thrown while no network is available.
	public final Object payload;

	/**
	 * The value 1 stores a reusable Timeline.Window. Any other value stores a
	 * NetworkNotAvailableException. executeWithRetry casts payload to the exception, and the
	 * window getters cast it to Timeline.Window.
	 */
	public BaseRequest(int i) {
		switch (i) {
		case 1:
			payload = new Timeline.Window();
			break;
		default:
			payload = new NetworkNotAvailableException();
		}
	}

	/**
	 * Throwing NoBackendSessionException or ServerUnavailableException makes executeWithRetry try
	 * again. Any other exception ends the retry loop at once.
	 */
	public abstract Object execute(Account2 accountRecord, Object... params) throws 
			AccountStuckException, CredentialsInvalidException, HttpException, PaymentRequiredException, NoBackendSessionException, IOException;

	// Executes the request with up to 3 tries, recovering the backend session between the tries
	public Object executeWithRetry(Account2 accountRecord, Object... params) {
		try {
			long sessionTime = 0;

			// A try that finds no valid client session also uses up one of the three tries through
			// continue, without running execute.
			for (int cnt = 1; cnt <= 3; ++cnt) { 
				// The same exception instance is thrown every time, so its stack trace is the one
				// captured when the object was built.
				NetworkNotAvailableException networkException = (NetworkNotAvailableException) payload;
				
				// If the repeat is forced, invalidate the current backend session 
				if (cnt > 1) {
					// The write lock waits until no request holds the read lock, so cookies and
					// the session are reset while no request is running on this account.
					accountRecord.lock.writeLock().lock();
					try {
						if (accountRecord.isLocked()) {
							throw new AccountLockedException();
						}
		
						if (CookieHandler.getDefault() != null) {
							if (Logger.isDebugEnabled())
								Logger.debug(getClass(), "Resetting cookie handler");
							// With no default handler, HttpURLConnection does not store or send
							// cookies by itself. Cookies go out only through
							// applyCredentialHeaders.
							CookieHandler.setDefault(null);
						}
		
						if (! SyncManagerBase.monitor.refreshNetworkStatus()) {
							throw networkException;
						}
		
						// If there has not been a session change since the time the failure occurred ...
						if (sessionTime >= accountRecord.sessionTimeStamp) {
							if (Logger.isDebugEnabled())
								Logger.debug(getClass(), "Recovering backend session");
							restoreSession(accountRecord);
						}
					} finally {
						accountRecord.lock.writeLock().unlock();
					}
				}

				accountRecord.lock.readLock().lock();
				// Remember time stamp of this session trial 
				sessionTime = accountRecord.sessionTimeStamp;
				try {
					if (accountRecord.isLocked()) {
						throw new AccountLockedException();
					}

					if (CookieHandler.getDefault() != null) {
						if (Logger.isDebugEnabled())
							Logger.debug(getClass(), "Resetting cookie handler");
						CookieHandler.setDefault(null);
					}

					if (! SyncManagerBase.monitor.refreshNetworkStatus()) {
						throw networkException;
					}

					// If there is no session, just try again
					if (! accountRecord.isSessionValid()) {
						if (Logger.isDebugEnabled())
							Logger.debug(getClass(), "No client session");
						continue;
					}

					// Try to execute server request
					return execute(accountRecord, params);
				} catch (NoBackendSessionException ex) {
					if (Logger.isDebugEnabled())
						Logger.debug(getClass(), "No backend session");
				} catch (ServerUnavailableException ex) {
					if (Logger.isDebugEnabled())
						Logger.debug(getClass(), "Account unavailable");
					accountRecord.setNetworkFailed(true);
				} finally {
					// The read lock is released before the next try takes the write lock, so this
					// thread never holds both.
					accountRecord.lock.readLock().unlock();
				}
			}
			
			// After 3 failures something serious is broken
			throw new ProcessingException("Maximum number of tries for network request");
		} catch (Throwable ex) {
			// Every failure comes out unchanged through rethrow, including the ProcessingException
			// above and checked exceptions from execute.
			throw rethrow(ex);
		}
	}

	// Executes the request and, if the server is unavailable, migrates the account to its new server and retries once
	public Object executeWithServerMigration(Account2 accountRecord, Object... params) throws 
			AccountStuckException, CredentialsInvalidException, HttpException, PaymentRequiredException,
			NoBackendSessionException, IOException {
		try {
			return execute(accountRecord, params);
		} catch (ServerUnavailableException ex) {
			Account2 account = accountRecord;
			NavigationHolder navigator = NavigationHolder.instance;
			try {
				Logger.info(Navigator.class,
						"Attempting migration of account " + account);
	
				String oldServerUrl = navigator.getCurrentServerUrl(account);
	
				String newServerUrl = navigator.findNewServerUrl(oldServerUrl);
				if (newServerUrl == null) {
					throw new ProcessingException("New server URL not found");
				}
				AccountCache cache = AccountCache.instance;
				synchronized (cache) {
					String username = account.username;
					// An account that is not an AccountRecord fails here, and the catch below
					// reports it as a failed migration.
					AccountRecord record = (AccountRecord) account;
					synchronized (cache) {
						cache.requestMigration(record, newServerUrl, username);
						// Calendar sync is rescheduled only after the credentials have moved to
						// the new server.
						CalendarSyncWorker.logMessage(record.accountId);
					}
				}
	
				Logger.info(Navigator.class,
					"Successful migration of account " + account);
			} catch (Exception ex2) {
				Logger.error(Navigator.class,
						"Failed migration of account " + account, ex2);
	
				// Any migration failure is replaced by the navigator's unavailable error. The
				// original cause is only logged.
				throw navigator.serviceUnavailable;
			}
			
			return execute(accountRecord, params);
		}
	}

	// Builds the final request URL based on the type of the server
	public static URL buildUrl(Account2 account, String path) throws MalformedURLException {
		// Paths under the application prefix get applicationUrlPrefix, and other paths starting
		// with "/" get serverUrlPrefix. Any other path, or any path with a null account, must
		// already be a full URL, or new URL throws MalformedURLException.
		if (account != null) {
			if (path.startsWith("/sap/sports/")) {
				path = account.applicationUrlPrefix + path;
			} else if (path.startsWith("/")) {
				path = account.serverUrlPrefix + path;
			}
		}
		
		return new URL(path);
	}

	// Restores the backend session with the restorer matching the authentication type of the server
	public static void restoreSession(Account2 account) throws
			AccountStuckException, CredentialsIncompleteException,
			CredentialsInvalidException, HttpException, NoBackendSessionException,
			ProcessingException, IOException, JSONException {
		NavigationHolder navigator = NavigationHolder.instance;
		// Each classification gets its own session restorer. Any other value throws
		// ProcessingException, and classifyServerUrl is called a second time only to build the
		// message.
		switch (NavigationHolder.instance.classifyServerUrl(account.serverUrlPrefix)) {
			case 2:
				navigator.oauthSessions.restoreSession(account);
				return;
			case 3:
				navigator.basicSessions.restoreSession(account);
				return;
			case 4:
				navigator.samlSessions.restoreSession(account);
				return;
			default:					
				throw new ProcessingException("No session restore for authentication type "
					+ NavigationHolder.instance.classifyServerUrl(account.serverUrlPrefix));
		}
	}
	
	/**
	 * A null account sends no credentials. Cookie and Authorization are set independently, so a
	 * request may carry both, one or neither.
	 */
	public static void applyCredentialHeaders(Account2 accountRecord, HttpURLConnection connection)
	{
		Account2 account = accountRecord;

		if (account != null){
            String sessionCookies = account.sessionCookies;
            if (sessionCookies != null) {
            	connection.setRequestProperty("Cookie", sessionCookies);
            }
        }

		if (account != null){
            String authorization = account.sessionAuthHeader;
            if (authorization != null) {
            	connection.setRequestProperty("Authorization", authorization);
            }
        }    	
    }

	// Joins the name=value parts of all Set-Cookie headers, or returns null if there are none
	public static String extractCookies(HttpURLConnection connection)
	{
    	List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
    	
    	if (cookies == null || cookies.isEmpty()) {
    		return null;
    	}    	
    	
    	StringBuilder sb = new StringBuilder(); 
    	for (String cookie : cookies) {
        	// Only the part before the first ";" is kept, which drops attributes. For example
        	// "a=1; Path=/" and "b=2; HttpOnly" join to "a=1; b=2".
        	String[] elems = cookie.split(";");
        	if (elems.length > 0 && elems[0].contains("=") && sb.length() > 0) {
        		sb.append("; ");
        	}
        	sb.append(elems[0]);
    	}
    	return sb.toString();
	}
	
    // Returns true if HTTP status will trigger a redirect i.e. the location is retrieved 
	// by the caller from the corresponding HTTP header, and will then be processed as a 
	// separate request
	public static boolean isRedirectStatus(int status)
	{
		switch (status)
		{
			case HttpURLConnection.HTTP_MOVED_PERM:
			case HttpURLConnection.HTTP_MOVED_TEMP:
			case HttpURLConnection.HTTP_SEE_OTHER:				
			case 307: // Temporary redirect without changing HTTP method
			case 308: // Permanent redirect without changing HTTP method
				return true;
		}
		
		return false;
	}

	/**
	 * 60000 ms is 60 seconds.
	 */
	public int getTimeoutMs() {
		return 60000;
	}

    // Throws the given throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
