/*
 * Plays an audio attachment through a Media3 ExoPlayer. onCreateView must run first because
 * setupViews connects the new player, with its 10 second seek steps, to the control view found
 * there and registers PlayerErrorListener. initialize checks the attachment type, then either
 * prepares the cached file or schedules an AttachmentDownloader whose onSuccess and onError report
 * back here. prepareMedia only stores a MediaItem. Actual playback starts in startPlayback or
 * togglePlayback, which onPause and onResume call. resumePosition carries the position across
 * pauses, configuration changes and saved state.
 */
package app.attachment.viewer;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerControlView;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.application.ex.ValidationException;

import app.logon.LogonCallback;
import app.media.AttachmentDownloader;
import app.task.TaskListener;
import app.util.Logger;

import java.io.File;

public class AudioAttachmentFragment extends AttachmentFragment implements TaskListener {
    public ImageView coverImage;
    public ExoPlayer player;
    public final PlayerErrorListener playerListener = new PlayerErrorListener(this);

    public PlayerControlView playerView;
    /**
     * Set to true only by prepareMedia, and no code here resets it. onPause and onResume act only
     * after it is set.
     */
    public boolean prepared = false;
    public MediaItem mediaItem;
    /**
     * Playback position in milliseconds used by the next seek. It starts at 0 and is only
     * overwritten by positive restored values.
     */
    public long resumePosition;
    public TextView errorText;

    @Override
    public final void setupViews() throws ValidationException {
        super.setupViews();
        ExoPlayer.Builder builder = new ExoPlayer.Builder(requireContext());

        builder.setSeekBackIncrementMs(10000L);
        builder.setSeekForwardIncrementMs(10000L);

        AudioAttributes audioAttributes = AudioAttributes.DEFAULT;
        // The true flag makes the player handle audio focus itself, using the default attributes.
        builder.setAudioAttributes(audioAttributes, true);
        player = builder.build();

        // playerView comes from onCreateView and must already be set, or this call fails with a
        // NullPointerException.
        playerView.setPlayer(player);
        player.addListener(this.playerListener);
    }

    /**
     * Replaces the controls with the error text. It is reached from the load callbacks, from
     * initialize for unsupported types, and from PlayerErrorListener.
     */
    public final void showError() {
        errorText.setText(R.string.fragment_attachment_audio_error);
        errorText.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.GONE);
    }

    public final void startPlayback() {
        // Type 11 schedules an extra AttachmentDownloader that reports to a LogonCallback. Every
        // other type shows the built-in audio drawable as the cover.
        if (attachment.attachmentType() == 11)
            new AttachmentDownloader(account, attachment, (byte) 2,
                    new LogonCallback(this, 2), 0).schedule((byte) 4);
        else {
            coverImage.setImageResource(R.drawable.audio);
            coverImage.setVisibility(View.VISIBLE);
        }

        // A running item is stopped only while command 3 is available, before the media item is
        // replaced.
        if (player.isPlaying() && player.isCommandAvailable(3))
            player.stop();
        player.setMediaItem(this.mediaItem);
        // Only the visible, selected page starts sounding once ready. Other pages are prepared
        // silently until togglePlayback resumes them.
        if (isVisibleAndSelected())
            player.setPlayWhenReady(true);
        player.prepare();
        if (player.isCommandAvailable(10)) {
            // Resumes from resumePosition, which is 0 for a first playback.
            player.seekTo(resumePosition);
        }

    }

    /**
     * Handles three cases. A visible page with an empty timeline has never been given its item, so
     * it starts through startPlayback if a MediaItem exists. A visible page with a loaded item
     * resumes, seeking back to resumePosition when not playing. A page that is not visible pauses
     * and records the position.
     */
    public final void togglePlayback() {
        if (isVisibleAndSelected()) {
            if (player.getCurrentTimeline().getWindowCount() == 0) {
                if (this.mediaItem != null) {
                    if (Logger.isDebugEnabled())
                        Logger.debug(getClass(), "audio played from local file, fileId: " + attachment.fileId); //$NON-NLS-1$
                    startPlayback();
                }
            } else {
                player.setPlayWhenReady(true);
                if (!player.isPlaying()) {
                    player.seekTo(resumePosition);
                }
            }
        } else {
            if (player.isPlaying() && player.isCommandAvailable(1)) {
                player.setPlayWhenReady(false);

                // Saved so the next resume or a saved instance state continues from here.
                resumePosition = player.getCurrentPosition();
            }
        }
    }

    /**
     * Only records the item and the prepared flag. Nothing is handed to the player until
     * startPlayback.
     */
    public final void prepareMedia(final File localFile) {
        final Uri media = Uri.fromFile(localFile);
        MediaItem mediaSource = new MediaItem.Builder().setUri(media).build();

        this.mediaItem = mediaSource;
        this.prepared = true;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (player.isCommandAvailable(16)) {
            resumePosition = player.getCurrentPosition();
            // Steps back 38 ms and clamps at zero. A position of 5000 becomes 4962, and a position
            // of 20 becomes 0.
            resumePosition = Math.max(resumePosition - 38, 0);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.audio_attachment_fragment, container, false);
        playerView = (PlayerControlView) rootView.findViewById(R.id.audio_player_return_button);
        coverImage = (ImageView) rootView.findViewById(R.id.audio_cover_image);
        errorText = (TextView) rootView.findViewById(R.id.audio_error_text);

        // A timeout of 0 keeps the controls visible instead of hiding them after a delay.
        playerView.setShowTimeoutMs(0);
        // addOnUnhandledKeyEventListener requires API level 28, so older devices get no back key
        // forwarding.
        if (Build.VERSION.SDK_INT >= 28) {
            // Back key events not consumed by the player view go to the activity
            playerView.addOnUnhandledKeyEventListener(new BackKeyListener(this, 0));
        }
        return rootView;

    }

    @Override
    public final void onDestroyView() {
        if (playerView != null)
            playerView.setPlayer(null);
        if (player != null) {
            player.release();
            player = null;
        }

        super.onDestroyView();

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Because the page is not visible and selected while pausing, togglePlayback takes its
        // pause branch here.
        if (prepared)
            togglePlayback();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (playerView != null)
            playerView.requestFocus();
        // Once the media is prepared, the visible and selected page starts or resumes playback
        // here.
        if (prepared)
            togglePlayback();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stores the last recorded resumePosition, not a freshly read player position.
        outState.putLong("currentPosition", resumePosition);

    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            long position = savedInstanceState
                    .getLong("currentPosition", 0);
            // A stored position of 0 leaves any position already in memory untouched.
            if (position > 0)
                resumePosition = position;
        }
    }

    @Override
    public final void initialize() throws ValidationException {
        super.initialize();
        if (attachment == null)
            return;

        // Only types 10 and 11 are playable. Any other type shows the error text, sets no caption
        // and loads nothing.
        if (attachment.attachmentType() != 11
                && attachment.attachmentType() != 10) {
            showError();
            return;
        }

        // Type 10 hides the caption, while type 11 shows the attachment text.
        setCaption(attachment.attachmentType() == 10 ? null
                : attachment.text);
        File localFile = account.attachmentStorage.getFile(attachment.fileId);
        // A readable cached file is prepared at once. Otherwise the downloader fetches it and
        // calls onSuccess or onError on this fragment.
        if (localFile.canRead())
            prepareMedia(localFile);
        else
            new AttachmentDownloader(account, attachment, (byte) 1, this, 1)
                    .schedule((byte) 4);
    }

    // ----- interface TaskListener ------------------------------------------

    @Override
    public final void onSuccess(Object result) {
        File localFile = (File) result;
        // Called on success as well, to hide the progress view.
        onLoadFailed();
        if (localFile != null && localFile.canRead()) {
            prepareMedia(localFile);
            // After onDestroyView the player is null, so only the MediaItem is stored.
            if (player != null)
                startPlayback();
        } else
            showError();
    }

    @Override
    public final void onError(Exception e) {
        onLoadFailed();
        showError();
    }
}
