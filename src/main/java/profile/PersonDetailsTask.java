/*
 * Fetches one person's JSON from the messaging service, parses it into a business object, and
 * hands it to the PersistenceSyncTask base, which stores it under a key built from the person id.
 * The key prefix has to match what later reads the stored person.
 */
package profile;

import app.account.server.Account2;
import app.account.server.NavigationHolder;
import app.logon.LogonCallback;
import app.sync2.PersistenceSyncTask;
import app.teamone.parsers.DetailedPersonParser;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.mobile.android.persistence.BusinessObject;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to synchronize the details of one person from the backend into the
 * "DetailedPerson-&lt;personId&gt;" persistence of the account. The listener gets the fetched
 * DetailedPerson, or null if the backend returned no valid person.
 */
public final class PersonDetailsTask extends PersistenceSyncTask {
    /** The person whose details are fetched. */
    public final String personId;

    /** Creates a new sync task instance for the details of the person. */
    public PersonDetailsTask(Account2 account, String personId, LogonCallback callback) {
        // For example, person id 42 gives the key "DetailedPerson-42". The same id is used
        // unchanged in the request path.
        super(account, "DetailedPerson-" + personId, callback);
        this.personId = personId;
    }

    @Override
    public final BusinessObject fetchBackendObject() throws ProcessingException, UnsupportedEncodingException, JSONException {
        // The answer is the person JSON itself, as DetailedPerson reads it.
        JSONObject json = NavigationHolder.instance.fetchJson(session, "/sap/sports/pe/api/messaging/v2/service/rest/messaging/person/" + personId);
        // The result is cast to BusinessObject, so the parser must return one or null. Any other
        // type throws ClassCastException.
        return (BusinessObject) new DetailedPersonParser().parseObject(json, null);
    }
}
