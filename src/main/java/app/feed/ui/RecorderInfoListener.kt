/*
 * Ends an active recording with the recorder_time_limit message when MediaRecorder reports its
 * maximum duration; other info events are ignored.
 */
package app.feed.ui

import android.media.MediaRecorder

class RecorderInfoListener(val host: AttachmentOwner) : MediaRecorder.OnInfoListener {
    override fun onInfo(mr: MediaRecorder?, what: Int, extra: Int) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            host.finishRecording(R.string.recorder_time_limit)
        }
    }
}
