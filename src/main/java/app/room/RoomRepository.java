/*
 * Room-list persistence stored under the "room" key, sorted by Room's natural order whenever a
 * sync result is finished. forAccount fetches the account's shared instance under the same name,
 * so callers that synchronize on it share one lock.
 */
package app.room;

import app.account.server.Account2;
import app.persistence.ListPersistence;
import app.sync3.SyncHelper;

import com.sap.sports.teamone.v2.room.Room;

import java.util.Collections;
import java.util.List;

/**
 * The "room" persistence of an account: the list of rooms the user is member of, in room order.
 */
public final class RoomRepository extends ListPersistence {

    public RoomRepository(Account2 account) {
        super(account);
    }

    /**
     * Returns the shared room persistence of the account.
     */
    public static RoomRepository forAccount(Account2 account) {
        return (RoomRepository) SyncHelper.getOrCreatePersistenceObject(account, "room");
    }

    @Override
    public final String getCacheKey() {
        return "room";
    }

    @Override
    public final List sortItems(List items) {
        // Sorts the given list in place and returns that same list. It needs every element to be a
        // comparable Room.
        Collections.sort(items);
        return items;
    }

    /**
     * Returns the stored room with the id, or null for a null id or no match.
     */
    public final Room findRoom(String roomId) {
        // Reads through load, so the filter hook applies. The scan is linear and returns the first
        // room whose id matches.
        List<Room> rooms = (List<Room>) load();
        if (roomId != null && rooms != null) {
            for (Room room : rooms) {
                if (roomId.equals(room.roomId)) {
                    return room;
                }
            }
        }
        return null;
    }
}
