/*
 * Runs one backend request for a person and returns a single string field of the JSON answer as
 * the task result, which the ListenedTask base passes on to its listener. The account and listener
 * go to the superclass, and this class keeps only the person id.
 */
package lookup;

import app.account.server.Account2;
import app.account.server.NavigationHolder;
import app.task.ListenedTask;
import app.task.TaskListener;
import app.util.JsonUtils;

import com.sap.sports.mobile.android.network.ex.ProcessingException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the private room of the signed-in user with a person. The result is the id of that
 * room (null if the backend names none), which the listener opens once the room list is synced.
 */
public final class PersonLookupTask extends ListenedTask {
    /** The person whose private room is looked up. */
    public final String personId;

    public PersonLookupTask(Account2 account, String personId, TaskListener listener) {
        super(account, (byte) 0, listener);
        this.personId = personId;
    }

    @Override
    public final Object compute() throws ProcessingException, UnsupportedEncodingException, JSONException {
        // The person id is put into the path exactly as given. session is the one the superclass
        // holds for the account.
        JSONObject json = NavigationHolder.instance.fetchJson(session, "/sap/sports/pe/api/messaging/v2/service/rest/messaging/person/" + personId + "/privateRoom");
        // Same key as in the person JSON.
        return JsonUtils.optString(json, "privateRoomId", null);
    }
}
