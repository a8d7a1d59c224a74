/*
 * Network task that makes sure an account has a server session before the logon screen goes on.
 * compute restores a session through BaseRequest only when the account holds neither cookies nor
 * an authorization header, and returns the account. On success it hands the account to the waiting
 * activity's completeLogon. On error it sets the activity's state and shows the logon-failed
 * toast. Without an activity, both callbacks do nothing.
 */
package app.session;

import app.account.AccountRecord;
import app.core.AppBootstrap;
import app.network.BaseRequest;
import app.task.NetworkTask;
import app.util.Logger;

import com.sap.sports.mobile.android.network.ex.AccountStuckException;
import com.sap.sports.mobile.android.network.ex.CredentialsIncompleteException;
import com.sap.sports.mobile.android.network.ex.CredentialsInvalidException;
import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.NoBackendSessionException;
import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.teamone.R;
import com.sap.sports.teamone.base.logon.LogonActivity;

import java.io.IOException;

import org.json.JSONException;

/**
 * Performs the server logon of an account: opens a session with the logon strategy of the
 * account's server type when the account holds none. With an activity the task completes the
 * logon on it when done; without one the caller completes the logon itself.
 */
public final class PerformLogonTask extends NetworkTask {
    /** Logon screen waiting for the task, or null */
    public final LogonActivity activity;

    public PerformLogonTask(LogonActivity activity, AccountRecord account) {
        super(account, (byte) 0);
        this.activity = activity;
    }

    @Override
    public final Object compute() throws AccountStuckException, CredentialsIncompleteException,
            CredentialsInvalidException, HttpException, NoBackendSessionException, ProcessingException,
            IOException, JSONException {
        // An account that holds session cookies or an authorization header keeps its session; an
        // expired one is restored by the request layer on its first request.
        if (session.sessionCookies == null && session.sessionAuthHeader == null) {
            Logger.info(PerformLogonTask.class, "Server logon for account " + session.accountId);
            // Any exception thrown here ends compute and leads to onError.
            BaseRequest.restoreSession(session);
        }
        return session;
    }

    @Override
    public final void onSuccess() {
        // Runs only after compute has returned without throwing.
        if (activity != null) activity.completeLogon((AccountRecord) session);
    }

    @Override
    public final void onError() {
        if (activity != null) {
            activity.setState(1);
            // The toast appears only when a logon screen is waiting.
            AppBootstrap.showToast(R.string.logonFailed);
        }
    }
}
