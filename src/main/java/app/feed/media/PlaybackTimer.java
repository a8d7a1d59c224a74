/*
 * Counts down 300000 ms in 1000 ms ticks and turns the remaining time into elapsed time for the
 * controller's recording holder.
 */
package app.feed.media;

import player.MediaViewHolder;
import android.os.CountDownTimer;

/**
 * Counts the recording time up to 5 minutes and reports the elapsed time to the recording holder.
 */
public final class PlaybackTimer extends CountDownTimer {

    public final AudioPlaybackController owner;

    public PlaybackTimer(final AudioPlaybackController owner) {
        super(300000L, 1000L);
        this.owner = owner;
    }

    @Override
    public void onTick(final long millisUntilFinished) {
        if (AudioPlaybackController.recording) {
            final MediaViewHolder recordingHolder = owner.recordingHolder;
            if (recordingHolder != null) {
                // Example: 295000 ms remaining gives 5000 ms recorded. Ticks are ignored while the
                // static recording flag is false.
                recordingHolder.setRecordedMillis((int) (300000L
                        - millisUntilFinished));
            }
        }
    }

    @Override
    public void onFinish() {
        final MediaViewHolder recordingHolder = owner.recordingHolder;
        if (recordingHolder != null) {
            // At the end the full 300000 ms is reported; the recording flag is not checked here.
            recordingHolder.setRecordedMillis(300000);
        }
    }

}
