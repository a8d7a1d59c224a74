/*
 * Forwards a back key release that the player view left unhandled to the owner activity's back
 * dispatcher. A kind of 0 treats the owner as an AudioAttachmentFragment, and any other kind
 * treats it as a VideoFragment, so the owner's type must match kind or the cast throws
 * ClassCastException.
 */
package app.attachment.viewer;

import android.view.KeyEvent;
import android.view.View;

public final class BackKeyListener implements View.OnUnhandledKeyEventListener {
    public final int kind;
    public final AttachmentFragment owner;

    public BackKeyListener(AttachmentFragment attachmentFragment, int java) {
        this.kind = java;
        this.owner = attachmentFragment;
    }

    @Override // android.view.View.OnUnhandledKeyEventListener
    public final boolean onUnhandledKeyEvent(View v, KeyEvent event) {
        switch (this.kind) {
            case 0:
                AudioAttachmentFragment audioAttachmentFragment = (AudioAttachmentFragment) this.owner;
                audioAttachmentFragment.getClass();
                // Only key code 4 with action 1, the back key being released, is consumed by
                // returning true. Every other event returns false and keeps propagating.
                if (event.getKeyCode() == 4 && event.getAction() == 1) {
                    audioAttachmentFragment.activity.getOnBackPressedDispatcher().onBackPressed();
                    return true;
                }
                return false;
            default:
                VideoFragment videoFragment = (VideoFragment) this.owner;
                videoFragment.getClass();
                if (event.getKeyCode() == 4 && event.getAction() == 1) {
                    videoFragment.activity.getOnBackPressedDispatcher().onBackPressed();
                    return true;
                }
                return false;
        }
    }
}
