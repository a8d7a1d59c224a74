package app.attachment.viewer;

import android.view.View;

import androidx.annotation.NonNull;

import android.app.Activity;

import app.feed.ui.AbstractFeedItemHolder;
import app.feed.ui.AudioHolder;

import com.sap.sports.teamone.v2.application.AddMemberDialog;
import com.sap.sports.teamone.v2.application.FeedViewHolder;
import com.sap.sports.teamone.v2.application.MediaSlideActivity;
import com.sap.sports.teamone.v2.application.MultiTypeAdapter;
import com.sap.sports.teamone.v2.application.fragment.NotificationViewHolder;
import com.sap.sports.teamone.v2.application.RoomBaseActivity;

/**
 * apply user click actions to video (0, 1), the image viewer (9), the add row of the room members
 * (11), the room header (12), a notification row (14) and the feed holders (15, 16).
 */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * the VideoFragment, activity or holder the action applies to.
     */
    public final @NonNull Object target;
    /**
     * user choice code.
     */
    public final int action;

    /**
     * Constructor.
     */
    public ActionClickListener(@NonNull Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        // Action 0 resumes playback after a drawing pause; action 1 hands the click to the hosting
        // MediaSlideActivity.
        switch (action) {
            case 0: {
                //
                // continue after drawing pause
                //
                VideoFragment target = (VideoFragment) this.target;
                target.frameImage.setVisibility(View.GONE);
                target.overlayImage.setVisibility(View.GONE);
                target.primitivesLayout.setVisibility(View.GONE);
                // -1 marks that no drawing is currently shown.
                target.drawingIndex = -1;
                target.player.setPlayWhenReady(true);
                break;
            }
            case 1:
                //
                // forward the click to the activity
                //
                ((MediaSlideActivity) ((VideoFragment) target).activity).configureSystemBars();
                break;
            case 9:
                //
                // a tap leaves the full screen image
                //
                ((Activity) target).finish();
                break;
            case 11:
                //
                // pick persons to add to the room members
                //
                new AddMemberDialog((MultiTypeAdapter) ((FeedViewHolder) target).adapter).show();
                break;
            case 12:
                //
                // back button of the room header
                //
                ((RoomBaseActivity) target).finish(v);
                break;
            case 14: {
                //
                // open the target of the notification, marking it read
                //
                NotificationViewHolder holder = (NotificationViewHolder) target;
                holder.fillNotification(holder.notification);
                holder.notification.navigateToTarget(holder.adapter.fragment.account, holder.adapter.fragment.activity);
                break;
            }
            case 15:
                //
                // download the missing videos of the item
                //
                ((AbstractFeedItemHolder) target).prepare();
                break;
            case 16: {
                //
                // play or pause the voice message
                //
                AudioHolder holder = (AudioHolder) target;
                if (holder.adapter.playbackController.isPlayingHolder(holder.playerControls)) {
                    holder.adapter.playbackController.pausePlayback(holder.playerControls);
                } else {
                    holder.adapter.playbackController.startPlayback(holder.playerControls);
                }
                break;
            }
        }
    }
}
