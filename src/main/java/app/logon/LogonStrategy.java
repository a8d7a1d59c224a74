/*
 * Base for ways of opening a backend session: subclasses implement logon for an account with
 * optional extra parameters. restoreSession reuses that same logon with no parameters, so session
 * restoration always follows the strategy's own logon path. Every checked exception logon declares
 * passes straight through restoreSession to its caller.
 */
package app.logon;

import app.account.server.Account2;

import com.sap.sports.mobile.android.network.ex.AccountStuckException;
import com.sap.sports.mobile.android.network.ex.CredentialsIncompleteException;
import com.sap.sports.mobile.android.network.ex.CredentialsInvalidException;
import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.NoBackendSessionException;
import com.sap.sports.mobile.android.network.ex.ProcessingException;

import java.io.IOException;

import org.json.JSONException;

/**
 * A way of logging on to the backend (app.logon2): logon opens a new session for the account and
 * stores it in the account's session fields.
 */
public abstract class LogonStrategy {

	/**
	 * Called from restoreSession, params arrives as an empty array, so implementations have to
	 * work with no extra parameters.
	 */
	public abstract void logon(Account2 account, Object... params) throws AccountStuckException,
			CredentialsIncompleteException, CredentialsInvalidException, HttpException, NoBackendSessionException,
			ProcessingException, IOException, JSONException;

	/**
	 * Opens a new session with the credentials the account holds; used by the request layer when
	 * the session has expired.
	 */
	public void restoreSession(Account2 account) throws AccountStuckException, CredentialsIncompleteException,
			CredentialsInvalidException, HttpException, NoBackendSessionException, ProcessingException,
			IOException, JSONException {
		logon(account);
	}

}
