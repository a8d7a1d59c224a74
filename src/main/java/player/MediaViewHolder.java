/*
 * Holds the controls and loaded data of one audio row and redraws them from that data. Once
 * audioPath and duration are set, refresh shows them. Playback progress comes in through
 * setPosition, and reset or stopPlayback bring the row back to its idle look. timeView and seekBar
 * may be null and are checked on every use, while playButton is used without a check.
 */
package player;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sap.sports.teamone.R;

import app.feed.ImageLoader;

/**
 * Views and state of one audio player row: play button, time text and optional seek bar, with
 * the attachment bound to it and its local path and duration once known.
 */
public final class MediaViewHolder {
    public final ImageButton playButton;
    public final TextView timeView;
    public final SeekBar seekBar;

    /** id of the attachment shown by this holder */
    public String attachmentId;
    /** absolute path of the local audio file, null until loaded */
    public String audioPath;
    /** duration in milliseconds, null until loaded */
    public Integer duration;

    public MediaViewHolder(ImageButton playButton, TextView timeView, SeekBar seekBar) {
        this.playButton = playButton;
        this.timeView = timeView;
        this.seekBar = seekBar;
    }

    /**
     * Shows the loaded state: the play button is usable once the audio path is known, the seek
     * bar spans the duration and the time text shows the full duration.
     */
    public void refresh() {
        // A null path disables the button, so a row whose file is not loaded cannot start
        // playback.
        playButton.setEnabled(audioPath != null);
        if (seekBar != null) {
            seekBar.setEnabled(audioPath != null);
            // A null duration leaves the seek bar's earlier maximum in place.
            if (duration != null) {
                seekBar.setMax(duration);
            }
        }
        refreshPosition();
    }

    /**
     * Shows the full duration in the time text.
     */
    public void refreshPosition() {
        if (timeView != null) {
            // The text shows the whole duration, not the current position. An unknown duration
            // clears it.
            timeView.setText(duration == null ? "" : ImageLoader.formatDuration(duration));
        }
    }

    /**
     * Shows the playback position in milliseconds.
     */
    public void setPosition(int position) {
        if (seekBar != null) {
            // The position is in milliseconds, the same unit as the maximum set from duration.
            // Values outside the range are clamped by the SeekBar.
            seekBar.setProgress(position);
        }
        if (timeView != null) {
            timeView.setText(ImageLoader.formatDuration(position));
        }
    }

    /**
     * Shows the time recorded so far in milliseconds.
     */
    public void setRecordedMillis(int millis) {
        if (timeView != null) {
            // The time text is made visible before it is set, and nothing in this holder hides it
            // again.
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(ImageLoader.formatDuration(millis));
        }
    }

    /**
     * Back to the not playing state, keeping the position of the seek bar so playback can resume.
     */
    public void resetPlayState() {
        // Only the text returns to the full duration. The seek bar progress and the play icon stay
        // as they are.
        refreshPosition();
    }

    /**
     * Unbinds the attachment: no path, no duration, play icon and an empty seek bar.
     */
    public void reset() {
        // Clearing audioPath before the refresh below makes that refresh disable the controls.
        attachmentId = null;
        audioPath = null;
        duration = null;
        playButton.setImageResource(R.drawable.ic_play_arrow_24px);
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        refresh();
    }

    /**
     * Resets a holder whose playback failed.
     */
    public static void reset(MediaViewHolder holder) {
        holder.reset();
    }

    /**
     * Shows the stopped state: play icon and the seek bar back at the start.
     */
    public static void stopPlayback(MediaViewHolder holder) {
        // Unlike reset, this keeps the attachment, path and duration, so the row can play again
        // right away.
        holder.playButton.setImageResource(R.drawable.ic_play_arrow_24px);
        if (holder.seekBar != null) {
            holder.seekBar.setProgress(0);
        }
        holder.refreshPosition();
    }
}
