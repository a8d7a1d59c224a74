package app.session;

import app.account.AccountRecord;
import app.account.server.NavigationHolder;
import app.logon2.OAuthCodeLogon;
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
 * account's user name and password (form logon).
 */
public final class SessionLogonTask extends ListenedTask {
    /** OAuth authorization code, or null for a user name and password logon */
    public final String code;

    public SessionLogonTask(AccountRecord account, String code, TaskListener listener) {
        super(account, (byte) 0, listener);
        this.code = code;
    }

    @Override
    public final Object compute() throws AccountStuckException, CredentialsIncompleteException,
            CredentialsInvalidException, HttpException, NoBackendSessionException, ProcessingException,
            IOException, JSONException {
        if (code != null) new OAuthCodeLogon().logon(session, code);
        else NavigationHolder.instance.basicSessions.logon(session);
        return session;
    }
}
