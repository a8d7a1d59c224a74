/*
 * Splits a payload into a part whose clip items all have URIs and a part holding every other item,
 * returned as first and second of a Pair in which either side is null when it would be empty. A
 * one-item clip is routed whole. Larger clips are scanned once into two item lists, and only when
 * both lists get items are two new clips and two new payloads built. Every case returns the same
 * Pair shape, so callers check each side for null.
 */
package app.feed.ui

import android.content.ClipData
import android.os.Build
import android.util.Pair
import androidx.core.view.c_2
import androidx.core.view.d_2
import androidx.core.view.f_2
import com.sap.sports.teamone.v2.application.ClipReceiver31
import java.util.ArrayList

// Library code inlined into app.feed.ui.ReceiveContentListener.onReceiveContent, moved here unchanged:
// androidx.core ContentInfoCompat.partition(Predicate) (with its ClipData split, ContentInfoCompat
// .BuilderCompat, BuilderCompatImpl and BuilderCompat31Impl), here splitting URI items from the rest.
// The app calls payload.partition { item -> item.uri != null } instead.
object ContentInfoCompatPartition {
    fun partition(payload: f_2): Pair<f_2?, f_2?> {
        val payloadClip = payload.a

        // A single item goes whole to one side, URI or not, so no clip needs to be rebuilt.
        val pair: Pair<f_2?, f_2?> = if (payloadClip.f().itemCount == 1) {
            // Example: one item with a URI returns Pair(payload, null); one plain text item
            // returns Pair(null, payload).
            val hasUri = (payloadClip.f().getItemAt(0).uri != null)
            Pair.create(
                if (hasUri) payload else null,
                if (hasUri) null else payload
            )
        } else {
            // A ClipData can contain multiple Item elements, each of which can have either text or uri.
            // The clip is split into one with only URIs and another with the remaining items.
            val clips: Pair<ClipData?, ClipData?> = run {
                // Each list stays null until its first item arrives, so null later marks a side
                // that got no item.
                var uris: ArrayList<ClipData.Item>? = null
                var texts: ArrayList<ClipData.Item>? = null

                for (i in 0 until payloadClip.f().itemCount) {
                    val item = payloadClip.f().getItemAt(i)
                    if (item.uri != null) {
                        if (null == uris) {
                            uris = ArrayList()
                        }
                        uris.add(item)
                    } else {
                        if (null == texts) {
                            texts = ArrayList()
                        }
                        texts.add(item)
                    }
                }

                // When all items fall on one side the original clip is reused instead of being
                // copied.
                if (null == uris) {
                    Pair.create(null, payloadClip.f())
                } else if (null == texts) {
                    Pair.create(payloadClip.f(), null)
                } else {
                    // Example: items [uri A, text B, uri C] give uris [A, C] and texts [B], so two
                    // new clips are built, both with the source description and each keeping its
                    // items in their original order.
                    Pair.create(f_2.a(payloadClip.f().description, uris), f_2.a(payloadClip.f().description, texts))
                }
            }
            val uris = clips.first
            val texts = clips.second

            when {
                // These two cases return the source payload itself, with nothing copied.
                null == uris -> Pair.create(null, payload)
                null == texts -> Pair.create(payload, null)
                else -> {
                    // Both halves copy the source payload's fields and then swap in their own
                    // clip, so the split keeps the original extras and metadata.
                    val uriContent: c_2 = if (Build.VERSION.SDK_INT >= 31)
                        ClipReceiver31(payload)
                    else
                        d_2().apply {
                            b = payloadClip.f()
                            c = payloadClip.r()
                            g = payloadClip.l()
                            r = payloadClip.k()
                            u = payloadClip.extras
                        }
                    uriContent.e(uris)

                    val textContent: c_2 = if (Build.VERSION.SDK_INT >= 31)
                        ClipReceiver31(payload)
                    else
                        d_2().apply {
                            b = payloadClip.f()
                            c = payloadClip.r()
                            g = payloadClip.l()
                            r = payloadClip.k()
                            u = payloadClip.extras
                        }
                    textContent.e(texts)

                    // The URI payload is always first and the rest second, as in the single-item
                    // case.
                    Pair.create(uriContent.b(), textContent.b())
                }
            }
        }
        return pair
    }
}
