/*
 * Resets an audio row's controls when playback ends. The player is stopped if it still reports
 * playing. The UI is then changed only if this listener's holder is still the controller's current
 * holder, so an outdated listener leaves a newer row alone. In that case the progress ticker is
 * removed, the play icon restored, the seek bar filled and the position refreshed.
 */
package app.feed.media;

import player.MediaViewHolder;
import android.media.MediaPlayer;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import com.sap.sports.teamone.R;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {

    public final AudioPlaybackController owner;
    public final MediaViewHolder view;

    public MediaCompletionListener(
            final AudioPlaybackController owner,
            final MediaViewHolder view) {
        super();
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        if (mp.isPlaying()) {
            mp.stop();
        }
        if (view == owner.currentHolder) {
            /*
             * Stop progress ticker
             */
            owner.removeProgressTicker();
            /*
             * Switch play button to initial state
             */
            final MediaViewHolder holder = owner.currentHolder;
            ((ImageButton) holder.playButton).setImageResource(R.drawable.ic_play_arrow_24px);
            /*
             * At the end... show full duration again
             */
            final ProgressBar seekBar = (SeekBar) holder.seekBar;
            if (seekBar != null) {
                seekBar.setProgress(seekBar.getMax());
            }
            holder.refreshPosition();
        }
    }

}
