package com.sap.sports.teamone.v2.room;

import app.account.AccountRecord;

import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class RoomFilter extends HashMap<String, DateTime> {

    public static void add(AccountRecord account, Room room) {
        // Rooms with no content timestamp are never recorded.
        if (room.contentChangedAt == null) return;
        // All filter access locks on the shared constant, so the fetch, modify and persist steps
        // run as one unit across accounts.
        synchronized (ROOM_FILTER_TYPE) {
            RoomFilter room_filter = fetch(account);
            if (room_filter == null) {
                room_filter = new RoomFilter();
            }
            room_filter.put(room.roomId, room.contentChangedAt);
            persist(account, room_filter);
        }
    }

    public static boolean equal(Object o1, Object o2) {
        // Two nulls count as equal, and a null never equals a non-null object.
        return ((o1 == null) && (o2 == null)) || ((o1 != null) && o1.equals(o2));
    }


    /**
     * fetches the RoomFilter persisted for this account.
     * @return the persisted RoomFilter or null if nothing is persisted.
     */
    public static RoomFilter fetch(AccountRecord account) {

        synchronized (ROOM_FILTER_TYPE) {
            return (RoomFilter) account.objectStore.get(ROOM_FILTER_TYPE);

        }
    }


    /**
     * @return true if no RoomFilter was persisted for this account.
     */

    public static boolean isEmpty(AccountRecord account) {

        synchronized (ROOM_FILTER_TYPE) {
            boolean result = !account.objectStore.contains(ROOM_FILTER_TYPE);
            return result;


        }
    }

    /**
     * persists the RoomFilter; an empty filter removes the persisted one.
     */

    public static void persist(AccountRecord account, RoomFilter room_filter) {

        synchronized (ROOM_FILTER_TYPE) {
            // A null or empty filter removes the stored one.
            if (room_filter != null && !room_filter.isEmpty()) account.objectStore.put(room_filter, ROOM_FILTER_TYPE);
            else account.objectStore.remove(ROOM_FILTER_TYPE);
        }
    }

    /**
     * Updates the persisted room filter.
     * Only rooms already in the filter whose content has not changed since are kept.
     * Nothing happens if no RoomFilter is persisted.
     */
    public static void update(AccountRecord account, List<Room> rooms) {
        synchronized (ROOM_FILTER_TYPE) {
            RoomFilter room_filter = fetch(account);
            if (room_filter != null) {
                RoomFilter new_room_filter = new RoomFilter();
                if (rooms != null) {
                    for (Room room : rooms) {
                        DateTime contentChangedAt = room_filter.get(room.roomId);
                        // A room is kept only if its recorded time is not older than its current
                        // content time. Rooms that are missing from the list, or that have newer
                        // content, drop out, and a filter left empty is cleared by persist.
                        if (contentChangedAt != null && room.contentChangedAt != null && !contentChangedAt.isBefore(room.contentChangedAt)) {
                            new_room_filter.put(room.roomId, room.contentChangedAt);
                        }
                    }
                }
                persist(account, new_room_filter);
            }
        }
    }

    public static final String ROOM_FILTER_TYPE = "roomFilter";

}
