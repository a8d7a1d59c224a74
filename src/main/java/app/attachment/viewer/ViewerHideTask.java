/*
 * A deferred Runnable that acts on its kind. The only handled kind, 2, casts target to
 * AttachmentOwner, so a target of another type throws ClassCastException when run. Every other
 * kind does nothing.
 */
package app.attachment.viewer;

import app.feed.ui.AttachmentOwner;

/**
 * A hiding step posted to run a moment later, chosen by kind: 2 hides the status row of a message
 * input row (AttachmentOwner) once its edit has been cancelled, unless a hint is to be shown there
 * again.
 */
public final class ViewerHideTask implements Runnable {
    public final Object target;
    public final int kind;

    public ViewerHideTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                // updateStatusText leaves the status row visible only while a hint is set
                ((AttachmentOwner) this.target).updateStatusText();
                break;
        }
    }
}
