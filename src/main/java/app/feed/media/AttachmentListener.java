package app.feed.media;

import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

/**
 * Callbacks for each attachment's outcome and for the end of a whole batch.
 */
public interface AttachmentListener {
  public void onSuccess(FeedItemAttachment attachment);

  public void onError(Exception e, FeedItemAttachment attachment);

  public void onFinished();
}
