/*
 * Supplies the fetched list to PersistenceSyncTask, which compares it with the stored list and
 * hands the resulting ChangeSet back to onSyncResult. kind picks the source: 0 parses the
 * messaging service's rooms array with Room's parser, 1 builds EventListAction objects from the
 * calendar service's actions array, and any other kind uses the superclass's fetch for the given
 * type. removeRoom changes the stored room list directly, outside any sync, and then announces the
 * change.
 */
package app.roomlist;

import app.account.AccountRecord;
import app.account.server.Account2;
import app.account.server.NavigationHolder;
import app.persistence.ChangeSet;
import app.room.RoomRepository;
import app.sync2.PersistenceSyncTask;
import app.sync3.SyncHelper;
import app.task.TaskListener;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.mobile.android.persistence.BusinessObject;
import com.sap.sports.teamone.v2.actions.EventListAction;
import com.sap.sports.teamone.v2.room.Room;
import com.sap.sports.teamone.v2.room.RoomFilter;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to synchronize a list persistence of an account from the backend: kind 0 is the "room"
 * list, the rooms the user is member of; kind 1 the "EventListAction" list, the event list's
 * create items.
 */
public final class RoomListSyncTask extends PersistenceSyncTask {
    /** 0 for the room list; other kinds sync the list of the given type. */
    public final int kind;

    /** Creates a new sync task instance for the room list. */
    public RoomListSyncTask(Account2 account) {
        // The cast selects the overload that takes a listener.
        this(account, (TaskListener) null);
    }

    /** Creates a new sync task instance for the room list, notifying the listener. */
    public RoomListSyncTask(Account2 account, TaskListener listener) {
        // The room list always pairs Room.ENTITY_TYPE with kind 0.
        this(account, Room.ENTITY_TYPE, listener, 0);
    }

    /** Creates a new sync task instance for the list persistence of the type. */
    public RoomListSyncTask(Account2 account, String type, TaskListener listener, int kind) {
        super(account, type, listener);
        this.kind = kind;
    }

    @Override
    public final List<BusinessObject> fetchBackendList() throws ProcessingException, UnsupportedEncodingException, JSONException {
        switch (kind) {
            case 0: {
                JSONObject json = NavigationHolder.instance.fetchJson(session, "/sap/sports/pe/api/messaging/v2/service/rest/messaging/rooms");
                // A response without "rooms" throws JSONException and fails the fetch rather than
                // yielding an empty list.
                JSONArray rooms = json.getJSONArray("rooms");
                return Room.jsonParser.parseArray(rooms);
            }
            case 1: {
                // The event-list actions, such as creating an event in a team that the user administers.
                JSONArray actions = NavigationHolder.instance.fetchJson(session, "/sap/sports/webdav/api/calendar/v1/users/me/eventListActions").getJSONArray("actions");
                List<BusinessObject> list = new LinkedList<>();
                for (int i = 0; i < actions.length(); i++) {
                    JSONObject action = actions.getJSONObject(i);
                    // text, path and type are required, so an action missing any of them fails the
                    // whole fetch. iconUrl may be absent.
                    list.add(new EventListAction(action.getString("text"), action.getString("path"), action.optString("iconUrl"), action.getString("type")));
                }
                return list;
            }
            default:
                return super.fetchBackendList();
        }
    }

    @Override
    public void onSyncResult(ChangeSet changeSet) {
        switch (kind) {
            case 0:
                // Hidden rooms whose content changed since they were hidden show again.
                RoomFilter.update((AccountRecord) session, (List<Room>) changeSet.newItems);
                break;
            default:
                break;
        }
    }

    /**
     * Removes the room from the stored room list of the account.
     */
    public static void removeRoom(Account2 account, Room room) {
        RoomRepository repository = RoomRepository.forAccount(account);
        // Locks the shared repository so the load-filter-save sequence cannot interleave with
        // other holders of the lock.
        synchronized (repository) {
            List<Room> rooms = (List<Room>) repository.load();
            if (rooms == null) {
                // With nothing stored, nothing is saved and no change is broadcast.
                return;
            }
            LinkedList<Room> remaining = new LinkedList<>();
            for (Room r : rooms) {
                // Matches by id, so every stored entry with that id is dropped.
                if (!r.roomId.equals(room.roomId)) {
                    remaining.add(r);
                }
            }
            repository.save(remaining);
        }
        // The broadcast is sent after the lock is released.
        SyncHelper.broadcastChange(Room.ENTITY_TYPE, account, 7, room.roomId);
    }
}
