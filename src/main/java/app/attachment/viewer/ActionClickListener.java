package app.attachment.viewer;

import android.view.View;

import androidx.annotation.NonNull;

import com.sap.sports.teamone.v2.application.MediaSlideActivity;

/**
 * apply user click actions to video.
 */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * the VideoFragment.
     */
    public final @NonNull VideoFragment target;
    /**
     * user choice code.
     */
    public final int action;

    /**
     * Constructor.
     */
    public ActionClickListener(@NonNull VideoFragment target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        // Action 0 resumes playback after a drawing pause; every other code hands the click to the
        // hosting MediaSlideActivity.
        switch (action) {
            case 0:
                //
                // continue after drawing pause
                //
                target.frameImage.setVisibility(View.GONE);
                target.overlayImage.setVisibility(View.GONE);
                target.primitivesLayout.setVisibility(View.GONE);
                // -1 marks that no drawing is currently shown.
                target.drawingIndex = -1;
                target.player.setPlayWhenReady(true);
                break;
            default:
                //
                // forward the click to the activity
                //
                ((MediaSlideActivity) target.activity).onContentClicked();
                break;
        }
    }
}
