package app.attachment.viewer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.media3.common.Player;
import androidx.media3.common.PlaybackException;

import app.feed.media.DownloadMetadataCache;
import app.util.Logger;

import com.sap.sports.teamone.v2.R;

/**
 * ExoPlayer error listener
 */
final public class PlayerErrorListener2 implements Player.Listener {

    /**
     * reference to the fragment being updated.
     */
    public final @NonNull VideoFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment the fragment to update in case of events.
     */
    public PlayerErrorListener2(@NonNull VideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        // flags counts playback errors for this fragment. The first error triggers a single retry
        // through prepareDrawings().
        fragment.flags++;
        Logger.e(PlayerErrorListener2.class, "Video ExoPlayer error: " + error.getMessage() + ", code: " + error.getErrorCodeName() + ", appeared error no: " + fragment.flags);
        if (fragment.flags < 2) {
            // try once more after the first error
            fragment.prepareDrawings();
            return;
        }
        // display appropriate error message depending of the state of the attachment
        @StringRes int message = R.string.errorCannotPlayVideo;
        // Metadata that is not final yields a "not playable yet" message instead of a generic
        // failure.
        if (fragment.metadata != null && !fragment.metadata.isFinal)
            message = R.string.errorCannotPlayVideoYet;
        // disable the media player
        fragment.playbackReady = false;
        if (fragment.menuItem != null)
            fragment.menuItem.setEnabled(false);
        if (fragment.errorText != null) {
            fragment.errorText.setText(message);
            fragment.errorText.setVisibility(View.VISIBLE);
        }
        if (fragment.playerView != null)
            // this removes the controls from the screen
            fragment.playerView.setVisibility(View.GONE);
        // For error codes other than these three, the cached file and its metadata are removed so
        // the next attempt fetches it again.
        if (error.errorCode != 1003
                && error.errorCode != 2001
                && error.errorCode != 2002) {
            // remove the local file and reset its metadata
            fragment.account.attachmentStorage.delete(fragment.attachment.fileId);
            DownloadMetadataCache.forFileId(fragment.account, fragment.attachment.fileId).save(null);
        }
    }

}
