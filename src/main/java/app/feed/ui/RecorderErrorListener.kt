/*
 * Logs each recorder error with its what and extra codes, then ends the owner's recording with the
 * generic app error message.
 */
package app.feed.ui

import android.media.MediaRecorder
import app.util.Logger

class RecorderErrorListener(val host: AttachmentOwner) : MediaRecorder.OnErrorListener {

    override fun onError(mr: MediaRecorder, what: Int, extra: Int) {
        Logger.e(RecorderErrorListener::class.java, "Media Recorder went on error: what value ${what}, extra value ${extra}")
        host.finishRecording(R.string.app_error)
    }
}
