/*
 * Person details of the backend stand-in (stubs/server): the messaging `person/{personId}` call answers the detailed
 * person, built from the seed person with its `personDetails` (phones, birth date or year, addresses, main assignment)
 * and the id of the private room that the caller shares with them; 404 for an unknown id. Server.api hands it the call.
 */
package server

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Copies the seed person, and each personDetails key then replaces the field of that name;
 * privateRoomId is added only for another person sharing a private room.
 */
class Persons(seed: JSONObject) {
    /** The details by person id, laid over the seed person; a test changes them as the club's backend does. */
    val details = ConcurrentHashMap<String, JSONObject>()

    init {
        seed.optJSONObject("personDetails")?.let { d -> d.keys().forEach { details[it] = d.getJSONObject(it) } }
    }

    /** The answer to `person/{personId}` for the caller: status code and body. */
    fun answer(personId: String, callerId: String, users: Collection<JSONObject>, rooms: Collection<JSONObject>): Pair<Int, String> {
        val person = users.map { it.getJSONObject("person") }.firstOrNull { it.getString("personId") == personId } ?: return 404 to ""
        val json = JSONObject(person.toString())
        details[personId]?.let { d -> d.keys().forEach { json.put(it, d.get(it)) } }
        rooms.firstOrNull { r -> personId != callerId && r.optString("roomType") == "private" &&
            r.getJSONArray("members").let { m -> (0 until m.length()).map(m::getString).containsAll(listOf(personId, callerId)) } }
            ?.let { json.put("privateRoomId", it.getString("roomId")) }
        return 200 to json.toString()
    }
}
