/*
 * Logs an account on for the first time and returns it. With a code it exchanges the code through
 * OAuthCodeLogon. Otherwise it may run PasswordChangeLogon with newPassword and then the shared
 * client's form logon. newPassword is not final and is read only when compute runs, so it must be
 * set before the task starts for the change to happen. escalate does nothing, so failures reach
 * only the listener.
 */
package app.session;

import app.account.AccountRecord;
import app.account.server.NavigationHolder;
import app.logon2.OAuthCodeLogon;
import app.logon2.PasswordChangeLogon;
import app.task.ListenedTask;
import app.task.TaskListener;

import com.sap.sports.mobile.android.network.ex.AccountStuckException;
import com.sap.sports.mobile.android.network.ex.CredentialsIncompleteException;
import com.sap.sports.mobile.android.network.ex.CredentialsInvalidException;
import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.NoBackendSessionException;
import com.sap.sports.mobile.android.network.ex.ProcessingException;

import java.io.IOException;

import org.json.JSONException;

/**
 * Opens the first session of an account on the logon screen and returns the account. With an
 * authorization code it exchanges the code for tokens (OAuth); without one it logs on with the
 * account's user name and password (form logon), after a password change when one is asked for.
 */
public final class SessionLogonTask extends ListenedTask {
    /** OAuth authorization code, or null for a user name and password logon */
    public final String code;
    /** New password that the server's password change takes before the form logon, or null */
    public String newPassword;

    /**
     * Task mode 0. The listener is passed on to the superclass.
     */
    public SessionLogonTask(AccountRecord account, String code, TaskListener listener) {
        super(account, (byte) 0, listener);
        this.code = code;
    }

    @Override
    public final Object compute() throws AccountStuckException, CredentialsIncompleteException,
            CredentialsInvalidException, HttpException, NoBackendSessionException, ProcessingException,
            IOException, JSONException {
        // A code skips the password path entirely, and newPassword is ignored.
        if (code != null) new OAuthCodeLogon().logon(session, code);
        else {
            // After the server asked for a new password, its change call takes the new password
            // with the old one first; the form logon then uses the new one.
            if (newPassword != null) new PasswordChangeLogon().logon(session, newPassword);
            // If the password change throws, the form logon is never attempted.
            NavigationHolder.instance.basicSessions.logon(session);
        }
        return session;
    }

    /**
     * The logon screen shows the errors of its own logon (LoadCallback, LogonCallback): no restart
     * of the app for an account that the cache does not hold yet.
     */
    @Override
    public void escalate() {
    }
}
