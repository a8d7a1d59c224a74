/*
 * Shows up to four attachment previews of one feed item in a two-column grid, with a count overlay
 * when there are more than four. `bindContent` picks up to four attachments, skipping the audio
 * attachment when there is one, and records how many remain. `updateReactions` reads those fields
 * to size the columns and show or hide rows and the right column. It also builds a flag value for
 * each slot from ownership, root state, reactions and whether neighbouring messages share the
 * author, then binds each attachment with its flag. `updateFooter` sets the slot sizes, and
 * `unbind` clears the picked attachments and cancels all four image loads.
 */
package app.feed.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sap.sports.mobile.android.view.RoundedImageView;
import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import app.feed.ImageHolder;
import app.util.BitmapUtils;
import widget.AvatarView;

/**
 * Holder for feed items with several attachments, showing up to 4 previews
 */
public final class MultiAttachmentViewHolder extends AbstractFeedItemHolder {
    /**
     * Each column group holds a top group, a middle view and a bottom group, read by child
     * position in the constructor.
     */
    public final ViewGroup leftGroup;
    public final ViewGroup rightGroup;
    public final View leftMiddleView;
    public final ViewGroup leftBottomGroup;
    public final View rightMiddleView;
    public final ViewGroup rightBottomGroup;
    public final ImageHolder firstSlot;
    public final ImageHolder secondSlot;
    public final ImageHolder thirdSlot;
    public final ImageHolder fourthSlot;
    public final RoundedImageView moreImage;
    public final TextView moreCountView;
    public final FeedItemArrayAdapter feedAdapter3;
    /**
     * The number of attachments excluding an audio one. It may exceed 4, which triggers the
     * overlay.
     */
    public int attachmentCount;
    public FeedItemAttachment secondAttachment;
    public FeedItemAttachment firstAttachment;
    public FeedItemAttachment fourthAttachment;
    public FeedItemAttachment thirdAttachment;

    public MultiAttachmentViewHolder(FeedItemArrayAdapter feedAdapter, View itemView) {
        super(feedAdapter, itemView);
        feedAdapter3 = feedAdapter;
        // item container with 2 vertical subgroups
        leftGroup = (ViewGroup) container.getChildAt(0);
        rightGroup = (ViewGroup) container.getChildAt(1);

        ViewGroup left0 = (ViewGroup) leftGroup.getChildAt(0);
        leftMiddleView = leftGroup.getChildAt(1);
        leftBottomGroup = (ViewGroup) leftGroup.getChildAt(2);
        ViewGroup right0 = (ViewGroup) rightGroup.getChildAt(0);
        rightMiddleView = rightGroup.getChildAt(1);
        rightBottomGroup = (ViewGroup) rightGroup.getChildAt(2);
        // The overlay image and count text live inside the bottom-right group, the same group that
        // holds `fourthSlot`.
        moreImage = (RoundedImageView) BitmapUtils.findChildView(rightBottomGroup, 0, 5);
        moreCountView = (TextView) BitmapUtils.findChildView(rightBottomGroup, 0, 6);
        // Slot placement: first is left-top, second is left-bottom, third is right-top and fourth
        // is right-bottom.
        firstSlot = new ImageHolder(left0.getChildAt(0));
        secondSlot = new ImageHolder(leftBottomGroup.getChildAt(0));
        thirdSlot = new ImageHolder(right0.getChildAt(0));
        fourthSlot = new ImageHolder(rightBottomGroup.getChildAt(0));
    }

    @Override
    public final void unbind() {
        // Clears the picked attachments so that nothing from the previous item survives into the
        // next bind.
        attachmentCount = 0;
        firstAttachment = null;
        secondAttachment = null;
        thirdAttachment = null;
        fourthAttachment = null;
        firstSlot.cancel();
        secondSlot.cancel();
        thirdSlot.cancel();
        fourthSlot.cancel();
        super.unbind();
    }

    @Override
    public final void setEditable(boolean editable) {
        // The base class is told the holder is editable only for the user's own items. The image
        // visibility calls still get the unmodified flag.
        super.setEditable(editable && item.isOwn);
        setImagesVisible((AvatarView) firstSlot.avatar, editable);
        setImagesVisible((AvatarView) secondSlot.avatar, editable);
        setImagesVisible((AvatarView) thirdSlot.avatar, editable);
        setImagesVisible((AvatarView) fourthSlot.avatar, editable);
    }

    @Override
    public final void bindContent() {
        // When the item has an audio attachment, it is left out of the list. excludeOneIndexes,
        // indexed by attachmentIndex and capped at 4, gives the four remaining positions, and the
        // count drops by one.
        if (audioAttachment == null) {
            attachmentCount = item.attachments.size();
            // Each slot is filled only when enough attachments exist; missing ones stay null.
            firstAttachment = attachmentCount > 0 ? item.attachments.get(0) : null;
            secondAttachment = attachmentCount > 1 ? item.attachments.get(1) : null;
            thirdAttachment = attachmentCount > 2 ? item.attachments.get(2) : null;
            fourthAttachment = attachmentCount > 3 ? item.attachments.get(3) : null;
        }
        else {
            attachmentCount = item.attachments.size() - 1;
            // For example, five attachments with audio at index 2 give a count of 4, and the four
            // previews come from row 2 of `excludeOneIndexes`.
            int[] idxs = FeedItemArrayAdapter.excludeOneIndexes[Math.min(attachmentIndex, 4)];
            firstAttachment = attachmentCount > 0 ? item.attachments.get(idxs[0]) : null;
            secondAttachment = attachmentCount > 1 ? item.attachments.get(idxs[1]) : null;
            thirdAttachment = attachmentCount > 2 ? item.attachments.get(idxs[2]) : null;
            fourthAttachment = attachmentCount > 3 ? item.attachments.get(idxs[3]) : null;
        }
    }

    /**
     * Lays out the attachment slots and binds the attachments to them
     */
    @Override
    public final void updateReactions() {
        // Same sizing as the single-attachment holders: a 500 px content width gives 400, so each
        // column is 200 px tall.
        int colw = feedAdapter3.getContentWidth() * 4 / 5;
        int childHeight = colw / 2;
        BitmapUtils.setViewHeight(leftGroup, childHeight);
        BitmapUtils.setViewHeight(rightGroup, childHeight);

        // configure layout
        switch (attachmentCount) {
            // One attachment shows only the left-top slot. Two attachments show the left column
            // only.
            case 1:
                leftMiddleView.setVisibility(View.GONE);
                leftBottomGroup.setVisibility(View.GONE);
                rightGroup.setVisibility(View.GONE);
                break;
            case 2:
                leftMiddleView.setVisibility(View.VISIBLE);
                leftBottomGroup.setVisibility(View.VISIBLE);
                rightGroup.setVisibility(View.GONE);
                break;
            // Three attachments show the left-top slot plus the full right column. The second and
            // third attachments therefore go to `thirdSlot` and `fourthSlot` further down.
            case 3:
                leftMiddleView.setVisibility(View.GONE);
                leftBottomGroup.setVisibility(View.GONE);
                rightMiddleView.setVisibility(View.VISIBLE);
                rightBottomGroup.setVisibility(View.VISIBLE);
                rightGroup.setVisibility(View.VISIBLE);
                break;
            // Four or more use the full grid. A count of 0 also falls here.
            case 4:
            default:
                leftMiddleView.setVisibility(View.VISIBLE);
                leftBottomGroup.setVisibility(View.VISIBLE);
                rightMiddleView.setVisibility(View.VISIBLE);
                rightBottomGroup.setVisibility(View.VISIBLE);
                rightGroup.setVisibility(View.VISIBLE);
                break;
        }

        // configure additional info
        int showText = attachmentCount > 4 ? View.VISIBLE : View.GONE;
        moreCountView.setVisibility(showText);
        moreImage.setVisibility(showText);

        // Each flag is a sum of the bits 1, 2, 4 and 8, built per slot and handed to
        // `bindAttachment` along with the attachment.
        int fillFlag = 0;
        int maskFlag = 0;
        int leftIndentFlag = 0;
        int rightIndentFlag = 0;
        int bottomNoIndentsFlag;

        // When the first slot spans the column (one or three attachments), a root message gets 4
        // if own and 8 otherwise. It also gets the other bit when the next message has a different
        // author; for example, an own root message followed by another author gives 4 | 8 = 12.
        if (attachmentCount == 1 || attachmentCount == 3) {
            if (isRootMessage()) {
                leftIndentFlag = item.isOwn ? 4 : 8;
            }
            if (!sameAuthorAsNext && isRootMessage()) {
                leftIndentFlag |= item.isOwn ? 8 : 4;
            }
        } else {
            // With two or four-plus attachments, the left-top slot gets 4 when the message is root
            // and either own or followed by another author. The second slot's `maskFlag` gets 8
            // when the message is root and not own, or is followed by another author.
            if (isRootMessage() && (item.isOwn || !sameAuthorAsNext)) {
                leftIndentFlag = 4;
            }
            maskFlag = isRootMessage() && (!item.isOwn || !sameAuthorAsNext) ? 8 : 0;
        }

        // Only with three or more attachments and no reactions shown do the right slots get flags.
        // The previous author decides them: for example, an own message after another author gets
        // `fillFlag` 1 and `rightIndentFlag` 2.
        if (attachmentCount > 2) {
            if (hasNoReactionsToShow()) {
                fillFlag = !item.isOwn && sameAuthorAsPrevious ? 0 : 1;
                rightIndentFlag = item.isOwn && sameAuthorAsPrevious ? 0 : 2;
            }
        }

        if (attachmentCount == 1) {
            if (hasNoReactionsToShow()) {
                // For a single slot without reactions, the base bit is 1 if own and 2 otherwise.
                // The other bit is added when the previous author differs; for example, someone
                // else's message after a different author gets 2 | 1 = 3, merged into
                // `leftIndentFlag`.
                bottomNoIndentsFlag = item.isOwn ? 1 : 2;
                if (!sameAuthorAsPrevious) {
                    bottomNoIndentsFlag |= item.isOwn ? 2 : 1;
                }
                leftIndentFlag |= bottomNoIndentsFlag;
            }
            bindAttachment(firstAttachment, firstSlot, feedAdapter3.activity, leftIndentFlag, null);
        } else if (attachmentCount == 2) {
            // With two attachments and no reactions, the top slot gets bit 1 and the bottom slot
            // gets bit 2 under the own and previous-author conditions shown.
            leftIndentFlag = hasNoReactionsToShow() && (item.isOwn || !sameAuthorAsPrevious) ? leftIndentFlag | 1 : leftIndentFlag;
            bindAttachment(firstAttachment, firstSlot, feedAdapter3.activity, leftIndentFlag, null);
            bottomNoIndentsFlag = hasNoReactionsToShow() && (!item.isOwn || !sameAuthorAsPrevious) ? maskFlag | 2 : maskFlag;
            bindAttachment(secondAttachment, secondSlot, feedAdapter3.activity, bottomNoIndentsFlag, null);
        } else if (attachmentCount == 3) {
            bindAttachment(firstAttachment, firstSlot, feedAdapter3.activity, leftIndentFlag, null);
            // Matches the three-attachment layout, where the left-bottom slot is hidden: the
            // second and third attachments fill the right column.
            bindAttachment(secondAttachment, thirdSlot, feedAdapter3.activity, fillFlag, null);
            bindAttachment(thirdAttachment, fourthSlot, feedAdapter3.activity, rightIndentFlag, null);
        } else {
            bindAttachment(firstAttachment, firstSlot, feedAdapter3.activity, leftIndentFlag, null);
            bindAttachment(secondAttachment, secondSlot, feedAdapter3.activity, maskFlag, null);
            bindAttachment(thirdAttachment, thirdSlot, feedAdapter3.activity, fillFlag, null);
            if (attachmentCount > 4) {
                // The count shown excludes the three plain slots. For example, seven attachments
                // show "4", which includes the one shown under the overlay image.
                String moreTxt = "" + (attachmentCount - 3);
                moreCountView.setText(feedAdapter3.activity.getString(R.string.feed_attach_num_additional_arg, moreTxt));
                // Only the fourth slot receives `moreImage`, and only when the overlay is visible.
                bindAttachment(fourthAttachment, fourthSlot, feedAdapter3.activity, rightIndentFlag, moreImage);
            } else {
                bindAttachment(fourthAttachment, fourthSlot, feedAdapter3.activity, rightIndentFlag, null);
            }
        }
    }

    @Override
    public final void updateFooter() {
        // Each slot is half of the four-fifths column used for the group heights.
        int colw = feedAdapter3.getContentWidth() * 4 / 5 / 2;
        firstSlot.setSize(colw);
        secondSlot.setSize(colw);
        thirdSlot.setSize(colw);
        fourthSlot.setSize(colw);
    }
}
