/*
 * Plays one of two roles, chosen by kind. The delayed task (kind 0) installs a fresh kind 1
 * instance on the fragment's player view, and that instance then reacts to each show or hide of
 * the controls. Both roles read the fragment's playerView, activity and resources.
 */
package app.attachment.viewer;

import android.content.res.Configuration;
import android.view.View;

import androidx.media3.ui.PlayerView;

import com.sap.sports.teamone.v2.application.MediaSlideActivity;

/**
 * Keeps the bars of the media viewer in step with the video controls of a VideoFragment, chosen by
 * kind: 0 is run once the view has settled after a resume and sets the controller visibility
 * listener again (onPause clears it); 1 is that listener: in landscape, the toolbar and the system
 * bars show while the controls show and hide when they hide.
 */
public final class AppModel implements Runnable, PlayerView.ControllerVisibilityListener {
    public final VideoFragment fragment;
    public final int kind;

    public AppModel(VideoFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any kind other than 0 does nothing here, including kind 1, which only acts through
        // onVisibilityChanged.
        switch (this.kind) {
            case 0:
                // The view may be gone again when the fragment was paused within the delay.
                if (fragment.playerView != null && fragment.isResumed()) {
                    // A new kind 1 instance is made on each resume and replaces whatever listener
                    // the view had.
                    fragment.playerView.setControllerVisibilityListener(new AppModel(fragment, 1));
                }
                break;
        }
    }

    @Override
    public final void onVisibilityChanged(int visibility) {
        switch (this.kind) {
            case 1:
                // In portrait or under another host activity, the bars are left as they are.
                if (!(fragment.activity instanceof MediaSlideActivity)
                        || fragment.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    break;
                }
                MediaSlideActivity slideActivity = (MediaSlideActivity) fragment.activity;
                // configureSystemBars toggles, so it runs only when bars and controls differ.
                if (slideActivity.getSupportActionBar() != null
                        && slideActivity.getSupportActionBar().isShowing() != (visibility == View.VISIBLE)) {
                    // For example, if the controls go GONE while the bar shows, true != false, so
                    // the bars are toggled off. A second GONE then finds them equal and does
                    // nothing.
                    slideActivity.configureSystemBars();
                }
                break;
        }
    }
}
