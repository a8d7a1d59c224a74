/*
 * Shows one media attachment of a feed item in an ImageHolder built from the container's first
 * child. bindContent chooses which attachment to show. updateReactions sizes the container, builds
 * option bits from ownership, author grouping and reactions, and binds the attachment with them.
 * updateFooter sets the image height. unbind drops the attachment and cancels the image holder
 * before the superclass unbinds.
 */
package app.feed.ui;

import android.view.View;

import app.feed.ImageHolder;
import app.util.BitmapUtils;
import widget.AvatarView;

import com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

/**
 * A holder for a media attachment in a feed item.
 */
public final class MediaAttachmentHolder extends AbstractFeedItemHolder {
    public final FeedItemArrayAdapter adapter;

    public FeedItemAttachment mediaAttachment;
    public final ImageHolder imageHolder;

    public MediaAttachmentHolder(FeedItemArrayAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;
        imageHolder = new ImageHolder(container.getChildAt(0));
    }

    @Override
    public final void unbind() {
        mediaAttachment = null;
        imageHolder.cancel();
        super.unbind();
    }

    @Override
    public final void setEditable(boolean editable) {
        // Editing is only passed on when the row's item is the user's own; the avatar images still
        // follow the flag as given.
        super.setEditable(editable && item.isOwn);
        setImagesVisible((AvatarView) imageHolder.avatar, editable);
    }

    @Override
    public final void bindContent() {
        // When an audio attachment sits at index 0, the media is taken from index 1; otherwise
        // index 0 is used.
        int index =
            (audioAttachment != null && attachmentIndex == 0) ? 1 : 0;
        mediaAttachment = item.attachments.get(index);
    }

    @Override
    public final void updateReactions() {
        // The container height is 4/5 of the content width and then 3/5 of that, so a width of
        // 1000 gives 800 and then 480.
        int height = adapter.getContentWidth() * 4 / 5;
        height = height * 3 / 5;
        BitmapUtils.setViewHeight(container, height);
        // Bits 4 and 8 depend on ownership for root messages, and bits 1 and 2 when there are no
        // reactions. For an own root message with no reactions, whose next and previous authors
        // differ, the steps give 4, then 12, then 13, then 15.
        int options = 0;
        if (isRootMessage()) {
            options |= item.isOwn ? 4 : 8;
        }
        if (!sameAuthorAsNext && isRootMessage()) {
            options = item.isOwn ? (options | 8) : (options | 4);
        }
        if (hasNoReactionsToShow()) {
            options = item.isOwn ? (options | 1) : (options | 2);
            if (!sameAuthorAsPrevious) {
                options = !item.isOwn ? (options | 1) : (options | 2);
            }
        }
        bindAttachment(mediaAttachment, imageHolder, adapter.activity, options, null);
    }

    @Override
    public final void updateFooter() {
        // The image height is 3/5 of the content width, so a width of 1000 gives 600.
        int height = adapter.getContentWidth() * 3 / 5;
        imageHolder.setHeight(height);
    }
}
