/*
 * Binds a feed item with several attachments to one image preview and an optional label counting
 * the rest. bindContent scans the item's attachments into firstAttachment and attachmentCount.
 * updateReactions reads only those two fields to set the label and bind the preview, so
 * bindContent must have run for the current item first. updateFooter sizes the image from the
 * adapter's content width, and unbind clears both fields and cancels the image holder's work
 * before reuse.
 */
package feedview;

import android.view.View;
import android.widget.TextView;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import app.feed.ImageHolder;
import app.feed.ui.AbstractFeedItemHolder;
import app.util.BitmapUtils;
import widget.AvatarView;

/**
 * Holder for feed items with several attachments shown as one preview: the first attachment other
 * than the voice message, with the number of the further ones. A click opens the room's media
 * browser at that attachment.
 */
public final class FileAttachmentHolder extends AbstractFeedItemHolder {
    /**
     * Keeps the adapter under its concrete type, which is needed to reach activity and
     * getContentWidth.
     */
    public final FeedItemArrayAdapter feedAdapter2;
    public final ImageHolder imageHolder;
    public final TextView moreCountView;
    public FeedItemAttachment firstAttachment;
    public int attachmentCount;

    public FileAttachmentHolder(FeedItemArrayAdapter adapter, View itemView) {
        super(adapter, itemView);
        feedAdapter2 = adapter;
        // The container's first child is the image area. updateReactions skips the count label
        // whenever moreCountView is null.
        imageHolder = new ImageHolder(container.getChildAt(0));
        moreCountView = (TextView) BitmapUtils.findChildView(container, 0, 6);
    }

    @Override
    public final void unbind() {
        firstAttachment = null;
        attachmentCount = 0;
        imageHolder.cancel();
        super.unbind();
    }

    @Override
    public final void setEditable(boolean editable) {
        // Editing is offered only for the user's own items, while the images' visibility follows
        // the requested flag whoever owns the item.
        super.setEditable(editable && item.isOwn);
        setImagesVisible((AvatarView) imageHolder.avatar, editable);
    }

    @Override
    public final void bindContent() {
        // Both fields are reset first, so a rebind does not add to the previous item's count.
        firstAttachment = null;
        attachmentCount = 0;
        // Example: with attachments [voice, photo, pdf] and the voice as audioAttachment,
        // firstAttachment becomes photo and attachmentCount becomes 2. If the voice message is the
        // only attachment, firstAttachment stays null.
        for (FeedItemAttachment attachment : item.attachments) {
            // the voice message plays in the audio controls above
            if (attachment != audioAttachment) {
                if (firstAttachment == null) {
                    firstAttachment = attachment;
                }
                attachmentCount++;
            }
        }
    }

    @Override
    public final void updateReactions() {
        // options collects flags for bindAttachment. The root-message bit and the no-reactions bit
        // each take a different value for the user's own items and for others' items.
        int options = 0;
        if (isRootMessage()) {
            options |= item.isOwn ? 4 : 8;
        }
        if (hasNoReactionsToShow()) {
            options |= item.isOwn ? 1 : 2;
        }
        if (moreCountView != null) {
            // The label counts the attachments beyond the preview: 4 attachments show the string
            // with 3. With one attachment or none, the label is hidden.
            if (attachmentCount > 1) {
                moreCountView.setText(feedAdapter2.activity.getString(R.string.feed_attach_num_additional_arg, "" + (attachmentCount - 1)));
                moreCountView.setVisibility(View.VISIBLE);
            }
            else {
                moreCountView.setVisibility(View.GONE);
            }
        }
        if (firstAttachment != null) {
            // When firstAttachment is null, the image holder is left unbound.
            bindAttachment(firstAttachment, imageHolder, feedAdapter2.activity, options, null);
        }
    }

    @Override
    public final void updateFooter() {
        // The height is three fifths of the content width in integer arithmetic: 1000px gives 600,
        // and 1001px also gives 600 (3003 / 5).
        int height = feedAdapter2.getContentWidth() * 3 / 5;
        imageHolder.setHeight(height);
    }
}
