/*
 * Fetches the signed-in person's messaging profile as JSON, parses it into a LoginPerson and
 * returns it. When debug logging is on and the parsed person does not match the account record, it
 * logs the raw response and dumps the account's stored values for comparison. The person is
 * returned in both cases.
 */
package app.media;

import app.account.AccountCache;
import app.account.AccountRecord;
import app.task.ListenedTask;
import app.task.TaskListener;
import app.teamone.parsers.LoginPersonParser;
import app.util.Logger;

import app.account.server.Account2;
import app.account.server.NavigationHolder;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.teamone.v2.person.LoginPerson;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginPersonTask extends ListenedTask {
    public LoginPersonTask(Account2 account, byte priority, TaskListener listener) {
        super(account, priority, listener);
    }

    @Override
    public final Object compute() throws ProcessingException, UnsupportedEncodingException, JSONException {
        Account2 account = session;
        NavigationHolder navHolder = NavigationHolder.instance;
        JSONObject json = navHolder.fetchJson(account, "/sap/sports/pe/api/messaging/v2/service/rest/messaging/me");
        LoginPerson loginPerson = LoginPersonParser.parse(json);
        // The debug check comes first, so the comparison, the cast and the JSON serialization run
        // only when debug logging is enabled.
        if(Logger.isDebugEnabled() && !loginPerson.equalsAccount((AccountRecord) account)) {
            String jsonText = json.toString();
            Logger.debug(LoginPersonTask.class, "Login person JSON response: " + jsonText);
            Logger.debug(LoginPersonTask.class, "Login person differs from account. Account values:");
            AccountCache.instance.dump((AccountRecord) account);
        }
        return loginPerson;
    }
}
