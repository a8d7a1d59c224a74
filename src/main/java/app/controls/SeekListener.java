/*
 * Turns a user drag on a voice message's seek bar into a new position. The holder's player
 * controls always take the position, and the shared playback controller's media player seeks only
 * when it is playing this holder.
 */
package app.controls;

import android.widget.SeekBar;

import app.feed.media.AudioPlaybackController;
import app.feed.ui.AudioHolder;

/**
 * Seek bar of a voice message: a drag by the user moves the playback of that message to the
 * chosen position and shows it in the time text.
 */
public final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    public final AudioHolder holder;
    public final int kind;

    public SeekListener(AudioHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress updates from the ticker are not seeks.
        if (fromUser) {
            AudioPlaybackController controller = holder.adapter.playbackController;
            holder.playerControls.setPosition(progress);
            // Dragging the bar of a message that is not playing must not move the one that is, so
            // this check guards the seek.
            if (controller.isPlayingHolder(holder.playerControls)) {
                controller.mediaPlayer.seekTo(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
