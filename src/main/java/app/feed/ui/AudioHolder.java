/*
 * Adds audio player controls to a text message row for the first attachment of type 10. loadItem
 * scans the item's attachments and stores that attachment and its position in the list. bind shows
 * the controls only when audio was found. It shows a progress bar while a sole attachment's file
 * is missing from attachment storage, hands the control views to AudioPlaybackController, and
 * wires the seek bar and play button. unbind and the no-audio path reset the controls so a
 * recycled row carries no playback state.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.attachment.viewer.ActionClickListener;
import app.controls.SeekListener;
import app.feed.media.AudioPlaybackController;
import player.MediaViewHolder;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.util.ArrayList;

public class AudioHolder extends MessageTextHolder {
    public final ProgressBar progressBar;
    public final ImageButton playButton;
    public final SeekBar seekBar;
    public final View controlsView;
    public final FeedItemArrayAdapter adapter;

    public FeedItemAttachment audioAttachment;
    public int attachmentIndex;
    public final MediaViewHolder playerControls;

    public AudioHolder(FeedItemArrayAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;
        controlsView = itemView.findViewById(R.id.audioControls);
        seekBar = itemView.findViewById(R.id.seekBar);
        playButton = itemView.findViewById(R.id.play);
        progressBar = itemView.findViewById(R.id.progressBar);
        TextView timeView = itemView.findViewById(R.id.audioTime);
        playerControls = new MediaViewHolder(playButton, timeView, seekBar);
    }

    @Override
    public void bind(int itemIndex) {
        super.bind(itemIndex);
        // GONE removes the controls from the layout when the item has no audio.
        controlsView.setVisibility(audioAttachment == null
                ? View.GONE : View.VISIBLE);
        if (audioAttachment != null) {
            // The progress bar is only updated when the audio is the sole attachment; otherwise
            // its visibility is left as it was.
            if (item.attachments.size() == 1) {
                boolean loaded = adapter.session.attachmentStorage.contains(audioAttachment.fileId);
                // INVISIBLE rather than GONE keeps the space the bar takes in the layout.
                progressBar.setVisibility(loaded ? View.INVISIBLE : View.VISIBLE);
            }
            FeedItemArrayAdapter adapter = this.adapter;
            // The result is unused; the call only dereferences playbackController, so a null
            // controller throws before playback is set up.
            adapter.playbackController.getClass();
            // playAttachment is static and receives the session, the control views and the audio
            // attachment.
            AudioPlaybackController.playAttachment(adapter.session, playerControls, audioAttachment);
            SeekListener listener = new SeekListener(this, 1);
            seekBar.setOnSeekBarChangeListener(listener);
            playButton.setOnClickListener(new ActionClickListener(this, 16));
        } else {
            // Without audio, clearing the long-click listener and resetting the controls removes
            // state left by an earlier binding.
            playButton.setOnLongClickListener(null);
            playerControls.reset();
        }
    }

    @Override
    public void unbind() {
        playButton.setOnLongClickListener(null);
        playerControls.reset();
        super.unbind();
    }

    @Override
    public final boolean isReadReceiptEnabled() {
        // Read receipts are enabled when the item has non-empty text or an audio attachment.
        return hasTextContent() || audioAttachment != null;
    }

    @Override
    public final void loadItem(int itemIndex) {
        super.loadItem(itemIndex);
        // Resetting before the scan stops an item without audio from keeping the previous item's
        // attachment and index.
        audioAttachment = null;
        attachmentIndex = 0;
        ArrayList<FeedItemAttachment> attachments = item.attachments;
        if (attachments != null) {
            for (FeedItemAttachment attachment : attachments) {
                switch (attachment.attachmentType()) {
                // The first type-10 attachment wins, and returning leaves attachmentIndex at its
                // position. For example, types [3, 10] give index 1. If none is found,
                // attachmentIndex ends equal to the list size.
                case 10:
                    audioAttachment = attachment;
                    return;
                }
                ++attachmentIndex;
            }
        }
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // The play button's long click follows the editable flag along with the text view's
        // handling in the superclass.
        setLongClickEnabled(playButton, editable);
    }
}
