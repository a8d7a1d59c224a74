/*
 * Fetches the state of a message as a JSON string and broadcasts it from onSuccess. Later, applyTo
 * turns that string into the adapter's lists through parseEntries. compute stores the string in
 * state, which onSuccess reads, and a null answer sends no broadcast. Keeping the state as text
 * lets it travel as a string extra of the intent.
 */
package request;

import android.content.Intent;

import app.account.AccountRecord;
import app.account.server.NavigationHolder;
import app.feed.ReactionEntry;
import app.sync3.SyncHelper;
import app.task.NetworkTask;
import app.teamone.parsers.PersonCache;
import app.util.JsonUtils;
import app.util2.DateParser;

import com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter;
import com.sap.sports.teamone.v2.person.Person;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the delivery state of an own message: who has viewed and confirmed it, who replied to
 * it and who downloaded its attachments. The answer is sent as a "feedItemState" broadcast, which
 * the room feed applies to its thread detail rows with {@link #applyTo}.
 */
public final class FeedItemStateRequest extends NetworkTask {

	public final String feedId;
	/**
	 * Set by compute. It is null when the backend sent no JSON.
	 */
	public String state;

	public FeedItemStateRequest(AccountRecord account, String feedId) {
		super(account, (byte) 0);
		this.feedId = feedId;
		// The feed id is added to the task key, so each message gets its own key.
		addKeySuffix(feedId);
	}

	@Override
	public final Object compute() throws JSONException {
		JSONObject json = NavigationHolder.instance.fetchJson(session,
			"/sap/sports/pe/api/messaging/v2/service/rest/messaging/message/" + feedId + "/state");
		state = json == null ? null : json.toString();
		return state;
	}

	@Override
	public final void onSuccess() {
		if (state != null) {
			Intent intent = new Intent("feedItemState");
			intent.putExtra("accountId", session.accountId);
			intent.putExtra("feedId", feedId);
			intent.putExtra("state", state);
			SyncHelper.sendBroadcast(intent);
		}
	}

	/**
	 * Fills the own-message sections of the adapter from a state answer: viewers (viewedAt,
	 * readConfirmedAt), replies (postedAt) and downloads (downloadedAt). Persons not in the person
	 * cache are skipped.
	 */
	public static void applyTo(FeedItemArrayAdapter adapter, String state) throws JSONException {
		// state must be the JSON text from the broadcast. Invalid text throws JSONException here,
		// before any adapter list is replaced.
		JSONObject json = new JSONObject(state);
		PersonCache persons = adapter.personStore;
		// A missing array gives an empty list, so all three lists are replaced on every successful
		// call and never keep values from an earlier answer.
		adapter.ownReactions = parseEntries(persons, json.optJSONArray("viewers"), "viewedAt", "readConfirmedAt");
		adapter.ownComments = parseEntries(persons, json.optJSONArray("replies"), "postedAt", null);
		adapter.ownAttachments = parseEntries(persons, json.optJSONArray("downloads"), "downloadedAt", null);
	}

	/**
	 * Builds one ReactionEntry for each array element whose person the cache knows. startKey gives
	 * the first time, and endKey gives the second time, or null when endKey is null.
	 */
	public static ArrayList parseEntries(PersonCache persons, JSONArray array, String startKey, String endKey) throws JSONException {
		ArrayList entries = new ArrayList();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// If an element is not a JSON object, this throws and the whole list is abandoned.
				JSONObject entry = array.getJSONObject(i);
				Person person = persons.findPerson(JsonUtils.optString(entry, "personId", null));
				if (person != null) {
					// For example, a viewers element with a cached personId, viewedAt and
					// readConfirmedAt gives an entry with both times. A replies element gives only
					// its postedAt time.
					entries.add(new ReactionEntry(person,
						DateParser.parseDateTime(JsonUtils.optString(entry, startKey, null)),
						endKey == null ? null : DateParser.parseDateTime(JsonUtils.optString(entry, endKey, null))));
				}
			}
		}
		return entries;
	}
}
