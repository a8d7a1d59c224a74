/*
 * The phone's microphone for the device stand-in (stubs/device): MediaRecorder writes the file that the app names when
 * the recording stops, a plain stand-in for an MPEG-4 audio file whose first line tells its length (the time from
 * start to stop on the device's clock), followed by a kilobyte of silence per second. MediaMetadataRetriever reads
 * that length (METADATA_KEY_DURATION) for the player, from any copy of the file. Installed as shadows by
 * src/test/resources/robolectric.properties.
 */
package device

import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.os.SystemClock
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaRecorder

/**
 * Instead of encoded audio, stop writes a text line with the milliseconds from start to stop, then
 * zero bytes, whatever output format and encoder were set. The retriever's duration comes only
 * from that line.
 */
@Implements(MediaRecorder::class)
class DeviceRecorder : ShadowMediaRecorder() {
    private var startedAt = 0L

    @Implementation
    override fun start() {
        super.start()
        startedAt = SystemClock.uptimeMillis()
    }

    @Implementation
    override fun stop() {
        super.stop()
        val millis = SystemClock.uptimeMillis() - startedAt
        File(outputPath ?: return).outputStream().use { out ->
            out.write("$HEADER $millis\n".toByteArray())
            out.write(ByteArray((millis / 1000 + 1).toInt() * 1024))
        }
    }

    companion object {
        const val HEADER = "device-voice-ms"

        /** The length in milliseconds of a file that the recorder made, else null. */
        fun length(file: File): Long? = runCatching { file.bufferedReader().use { it.readLine() } }.getOrNull()
            ?.takeIf { it.startsWith("$HEADER ") }?.substringAfter(' ')?.toLongOrNull()
    }
}

@Implements(MediaMetadataRetriever::class)
class DeviceMetadataRetriever : ShadowMediaMetadataRetriever() {
    @Implementation
    override fun setDataSource(path: String) {
        DeviceRecorder.length(File(path))?.let { addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, it.toString()) }
        super.setDataSource(path)
    }
}
