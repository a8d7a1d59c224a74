package app.feed.media;

import app.task.TaskListener;

import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This {@link TaskListener} can be registered in a ListenedTask with a
 * single attachment and counts the remaining attachments to finish before the
 * AttachmentListener is informed about all downloads having finished.
 */
public final class CountingAttachmentListener implements TaskListener {

    /**
     * The counter is shared by all listeners of one batch and must start at the number of
     * attachments.
     */
    public final AtomicInteger counter;
    public final AttachmentListener listener;
    public final FeedItemAttachment attachment;

    /**
     * Creates the listener for a single attachment sharing the passed counter.
     */
    public CountingAttachmentListener(AttachmentListener l, AtomicInteger c, FeedItemAttachment att) {
        listener = l;
        counter = c;
        attachment = att;
    }

    @Override
    public void onError(Exception e) {
        listener.onError(e, attachment);
        // Errors count as finished, so onFinished still fires after failed downloads.
        if (counter.decrementAndGet() == 0) {
            listener.onFinished();
        }
    }

    /**
     * The result is ignored. Important is to decrement the
     * internal counter because a download succeeded.
     * @see app.task.TaskListener#onSuccess(java.lang.Object)
     */
    @Override
    public void onSuccess(Object result) {
        listener.onSuccess(attachment);
        // Only the call that brings the counter to zero triggers onFinished; a counter that starts
        // at zero never reaches it.
        if (counter.decrementAndGet() == 0) {
            listener.onFinished();
        }
    }

    @Override
    public void onStart2() {
    }
}
