/*
 * Push side of the backend stand-in (stubs/server): the devices' subscriptions (`PUT /m/nms/v1/subscription/{provider:token}`
 * with the app's account id in the body, `.../delete` ends one) and the data messages that the backend hands to the push
 * provider (FCM) for each of a user's subscriptions, queued per token until the device stand-in takes them (`push`). A phone
 * has one token for all its accounts: each account (the user, with the app's account id) has a subscription of its own.
 */
package server

import org.json.JSONObject

/**
 * Nothing is sent to FCM: send only queues data maps under the subscription id, and take removes
 * them. Deleting a subscription drops that account's queued messages, and send matches user names
 * ignoring case.
 */
class Push {
    /** Subscriptions by id ("fcm:<token>") and user's name: the app's account id. */
    val subscriptions = LinkedHashMap<Pair<String, String>, String>()
    private val queues = HashMap<String, MutableList<Map<String, String>>>()

    /** The answer to a subscription call of the user: 200, 400 without the account id, 404 for another path. */
    @Synchronized
    fun answer(path: String, user: JSONObject, body: String): Int {
        val parts = path.removePrefix("/m/nms/v1/subscription/").split('/')
        val key = parts[0] to user.getString("username")
        when {
            parts.size == 2 && parts[1] == "delete" -> subscriptions.remove(key)?.let { account -> queues[parts[0]]?.removeAll { it["clientAccountId"] == account } }
            parts.size == 1 -> subscriptions[key] = runCatching { JSONObject(body).getString("clientAccountId") }.getOrNull() ?: return 400
            else -> return 404
        }
        return 200
    }

    /** Queues the data message for each subscription of the user, with the subscription's account id and the time. */
    @Synchronized
    fun send(user: String, data: Map<String, String>) = subscriptions.filter { it.key.second.equals(user, true) }.forEach { (key, account) ->
        queues.getOrPut(key.first) { ArrayList() } += data + mapOf("clientAccountId" to account, "timestamp" to System.currentTimeMillis().toString())
    }

    /** Takes the messages queued for the token's subscriptions, oldest first. */
    @Synchronized
    fun take(id: String): List<Map<String, String>> = queues.remove(id).orEmpty()
}
