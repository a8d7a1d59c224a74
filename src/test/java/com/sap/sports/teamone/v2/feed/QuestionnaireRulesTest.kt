/*
 * Covers three things: parsing questionnaires and info packages from their JSON, the questionnaire
 * screen's seek bar and Send button, and the outbound answer body. The seek-bar test wires an
 * activity, an adapter and holders by hand, sets the questionnaire on the activity and fires the
 * listener directly, so every value read back goes through activity.questionnaire.feedback. The
 * answer test ends with a round trip: the body's content, wrapped as server feedback, must parse
 * back into the same answers.
 */
package com.sap.sports.teamone.v2.feed

import android.widget.Button
import com.sap.sports.mobile.android.util.StreamUtil
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.application.ActionItemHolder
import com.sap.sports.teamone.v2.application.MultiTypeAdapter2
import com.sap.sports.teamone.v2.application.QuestionHolder
import com.sap.sports.teamone.v2.application.QuestionSeekBarListener
import com.sap.sports.teamone.v2.application.QuestionnaireActivity
import org.joda.time.DateTime
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The questionnaire's and the info package's JSON, the seek bar's values and Send, the answer's outbound body. */
@RunWith(RobolectricTestRunner::class)
class QuestionnaireRulesTest {
    /**
     * Q1 has a full range, Q2 has none and Q3 has only a start, so the three cover each way a
     * range can be defaulted.
     */
    private val questions = "{\"details\":{\"header\":{\"title\":\"T\"},\"questions\":[{\"questionId\":\"Q1\",\"rangeInfo\":{\"fromValue\":1,\"toValue\":5}}," +
        "{\"questionId\":\"Q2\"},{\"questionId\":\"Q3\",\"rangeInfo\":{\"fromValue\":3}}]}}"

    private fun questionnaire(feedback: String? = null) = Questionnaire(JSONObject(questions), feedback?.let { JSONObject(it) }, "R1", "M1", null)

    @Test
    fun parsing() {
        val q = questionnaire()
        assertEquals("T", q.title)
        assertEquals(listOf(1 to 5, 0 to 1, 3 to 4), q.questions.map { it.fromValue to it.toValue })   // a missing range: from 0, to from + 1
        assertNull(q.feedbackPostedAt)
        assertNull(q.feedback)
        val empty = Questionnaire(JSONObject("{\"details\":{\"questions\":[]}}"), null, "R1", "M1", null)
        // An empty questions array gives null, not an empty list, so readers must check for null.
        assertNull("an empty list leaves no questions", empty.questions)
        assertNull(Questionnaire(JSONObject("{}"), null, "R1", "M1", null).title)

        val answered = questionnaire("{\"postedAt\":\"2026-12-14T10:00:00.000Z\",\"content\":{\"clientAnsweredAt\":\"2026-12-14T09:59:00.000Z\"," +
            "\"answers\":[{\"questionId\":\"Q1\",\"value\":4},{\"questionId\":\"Q2\"}],\"comment\":\"Ice was slow\"}}")
        assertEquals(DateTime.parse("2026-12-14T10:00:00.000Z").millis, answered.feedbackPostedAt.millis)
        assertEquals(DateTime.parse("2026-12-14T09:59:00.000Z").millis, answered.clientAnsweredAt.millis)
        // An answer without a value reads back as 0.
        assertEquals(mapOf("Q1" to 4, "Q2" to 0), answered.feedback)
        assertEquals("Ice was slow", answered.comment)
        // Even with postedAt set, an empty answers array leaves feedback null.
        assertNull("no answers, no feedback", questionnaire("{\"postedAt\":\"2026-12-14T10:00:00.000Z\",\"content\":{\"answers\":[]}}").feedback)

        val pkg = InfoPackage(JSONObject("{\"details\":{\"header\":{\"title\":\"Away\",\"abstract\":\"Bus\"},\"attachments\":[" +
            "{\"fileId\":\"F1\",\"mimeType\":\"image/png\",\"description\":\"Map\"},{\"fileId\":\"F2\",\"mimeType\":\"video/mp4\"}]}}"), "R1", "M1", null)
        assertEquals(listOf("Away", "Bus"), listOf(pkg.title, pkg.text))
        assertEquals(listOf("F1", "F2"), pkg.attachments.map { it.fileId })
        assertNull(pkg.cover)
        assertNull(InfoPackage(JSONObject("{\"details\":{\"attachments\":[]}}"), "R1", "M1", null).attachments)
        assertNull(InfoPackage(JSONObject("{}"), "R1", "M1", null).title)
    }

    @Test
    fun seekBarValuesAndSend() {
        // get() returns the activity without running its lifecycle, so the fields below are set by
        // hand.
        val activity = Robolectric.buildActivity(QuestionnaireActivity::class.java).get()
        activity.questionnaire = questionnaire()
        activity.questionCount = 3
        val adapter = MultiTypeAdapter2(activity)
        val holder = QuestionHolder(adapter, activity.layoutInflater.inflate(R.layout.item_questionnaire_question, null))
        val send = ActionItemHolder(adapter, activity.layoutInflater.inflate(R.layout.item_questionnaire_send, null), 0)
        holder.bind(0)
        assertEquals("no value yet: the middle", 500, holder.seekBar.progress)
        val (q1, q2, q3) = activity.questionnaire.questions
        fun drag(q: Questionnaire.Question, progress: Int, input: Boolean = true): Int? {
            QuestionSeekBarListener(holder, q).onProgressChanged(holder.seekBar, progress, input)
            return activity.questionnaire.feedback?.get(q.questionId)
        }
        // 624 gives 1 + 4 × 0.624 = 3.496, which rounds to 3. 625 gives exactly 3.5, which rounds
        // up to 4, so halves round up.
        assertEquals(listOf(1, 5, 3, 4), listOf(0, 1000, 624, 625).map { drag(q1, it) })   // 1..5, rounded
        assertEquals("not the user's", 4, drag(q1, 0, input = false))
        // Q2 defaults to 0..1, so 499 becomes 0.499 and rounds to 0.
        assertEquals(0, drag(q2, 499))
        send.bind(0)
        // Q3 has no value yet, so the bound Send button stays disabled.
        assertFalse("one question without a value", (send.view as Button).isEnabled)
        assertEquals(4, drag(q3, 1000))
        // Once the third question has a value, the activity's saveState reads 1.
        assertEquals(1, activity.saveState)
        // Send is bound again so that its enabled state reflects the new answers.
        send.bind(0)
        assertTrue((send.view as Button).isEnabled)
        holder.bind(0)
        // Going back from value to bar: (4 − 1) / (5 − 1) = 0.75, and 0.75 of 1000 is 750.
        assertEquals("4 of 1..5", 750, holder.seekBar.progress)
        activity.questionnaire.feedbackPostedAt = DateTime.now()
        holder.bind(0)
        assertFalse("posted: read-only", holder.seekBar.isEnabled)
    }

    @Test
    fun answerBody() {
        val json = JSONObject("{\"messageId\":\"M13\",\"messageContent\":{\"roomId\":\"R1\",\"senderPersonId\":\"P2\",\"postedAt\":\"2026-12-08T19:40:00.000Z\"," +
            "\"text\":\"Rate it\",\"assets\":[{\"assetId\":\"A1\",\"assetContent\":{\"mimeType\":\"application/vnd.sap.sports.questionnaire\"," +
            "\"sapSportsQuestionnaire\":$questions}}]}}")
        val old = FeedItem(json)
        // The deep copy keeps old untouched while item is edited, so answeredAttachment has two
        // distinct states to compare.
        val item = StreamUtil.deepCopy(old) as FeedItem
        assertNull("not answered", FeedOutboundSync.answeredAttachment(item, old))
        val q = item.attachments[0].questionnaire
        q.feedback = hashMapOf("Q1" to 4, "Q2" to 1)
        q.clientAnsweredAt = DateTime.parse("2026-12-14T09:59:00.000Z")
        assertEquals("A1", FeedOutboundSync.answeredAttachment(item, old)!!.attachmentId)
        // Compared with itself, the answer is no news, so nothing is returned.
        assertNull("answered before", FeedOutboundSync.answeredAttachment(item, item))

        val body = FeedOutboundSync.toAnswerJson(item.attachments[0])
        assertEquals("A1", body.getString("assetId"))
        val content = body.getJSONObject("content")
        assertEquals(q.clientAnsweredAt.toString(), content.getString("clientAnsweredAt"))
        // Folds the answers array into a questionId-to-value map, so the order of the answers does
        // not matter.
        val answers = content.getJSONArray("answers").let { a -> (0 until a.length()).associate { a.getJSONObject(it).getString("questionId") to a.getJSONObject(it).getInt("value") } }
        assertEquals(mapOf("Q1" to 4, "Q2" to 1), answers)
        assertFalse("no comment", content.has("comment"))
        q.comment = "Ice was slow"
        assertEquals("Ice was slow", FeedOutboundSync.toAnswerJson(item.attachments[0]).getJSONObject("content").getString("comment"))
        // what the server returns as feedback reads back as the answer
        val back = Questionnaire(JSONObject(questions), JSONObject().put("postedAt", "2026-12-14T10:00:00.000Z").put("content", content), "R1", "M13", null)
        // Q1 and Q2 must come back as 4 and 1 after the trip through toAnswerJson and the feedback
        // parser.
        assertEquals(q.feedback, back.feedback)
    }
}
