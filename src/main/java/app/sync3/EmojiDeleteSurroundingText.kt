/*
 * Deletes text around the cursor of an Editable, but only where the range reaches a DeleteSpan.
 * The before and after lengths first become a range, either by walking code points so that
 * surrogate pairs stay whole, or by plain char arithmetic. The range then widens to cover every
 * DeleteSpan it touches, and it is deleted inside a batch edit of the given TextInputConnection.
 */
package app.sync3

import android.text.Editable
import android.text.Selection
import app.input.TextInputConnection
import app.text.DeleteSpan

/*  Library code (androidx.emoji2: EmojiProcessor.handleDeleteSurroundingText) that the shrinker merged into
 *  SyncHelper, moved here unchanged.
 */
object EmojiDeleteSurroundingText
{
    /** Deletes text around a collapsed selection. If the range touches a [DeleteSpan], the whole span is deleted.
     *
     * @return true if text was deleted
     */
    @JvmStatic
    fun deleteSurroundingText(
      inputConnection: TextInputConnection,
      editable: Editable?,
      beforeLength: Int,
      afterLength: Int,
      inCodePoints: Boolean
    ): Boolean
    {
      // A null Editable or a negative length makes the method return false without touching the
      // text.
      if (editable != null && beforeLength >= 0 && afterLength >= 0)
      {
        var sStart = Selection.getSelectionStart(editable)
        var sEnd = Selection.getSelectionEnd(editable)
        // Only a collapsed cursor is handled; a selection, or no selection (-1), returns false.
        if (sStart != -1 && sEnd != -1 && sStart == sEnd)
        {
          // In this branch the lengths count code points; in the else branch they count chars.
          if (inCodePoints)
          {
            // walk back by code points; an unpaired surrogate gives -1
            var remaining = Math.max(beforeLength, 0)
            val length = editable.length
            var result = -1
            if (sStart >= 0 && length >= sStart && remaining >= 0)
            {
              // Example: for "a", then a surrogate pair, then "b", with the cursor at 3 and
              // beforeLength 1, the walk sees the low surrogate at 2 and then the high one at 1,
              // and ends with result 1, so both chars of the pair are covered.
              var index = sStart
              var surrogate = false
              while (true)
              {
                if (remaining == 0)
                {
                  result = index
                  break
                }
                // Reaching the start of the text stops the walk early, so fewer code points are
                // taken than asked for. If the last char seen was a low surrogate with no high
                // surrogate before it, the result is -1.
                if (--index < 0)
                {
                  result = if (surrogate) -1 else 0
                  break
                }
                // Because index is decremented before each read, the char just before the cursor
                // is read first.
                val curChar = editable[index]

                if (surrogate)
                {
                  // A low surrogate must be preceded by a high one; otherwise the loop ends with
                  // result still -1.
                  if (!Character.isHighSurrogate(curChar)) break
                  remaining--
                  surrogate = false
                }
                else if (!Character.isSurrogate(curChar))
                {
                  remaining--
                }
                else if (Character.isHighSurrogate(curChar))
                {
                  // Walking backward, a high surrogate seen on its own has no low surrogate after
                  // it, so it is unpaired.
                  break
                }
                else
                {
                  surrogate = true
                }
              }
            }
            sStart = result

            // walk forward by code points; an unpaired surrogate gives -1
            remaining = Math.max(afterLength, 0)
            val length2 = editable.length
            result = -1
            if (sEnd >= 0 && length2 >= sEnd && remaining >= 0)
            {
              // Forward example on the same text: a cursor at 1 with afterLength 1 steps over the
              // high surrogate at 1 and the low one at 2, giving 3.
              var index = sEnd
              var surrogate = false
              while (true)
              {
                if (remaining == 0)
                {
                  result = index
                  break
                }
                // Reaching the end of the text stops the walk early. A high surrogate that is the
                // last char is unpaired and gives -1.
                if (index >= length2)
                {
                  result = if (surrogate) -1 else length2
                  break
                }
                val curChar = editable[index]

                if (surrogate)
                {
                  if (!Character.isLowSurrogate(curChar)) break
                  remaining--
                  index++
                  surrogate = false
                }
                else if (!Character.isSurrogate(curChar))
                {
                  remaining--
                  index++
                }
                else if (Character.isLowSurrogate(curChar))
                {
                  // Walking forward, a low surrogate seen on its own has no high surrogate before
                  // it.
                  break
                }
                else
                {
                  index++
                  surrogate = true
                }
              }
            }
            sEnd = result

            // If either walk fails, the text stays unchanged even when a DeleteSpan is nearby.
            if (sStart == -1 || sEnd == -1) return false
          }
          else
          {
            // In char mode the range is only clamped to the text bounds, so a lone surrogate can
            // end up at either edge.
            sStart = Math.max(sStart - beforeLength, 0)
            // Example: cursor 5, beforeLength 10 and afterLength 2 in a 6-char text give the range
            // 0..6.
            sEnd = Math.min(sEnd + afterLength, editable.length)
          }
          // Text is deleted only when the range touches at least one DeleteSpan. Without one the
          // method returns false, even though the range was computed.
          val spans: Array<out DeleteSpan>? = editable.getSpans(sStart, sEnd, DeleteSpan::class.java)
          // The spans are looked up with the range as computed above, so in code point mode the
          // walk results decide which spans are found, not the raw lengths.
          if (spans != null && spans.isNotEmpty())
          {
            for (span in spans)
            {
              // The range grows to cover every span it touches, so a span is never deleted in
              // part.
              sStart = Math.min(editable.getSpanStart(span), sStart)
              // Example: the range 4..5 touching a span at 2..6 becomes 2..6.
              sEnd = Math.max(editable.getSpanEnd(span), sEnd)
            }
            // These clamps keep the delete inside 0..length, whatever the span bounds are.
            sStart = Math.max(sStart, 0)
            sEnd = Math.min(sEnd, editable.length)
            // A batch edit makes the delete reach the input method as one change.
            inputConnection.beginBatchEdit()
            // The delete runs on the Editable itself; the connection is only used to bracket it.
            editable.delete(sStart, sEnd)
            inputConnection.endBatchEdit()

            return true
          }
        }
      }
      return false
    }
}
