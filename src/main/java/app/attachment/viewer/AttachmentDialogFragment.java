package app.attachment.viewer;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import app.persistence.FileMetadataHandle;
import app.feed.ImageLoader;
import app.feed.media.AudioPlaybackController;
import app.feed.ui.AttachmentOwner;
import app.feed.ui.FeedCacheEntry;
import app.feed.ui.FeedCallbacks;
import player.MediaViewHolder;
import app.util.BitmapUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sap.sports.teamone.v2.R;
import com.sap.sports.teamone.v2.feed.FeedItem;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.util.List;

/**
 * displays the attachment in a bottom dialog.
 */
public final class AttachmentDialogFragment extends BottomSheetDialogFragment implements FeedCallbacks {

    /**
     * the attachment presenter is displaying the attachment into the view.
     */
    public AttachmentOwner attachmentPresenter;
    /**
     * the VideoFragment from which the attachment is displayed.
     */
    public final VideoFragment fragment;

    /**
     * Constructor.
     */
    public AttachmentDialogFragment(final VideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // find the feed item of the attachment
        final FileMetadataHandle fmHandle = FeedCacheEntry.forRoom(fragment.account, fragment.roomId);
        FeedItem item = null;
        if (fragment.attachment.feedId != null) {
            List<FeedItem> feed = (List<FeedItem>) fmHandle.load();
            if (feed != null) {
                for (FeedItem i2 : feed)
                    if (fragment.attachment.feedId.equals(i2.feedId)) {
                        item = i2;
                        break;
                    }
            }
        }
        // Builds a standalone attachment from the fragment's fields, with the fragment position
        // cast to int as the index.
        FeedItemAttachment emptyAttachment = new FeedItemAttachment(fragment.attachment.fileId, (int) fragment.position, fragment.attachment.mimeType, fragment.attachment.text);
        // get the layout for this dialog
        LayoutInflater ina = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.BottomSheetDialogTheme));
        View rootView = ina.inflate(R.layout.view_feed_media, container, false);
        attachmentPresenter = new AttachmentOwner(fragment.account, fragment.roomId, rootView, emptyAttachment, this, new AudioPlaybackController());
        // The presenter is bound before its fields are assigned, and refresh() runs last so it
        // sees all of them.
        attachmentPresenter.registerLaunchers(this, false);
        attachmentPresenter.setFeedId(fragment.attachment.feedId);
        attachmentPresenter.setFallbackItem(item);
        attachmentPresenter.setLockedHint(ImageLoader.buildFeedItemText(item, attachmentPresenter.getAccount(), requireContext(), attachmentPresenter.getTintRes()));
        attachmentPresenter.setHintLocked(true);
        // The stream URL and second attachment are shared with the fragment. onDismiss() copies
        // them back, so values resolved in the dialog are reused.
        attachmentPresenter.setStreamUrl(fragment.streamUrl);
        attachmentPresenter.setAttachment2(fragment.attachment2);
        attachmentPresenter.refreshInputState();
        return rootView;
    }

    @Override
    public void onDestroy() {
        attachmentPresenter = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // This relies on attachmentPresenter still being set. It is cleared only in onDestroy(),
        // after dismissal.
        fragment.streamUrl = attachmentPresenter.getStreamUrl();
        fragment.attachment2 = attachmentPresenter.getAttachment2();
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // expand the bottom sheet to the full height
        BottomSheetDialog sheetDialog = (BottomSheetDialog) getDialog();
        assert sheetDialog != null;
        BottomSheetBehavior<FrameLayout> behavior = sheetDialog.getBehavior();
        // Without this the sheet opens in its collapsed, peek height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View parent = (View) view.getParent();
        // make the sheet's container use the dialog background color
        parent.setBackgroundTintMode(PorterDuff.Mode.CLEAR);
        parent.setBackgroundTintList(ColorStateList.valueOf(BitmapUtils.getCachedColor(requireContext(), R.color.white)));
        parent.setBackgroundColor(BitmapUtils.getCachedColor(view.getContext(), R.color.white));
    }

    @Override
    public void onPause() {
        // stop the audio playback of the attachment
        if (AudioPlaybackController.recording) {
            // A recording in progress is finished without a message before playback is stopped.
            attachmentPresenter.finishRecording(0);
        }
        AudioPlaybackController controller = attachmentPresenter.getAudioController();
        MediaViewHolder holder = controller.currentHolder;
        controller.removeProgressTicker();
        MediaPlayer player = controller.mediaPlayer;
        // The player can be nulled while stopping, so it is checked again before listeners are
        // removed and reset() is called.
        if (player != null) {
            if (player.isPlaying()) {
                controller.mediaPlayer.stop();
            }
            if (controller.mediaPlayer != null) {
                controller.mediaPlayer.setOnCompletionListener(null);
                controller.mediaPlayer.setOnSeekCompleteListener(null);
                controller.mediaPlayer.reset();
            }
        }
        if (holder != null) {
            ((ImageButton) holder.playButton).setImageResource(R.drawable.ic_play_arrow_24px);
            holder.reset();
        }
        // Detaching the holder before onStopped() means later callbacks do not touch the reset
        // view.
        controller.currentHolder = null;
        controller.cancelRecording();
        super.onPause();
    }

    @Override
    public FeedItem findItem(String feedId) {
        // the dialog displays one item, no need to go looking for other items
        return null;
    }

    @Override
    public void reload() {
        // no need to reload anything in the dialog
    }

    @Override
    public void clear() {
        // no need to clear anything in the dialog
    }

    @Override
    public void pause() {
        // no need to pause anything in the dialog
    }

    @Override
    public void resume() {
        // no need to close anything in the dialog
    }

    @Override
    public void closeItem() {
        // no need to close anything in the dialog
    }

    @Override
    public void beforeAttachmentsShown() {
        // the dialog has no feed list to make room in
    }

    @Override
    public void onAttachmentsShown() {
        // the dialog has no feed list to scroll
    }

}
