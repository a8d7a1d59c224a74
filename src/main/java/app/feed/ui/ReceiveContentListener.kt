package app.feed.ui

import android.content.ClipData
import android.view.View
import androidx.core.view.ContentInfoCompat
import androidx.core.view.OnReceiveContentListener
import app.sync.SyncManagerBase

class ReceiveContentListener(val host: AttachmentOwner) : OnReceiveContentListener {

    /**
     * Only image URIs are consumed here; whatever remains is returned so the caller can handle it,
     * or null when nothing is left.
     */
    override fun onReceiveContent(view: View, payload: ContentInfoCompat): ContentInfoCompat? {
        // A single item goes whole to one side, URI or not; otherwise the clip is split into one
        // with only URIs and another with the remaining items.
        val pair = payload.partition { item -> item.uri != null }
        val imageContent = pair.first
        val unhandledContent = pair.second

        // Handle image uris here.
        if (null != imageContent) {
            // Every URI in this clip is checked, but only those whose resolved MIME type starts
            // with "image/" are added; others and unknown types are dropped.
            val clip: ClipData = imageContent.clip
            val contentResolver = SyncManagerBase.contentResolver
            var i = 0
            val size = clip.itemCount
            while (i < size) {
                val uri = clip.getItemAt(i).uri
                val mime = contentResolver.getType(uri)
                if (null != mime && mime.startsWith("image/")) {
                    AttachmentRegistry.addFromUri(uri, mime)
                }
                ++i
            }
            // Refreshes once after the loop, not once per added attachment.
            host.refreshAdapter()
        }

        val finalContent = unhandledContent

        // Return focus to the target view.
        view.requestFocus()
        return finalContent
    }
}
