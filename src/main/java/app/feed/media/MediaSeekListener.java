/*
 * Once a seek finishes on a paused player, starts playback and posts a fresh progress ticker for
 * the current holder to the main handler.
 */
package app.feed.media;

import player.MediaViewHolder;
import android.media.MediaPlayer;
import app.util.Logger;

public final class MediaSeekListener implements MediaPlayer.OnSeekCompleteListener {

    public final AudioPlaybackController owner;

    public MediaSeekListener(final AudioPlaybackController owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onSeekComplete(final MediaPlayer mp) {
        if (!mp.isPlaying()) {
            mp.start();
            // A ticker that is still running is removed first, so two tickers never update the
            // same holder.
            if (owner.progressTicker != null) {
                Logger.warn(MediaSeekListener.class, "running seek bar setter although starting new!");
                owner.removeProgressTicker();
            }
            final MediaViewHolder holder = owner.currentHolder;
            if (holder != null) {
                // The ticker gets mode 0 when the holder has a seek bar and 1 otherwise.
                if (holder.seekBar != null) {
                    owner.progressTicker = new ProgressTicker(owner, holder, 0);
                } else {
                    owner.progressTicker = new ProgressTicker(owner, holder, 1);
                }
                AudioPlaybackController.mainHandler.post(owner.progressTicker);
            }
        }
    }

}
