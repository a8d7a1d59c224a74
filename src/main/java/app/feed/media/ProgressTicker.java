package app.feed.media;

import android.media.MediaPlayer;
import android.widget.SeekBar;

import player.MediaViewHolder;

/**
 * A message runner that controls the progress of the audio player by updating the 
 * respective progress bar in the UI.
 */
public final class ProgressTicker implements Runnable {

    /** The media view holder containing the progress bar to control. */
    public final MediaViewHolder holder;
    /**
     * Any value other than MODE_AUDIO follows the default branch.
     */
    public final int mode;
    public final AudioPlaybackController owner;

    private static final int MODE_AUDIO = 0;
    
    public ProgressTicker(AudioPlaybackController owner, MediaViewHolder holder, int playMode) {
        this.mode = playMode;
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void run() {
        switch (mode) {
        default : {
            MediaViewHolder mvh = holder;
            if (mvh != null) {
                MediaPlayer mp = owner.mediaPlayer;
                if (mp != null) {
                    int pos = mp.getCurrentPosition();
                    mvh.setPosition(pos);
                    // reschedule for 100 ms from now.
                    if (((Integer) mvh.duration).intValue() > pos) {
                        AudioPlaybackController.mainHandler.postDelayed(this, 100);
                    }
                }
            }
            break;
        }
        case MODE_AUDIO : {
            MediaViewHolder mvh = holder;
            if (mvh != null) {
                SeekBar seekbar = (SeekBar) mvh.seekBar;
                if (seekbar != null) {
                    // Unlike the default branch, this assumes the media player is not null.
                    seekbar.setProgress(owner.mediaPlayer.getCurrentPosition());
                    // reschedule for 50 ms from now.
                    if (((SeekBar) mvh.seekBar).getMax() > ((SeekBar) mvh.seekBar).getProgress()) {
                        AudioPlaybackController.mainHandler.postDelayed(this, 50);
                    }
                }
            }
            break;
        }
        }
    }

}
