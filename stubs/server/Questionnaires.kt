/*
 * Questionnaires and info packages of the backend stand-in (stubs/server). The seed's messages carry them as assets
 * (`assetId`, `assetContent` with `sapSportsQuestionnaire` or `sapSportsInfoPackage`); `assets` puts them into a
 * message as the messaging service returns it, a questionnaire with the person's own answer as its `feedback`.
 * Server.messageCall hands it a person's answer (`POST message/{id}/feedback`: the asset id and the content
 * {clientAnsweredAt, answers [{questionId, value}], comment}) and a sender's reminder (`POST message/{id}/feedbackReminder`).
 */
package server

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps answers and reminders in memory, keyed by message id; the questionnaire itself is read
 * from the message on every call.
 */
class Questionnaires {
    /** The answers by message id and person id, each {postedAt, content {clientAnsweredAt, answers, comment}}. */
    val answers = ConcurrentHashMap<String, ConcurrentHashMap<String, JSONObject>>()

    /** The reminders that the senders sent: the message ids, oldest first. */
    val reminders = CopyOnWriteArrayList<String>()

    /** Replaces the plain entries of the seed's assets in `out` (a message's returned assets) by their asset form. */
    fun assets(m: JSONObject, personId: String, out: JSONArray) {
        val seeded = m.optJSONArray("assets") ?: return
        for (i in 0 until seeded.length()) {
            val asset = seeded.getJSONObject(i).takeIf { it.has("assetId") } ?: continue
            val content = JSONObject(asset.getJSONObject("assetContent").toString())
            answers[m.getString("messageId")]?.get(personId)?.let { content.put("feedback", it) }
            // Replaces entries by index, so out must follow the message's assets in the same
            // order, as Server.messageJson builds them.
            out.put(i, JSONObject().put("assetId", asset.getString("assetId")).put("assetContent", content))
        }
    }

    /**
     * Stores the person's answer to the message's questionnaire, posted now: 404 for a message without it, 403 for the
     * sender unless the questionnaire enables sender answering, 409 for a second answer, 400 for a question id not in
     * the questionnaire, a value out of its range or a required question without an answer.
     */
    @Synchronized
    fun answer(m: JSONObject, personId: String, body: String, now: String): Int {
        val json = JSONObject(body)
        val details = questionnaire(m, json.optString("assetId")) ?: return 404
        if (m.getString("from") == personId && details.optJSONObject("header")?.optBoolean("enableSenderAnswering") != true) return 403
        val given = answers.getOrPut(m.getString("messageId")) { ConcurrentHashMap() }
        if (given.containsKey(personId)) return 409
        val content = json.optJSONObject("content") ?: return 400
        val questions = details.optJSONArray("questions").objects().associateBy { it.optString("questionId") }
        val values = content.optJSONArray("answers").objects()
        for (a in values) {
            val range = (questions[a.optString("questionId")] ?: return 400).optJSONObject("rangeInfo") ?: JSONObject()
            val from = range.optInt("fromValue", 0)
            // Without rangeInfo a value must lie in 0..1; with only fromValue 1, it must lie in
            // 1..2.
            if (!a.has("value") || a.getInt("value") !in from..range.optInt("toValue", from + 1)) return 400
        }
        if (questions.values.any { q -> q.optBoolean("required") && values.none { it.optString("questionId") == q.optString("questionId") } }) return 400
        given[personId] = JSONObject().put("postedAt", now).put("content", content)
        return 200
    }

    /** Records the sender's reminder to answer the message's questionnaire: 403 for another person, 404 without one. */
    fun remind(m: JSONObject, personId: String): Int {
        if (m.optJSONArray("assets").objects().none { it.optJSONObject("assetContent")?.has("sapSportsQuestionnaire") == true }) return 404
        if (m.getString("from") != personId) return 403
        reminders += m.getString("messageId")
        return 200
    }

    /** The details (header, questions) of the message's questionnaire with the asset id. */
    private fun questionnaire(m: JSONObject, assetId: String): JSONObject? = m.optJSONArray("assets").objects()
        .firstOrNull { it.optString("assetId") == assetId }?.optJSONObject("assetContent")?.optJSONObject("sapSportsQuestionnaire")?.optJSONObject("details")

    private fun JSONArray?.objects(): List<JSONObject> = if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }

    companion object {
        /** The messages of the reminder call (ConsentOutboundTask kind 1): `{id}/feedbackReminder`. */
        const val REMINDER = "/acme/club/pe/api/messaging/v2/service/rest/messaging/message/"
    }
}
