/*
 * Checks a questionnaire message from both sides. The answering user's test moves two seek bars,
 * types a comment and sends. It then reads the stored answer from the server's questionnaire data
 * and matches the bar positions to integer values and the answer time to the row text. Reopening
 * must show the same answer read-only. The sender's test checks the question count and the readers
 * listed after a long press on the bubble. It also checks that tapping the questionnaire posts a
 * reminder and stays on the feed.
 */
package com.sap.sports.teamone.v2.application

import android.widget.SeekBar
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * From logon, "How was practice?" in First Team opens with its questions and Send disabled; one of the two bars moved
 * leaves it disabled; both moved and the comment "Ice was slow", Send closes the screen; the server holds both values and
 * the comment, and the row says when it was answered; opened again, it was completed then, its bars and comment read-only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class QuestionnaireTest : RoomFeedDevice() {
    @Test
    fun answerReachesServerAndQuestionnaireIsReadOnlyAfterwards() {
        logOn("anna.berg", "puck-2026")
        openRoom("First Team", 4)
        device.perform("scroll How was practice?")
        assertTrue("Not answered yet" in device.texts())
        device.perform("tap How was practice?")
        val screen = device.top as QuestionnaireActivity
        // Disabled views show their text with a "  [disabled]" suffix, so Send's state is read
        // from the text list.
        assertTrue(device.texts().toString(), device.texts().containsAll(listOf("How was practice?", "Two questions on today's ice practice", "Intensity", "Easy", "Hard",
            "Fun", "0", "10", "Send  [disabled]")))
        // Seek values are fractions of the bar. Moving only one of the two bars leaves Send
        // disabled.
        device.perform("seek Intensity 0.75")
        assertTrue("one of two bars moved", "Send  [disabled]" in device.texts())
        device.perform("seek Fun 0.3")
        device.perform("type commentText Ice was slow")
        assertTrue("Send" in device.texts())
        device.perform("tap Send")
        // The screen is finishing right after the tap; the server's answer is awaited separately
        // below.
        assertTrue(screen.isFinishing && device.top is RoomFeedActivity)

        // Reads the answer the server holds for message M13 from user P1001, or null while there
        // is none.
        fun answer() = server.questionnaires.answers["M13"]?.get("P1001")
        waitFor { answer() != null && device.texts().any { it.startsWith("Answered ") } }
        val content = answer()!!.getJSONObject("content")
        // Turns the answers array into a map from question id to value, so the order of the
        // answers does not matter.
        val values = content.getJSONArray("answers").let { a -> (0 until a.length()).associate { a.getJSONObject(it).getString("questionId") to a.getJSONObject(it).getInt("value") } }
        // Worked numbers: the bar positions 0.75 and 0.3 arrive as the values 4 and 3, while the
        // bars themselves keep 750 and 300 as their progress.
        assertEquals(mapOf("Q1" to 4, "Q2" to 3), values)
        assertEquals("Ice was slow", content.getString("comment"))
        assertTrue(server.requests.contains("POST ${messaging}message/M13/feedback"))
        // Answering posts feedback only; no PUT may touch the message itself.
        assertFalse("the sender's message is not edited", server.requests.any { it.startsWith("PUT ${messaging}message/M13") })
        // Builds the expected text from the server's postedAt, shown in the default time zone with
        // the Joda style "LS" (long date, short time).
        val postedAt = DateTime.parse(answer()!!.getString("postedAt")).withZone(DateTimeZone.getDefault()).toString(DateTimeFormat.forStyle("LS"))
        assertTrue("Answered $postedAt" in device.texts())

        device.perform("tap How was practice?")
        val again = device.top as QuestionnaireActivity
        assertTrue(device.texts().containsAll(listOf("Completed on $postedAt", "Ice was slow  [disabled]")))
        assertFalse("Send" in device.texts() || "Send  [disabled]" in device.texts())
        // Collects the seek bars from the bound rows; rows without R.id.seekBar are dropped by
        // mapNotNull.
        val bars = (0 until again.recyclerView.childCount).mapNotNull { again.recyclerView.getChildAt(it).findViewById<SeekBar>(R.id.seekBar) }
        assertEquals(listOf(750, 300), bars.map { it.progress })
        // Read-only here means that every bar is disabled.
        assertTrue(bars.none { it.isEnabled })
    }
}

/**
 * As jonas.keller, the sender: his questionnaire shows its questions' count and no answer of his, the message's details
 * list who read it, and a tap on it reminds the room to answer, which reaches the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class QuestionnaireSenderTest : RoomFeedDevice() {
    @Test
    fun senderSeesReadersAndSendsReminder() {
        logOn("jonas.keller", "blue-line-7")
        val feed = openRoom("First Team", 4)
        device.perform("scroll How was practice?")
        // The sender's row shows the question count as two texts, the number and the label.
        assertTrue(device.texts().containsAll(listOf("How was practice?", "2", "Questions")))
        assertFalse(device.texts().any { it.startsWith("Answered") || it == "Not answered yet" })

        // The long press is called on the row's holder directly instead of through device.perform.
        val row = feed.holder("Please rate today's practice")
        assertTrue(row.onLongClick(row.bubble))
        // Waits until the adapter's ownReactions is set before it reads the readers.
        waitFor { feed.feedAdapter.ownReactions != null }
        assertTrue(device.texts().toString(), device.texts().containsAll(listOf("Read by", "Anna")))
        device.perform("back")

        device.perform("scroll How was practice?")
        device.perform("tap How was practice?")
        // For the sender, the tap must record a reminder on the server for M13 only.
        waitFor { server.questionnaires.reminders.isNotEmpty() }
        assertEquals(listOf("M13"), server.questionnaires.reminders)
        assertTrue(server.requests.contains("POST /acme/club/pe/api/messaging/v2/service/rest/messaging/message/M13/feedbackReminder"))
        assertTrue(device.top is RoomFeedActivity)
    }
}
