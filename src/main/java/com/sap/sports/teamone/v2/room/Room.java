package com.sap.sports.teamone.v2.room;

import com.sap.sports.teamone.R;
import app.account.AccountRecord;
import app.util2.DateParser;
import app.feed.CollectionUtils;
import app.sync.SyncManagerBase;
import app.util.JsonUtils;
import video.VideoJsonParser;

import com.sap.sports.mobile.android.persistence.BusinessObject;
import com.sap.sports.teamone.v2.feed.FeedItem;

import java.util.HashSet;
import java.util.Objects;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a room in the system.
 */
public class Room implements BusinessObject, Comparable<Room> {
    public String roomId;
    public DateTime dataChangedAt;
    public DateTime contentChangedAt;
    public String shortName;
    public String name;
    public String pictureId;
    public String type;
    public int badgeCount;
    public FeedItem latestMessage;
    public HashSet<String> currentMembers;
    public HashSet<String> currentAdminMembers;

    /**
     * Extracts a Room object from the JSON object that has already been parsed.
     * @param   jsonObject  The parsed JSON object to extract info from.
     * @throws  JSONException if a field was missing or invalid.
     */
    public Room(JSONObject jsonObject) throws JSONException {
        // Sub-objects that are absent are passed on to JsonUtils as null, and the fields read from
        // them then take their defaults.
        roomId = JsonUtils.optString(jsonObject, "roomId", null);
        final var room_status = JsonUtils.optJSONObject(jsonObject, "roomStatus");
        dataChangedAt = DateParser.parseDateTime(JsonUtils.optString(room_status, "dataChangedAt", null));
        final var room_data = JsonUtils.optJSONObject(jsonObject, "roomData");
        shortName = JsonUtils.optString(room_data, "shortName", null);
        // A missing name becomes the literal "(null)" rather than null. This keeps isLocked,
        // compareTo and toString from receiving a null name.
        name = JsonUtils.optString(room_data, "name", "(null)");
        pictureId = JsonUtils.optString(room_data, "pictureId", null);
        type = JsonUtils.optString(room_data, "roomType", null);
        final var room_content = JsonUtils.optJSONObject(jsonObject, "roomContent");
        // Without a roomContent object, badgeCount stays 0, and latestMessage and contentChangedAt
        // stay null.
        if (room_content != null) {
            badgeCount = JsonUtils.optInt(room_content, "badgeCount", 0);
            final var latest_message_json = JsonUtils.optJSONObject(room_content, "latestMessage");
            final var latest_message = (latest_message_json != null) ? new FeedItem(latest_message_json) : null;
            // A message that fails its own isValid check is dropped. contentChangedAt is then
            // null, so the room sorts as having no content change.
            latestMessage = ((latest_message != null) && latest_message.isValid()) ? latest_message : null;
            contentChangedAt = (latestMessage != null) ? latestMessage.updatedAt : null;
        }
        currentMembers = new HashSet<>();
        final var current_member_ids_json = JsonUtils.optJSONArray(room_data, "currentMemberIds");
        if (current_member_ids_json != null) {
            for (int i = 0; i < current_member_ids_json.length(); ++i) {
                // JSON nulls and duplicate IDs do not add extra entries, because the set keeps
                // each ID once.
                final var current_member_id = current_member_ids_json.getString(i);
                if (current_member_id != null) {
                    currentMembers.add(current_member_id);
                }
            }
        }
        currentAdminMembers = new HashSet<>();
        final var current_admin_member_ids_json = JsonUtils.optJSONArray(room_data, "currentAdminMemberIds");
        if (current_admin_member_ids_json != null) {
            for (int i = 0; i < current_admin_member_ids_json.length(); ++i) {
                final var current_admin_member_id = current_admin_member_ids_json.getString(i);
                if (current_admin_member_id != null) {
                    currentAdminMembers.add(current_admin_member_id);
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Room)) {
            return false;
        }
        var other = (Room)obj;
        // currentAdminMembers is not compared, so rooms that differ only in admins are equal.
        return (Objects.equals(roomId,other.roomId) &&
                Objects.equals(dataChangedAt,other.dataChangedAt) &&
                Objects.equals(contentChangedAt,other.contentChangedAt) &&
                Objects.equals(shortName,other.shortName) &&
                Objects.equals(name,other.name) &&
                Objects.equals(pictureId,other.pictureId) &&
                Objects.equals(type,other.type) &&
                Objects.equals(currentMembers,other.currentMembers) &&
                (badgeCount == other.badgeCount) &&
                Objects.equals(latestMessage,other.latestMessage));
    }

    @Override
    public int hashCode() {
        int result = 0;

        // Hashes only the two timestamps and roomId, a subset of the fields in equals, so equal
        // rooms still hash equally.
        result = Integer.rotateLeft(result + ((dataChangedAt != null) ? dataChangedAt.hashCode() : 0), 11);
        result = Integer.rotateLeft(result + ((contentChangedAt != null) ? contentChangedAt.hashCode() : 0), 11);
        result = result + ((roomId != null) ? roomId.hashCode() : 0);

        return result;
    }

    /**
     * Gets the room name for a particular account.
     * For most rooms, the room name is something known to all.
     * For private rooms, the name is built from the other
     * person of the room as seen by the given account.
     *
     * @param   account the account to get the room name for.
     * @return  The room name appropriate for that account.
     */
    public String getName(AccountRecord account) {
        // A private room with no resolvable other member falls back to the stored name.
        if (isPrivate()) {
            var room_member = CollectionUtils.findPrivateChatPartner(account, this);
            if (room_member != null) {
                // string resource id of the private room name format
                return SyncManagerBase.appContext.getString(R.string.private_room_name, room_member.getName());
            }
        }
        return name;
    }

    @Override
    public String getObjectId() {
        return roomId;
    }

    @Override
    public String getObjectType() {
        return ENTITY_TYPE;
    }

    @Override
    public String getPersistenceType() {
        return ENTITY_TYPE;
    }

    /**
     * Gets whether this Room is locked (its name ends with a lock symbol).
     * @return  {@code true} if this room is locked;
     *          {@code false} otherwise.
     */
    public boolean isLocked() {
        // Relies on name never being null, which the "(null)" default in the constructor ensures
        // after parsing.
        return (name.endsWith("\ud83d\udd12"));
    }

    /**
     * Gets whether this Room is private.
     * @return  {@code true} if this room is private;
     *          {@code false} otherwise.
     */
    public boolean isPrivate() {
        return "private".equals(type);
    }

    /**
     * Gets whether this Room has valid values.
     * For a room, this means it has a {@code roomId}.
     * @return  {@code true} if this Room has valid values;
     *          {@code false} otherwise.
     */
    public boolean isValid() {
        return (roomId != null);
    }

    @Override
    public int compareTo(Room room) {
        // Rooms with a content timestamp are ordered newest first. A room with a timestamp
        // compares greater than one without, and rooms without timestamps are ordered by name.
        if (contentChangedAt != null) {
            if (room.contentChangedAt != null) {
                return room.contentChangedAt.compareTo(contentChangedAt);
            }
            return 1;
        }
        if (room.contentChangedAt != null) {
            return -1;
        }
        return name.compareTo(room.name);
    }

    @Override
    public String toString() {
        return name;
    }

    public static VideoJsonParser jsonParser = new VideoJsonParser();

    private static final long serialVersionUID = -8905048551210092565L;
    public static final String ENTITY_TYPE = "room";
}
