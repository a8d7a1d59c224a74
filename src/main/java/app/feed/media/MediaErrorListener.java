/*
 * Handles a player error by logging its codes and resetting the player. It then stops the progress
 * ticker, resets and releases the current holder, and shows a toast.
 */
package app.feed.media;

import player.MediaViewHolder;
import android.media.MediaPlayer;
import app.core.AppBootstrap;
import app.util.Logger;
import com.sap.sports.teamone.R;

/**
 * Error while playing on media player. Just turn to default state
 */
public final class MediaErrorListener implements MediaPlayer.OnErrorListener {

    public final AudioPlaybackController owner;

    public MediaErrorListener(final AudioPlaybackController owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean onError(
            final MediaPlayer mediaPlayer,
            final int what,
            final int extra) {
        Logger.error(MediaErrorListener.class, "media player error on play, what: " + what + " and extra: " + extra);
        mediaPlayer.reset();
        // The progress ticker stops with the playback, as on completion.
        owner.removeProgressTicker();
        final MediaViewHolder lastHolder = owner.currentHolder;
        if (lastHolder != null) {
            MediaViewHolder.reset(lastHolder);
            owner.currentHolder = null;
        }
        AppBootstrap.showToast(R.string.audioerror);
        // Returning true marks the error as handled, so the player does not also call its
        // completion listener.
        return true;
    }

}
