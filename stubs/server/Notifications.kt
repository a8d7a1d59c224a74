/*
 * Notification service of the backend stand-in (stubs/server): the seed's `notificationTypes` (categories, each with
 * its `types`) and `allowedNotificationTypes`, and per user `notifications` (raisedAt as an ISO time) and
 * `notificationStatus` (type id -> on, mute or off; a type not listed is on), all changed in place. Server.api hands it
 * the `/m/nms/v1/...` calls and the notification user config; `raise` adds a notification as the club's backend does.
 */
package server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps everything in the seed and user JSON objects, changed in place, and answer and raise share
 * the instance's lock. Deleted notifications stay in the user's list with a deleted flag; they are
 * only hidden from the listing and from the read, unread and delete calls.
 */
class Notifications(private val seed: JSONObject) {
    private val categories = seed.optJSONArray("notificationTypes") ?: JSONArray()

    /** The answer to a notification call of the user: status code and JSON body; 404 for an unknown path or id. */
    @Synchronized
    fun answer(method: String, path: String, user: JSONObject): Pair<Int, String> {
        val parts = path.removePrefix("/m/nms/v1/").split('/')
        val list = user.optJSONArray("notifications") ?: JSONArray().also { user.put("notifications", it) }
        val shown = (0 until list.length()).map { list.getJSONObject(it) }.filter { !it.optBoolean("deleted") }
        return when {
            path == "/acme/club/notification/api/v1/userConfig" ->
                200 to JSONObject().put("allowedNotificationTypes", seed.optJSONArray("allowedNotificationTypes") ?: JSONArray()).toString()
            method == "GET" && path == "/m/nms/v1/notifications" -> 200 to JSONArray(shown.map { n ->
                JSONObject(n.toString()).put("raisedAt", java.time.Instant.parse(n.getString("raisedAt")).toEpochMilli()) }).toString()
            method == "GET" && path == "/m/nms/v1/notificationTypes" -> 200 to JSONArray(types().map { t ->
                JSONObject(t.toString()).apply { remove("types") }.put("status", status(user, t.getString("notificationType"))) }).toString()
            method != "PUT" -> 404 to ""
            parts.size == 2 && parts[0] == "notifications" && parts[1] in setOf("read", "delete") -> {
                shown.forEach { if (parts[1] == "read") it.put("readStatus", true) else it.put("deleted", true) }
                200 to ""
            }
            parts.size == 3 && parts[0] == "notification" && parts[2] in setOf("read", "unread", "delete") -> {
                val n = shown.firstOrNull { it.getString("notificationUUID") == parts[1] } ?: return 404 to ""
                if (parts[2] == "delete") n.put("deleted", true) else n.put("readStatus", parts[2] == "read")
                200 to ""
            }
            parts.size == 4 && parts[0] == "notificationType" && parts[2] == "sendStatus" && parts[3] in setOf("on", "mute", "off") -> {
                if (types().none { it.getString("notificationType") == parts[1] }) return 404 to ""
                val statuses = user.optJSONObject("notificationStatus") ?: JSONObject().also { user.put("notificationStatus", it) }
                statuses.put(parts[1], parts[3])
                200 to ""
            }
            else -> 404 to ""
        }
    }

    /** A new unread notification for the user about the reference ("referenceType:referenceId"); returns its id. */
    @Synchronized
    fun raise(user: JSONObject, type: String, reference: String, message: String, webshell: String? = null): String {
        val list = user.optJSONArray("notifications") ?: JSONArray().also { user.put("notifications", it) }
        val id = "N" + (list.length() + 1) + java.util.UUID.randomUUID().toString().replace("-", "").take(6)
        list.put(JSONObject().put("notificationUUID", id).put("notificationType", type).put("referenceType", reference.substringBefore(':'))
            .put("referenceId", reference.substringAfter(':')).put("message", message).put("raisedAt", java.time.Instant.now().toString())
            .put("readStatus", false).put("navigation", webshell?.let { JSONObject().put("webshell", it) }))
        return id
    }

    /** The user's send status of a type: on unless the user set it otherwise. */
    fun status(user: JSONObject, type: String): String = user.optJSONObject("notificationStatus")?.optString(type, "on") ?: "on"

    /** Categories and their types, each category first. */
    private fun types(): List<JSONObject> = (0 until categories.length()).map { categories.getJSONObject(it) }.flatMap { c ->
        listOf(c) + (c.optJSONArray("types") ?: JSONArray()).let { t -> (0 until t.length()).map { t.getJSONObject(it) } } }
}
