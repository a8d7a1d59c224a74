/*
 * Player listener that AudioAttachmentFragment.setupViews attaches to its player. On any playback
 * error it logs the message and the error code name, then calls the owner's showError, which
 * replaces the controls with the error text.
 */
package app.attachment.viewer;

import androidx.media3.common.Player;
import androidx.media3.common.PlaybackException;

import app.util.Logger;

public final class PlayerErrorListener implements Player.Listener {
    public final AudioAttachmentFragment owner;

    public PlayerErrorListener(AudioAttachmentFragment audioAttachmentFragment) {
        this.owner = audioAttachmentFragment;
    }
    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerError(PlaybackException error) {
        String message = error.getMessage();
        String r1 = error.getErrorCodeName();
        Logger.error(PlayerErrorListener.class, "Audio ExoPlayer error: " + message + ", code: " + r1);
        this.owner.showError();
    }
}
