/*
 * Binds a feed row that can hold downloadable video, on top of the audio row behaviour of the
 * superclass. bind runs the superclass bind, then the subclass hook bindContent, picks button or
 * spinner from the attachments' video download state, refreshes footer and reactions and adds the
 * holder to the adapter's listeners, which unbind undoes. The button's tag holds the bound feed
 * id, and prepare starts downloads only while it still matches. bindAttachment shapes thumbnail
 * corners and routes taps to the media browser.
 */
package app.feed.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.feed.media.AttachmentHelper;
import app.sync.SyncManagerBase;
import app.attachment.viewer.ActionClickListener;
import app.util.BitmapUtils;
import widget.AvatarView;
import app.view.DownloadCallback;
import app.feed.ImageHolder;

import com.sap.sports.mobile.android.view.RoundedImageView;
import com.sap.sports.teamone.v2.application.ActionLongClickListener;
import com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.util.ArrayList;

public abstract class AbstractFeedItemHolder extends AudioHolder
{
	public final FeedItemArrayAdapter adapter4;
	public final ImageView downloadButton;
	public final ProgressBar progressBar2;
	public final LinearLayout container;

	public AbstractFeedItemHolder(FeedItemArrayAdapter owner, View itemView)
	{
		super(owner, itemView);
		adapter4 = owner;
		downloadButton = (ImageView)itemView.findViewById(R.id.download);
		downloadButton.setImageDrawable(BitmapUtils.getCachedDrawable(SyncManagerBase.appContext, R.drawable.ic_video_download));
		progressBar2 = (ProgressBar)itemView.findViewById(R.id.progressBar);
		container = (LinearLayout)itemView.findViewById(R.id.container);
	}

	@Override
	public final void bind(int position)
	{
		super.bind(position);
		// Subclass content is bound after the shared row state from super.bind and before the
		// download controls are set up.
		bindContent();
		container.setVisibility(View.VISIBLE);
		downloadButton.setTag(item.feedId);
		int videoDownloadState = AttachmentHelper.videoDownloadState(adapter4.session, item.attachments);
		// State 3 shows only the spinner, state 2 only the button with its click action, and any
		// other value hides both.
		switch (videoDownloadState)
		{
			default:
				progressBar2.setVisibility(View.INVISIBLE);
				downloadButton.setVisibility(View.INVISIBLE);
				break;
			case 3:
				progressBar2.setVisibility(View.VISIBLE);
				downloadButton.setVisibility(View.INVISIBLE);
				break;
			case 2:
				progressBar2.setVisibility(View.INVISIBLE);
				downloadButton.setVisibility(View.VISIBLE);
				downloadButton.setOnClickListener(new ActionClickListener(AbstractFeedItemHolder.this, 15));
				break;
		}
		updateFooter();
		updateReactions();
		this.adapter4.listeners.add(AbstractFeedItemHolder.this);
		if (item.isOwn)
		{
			longClickListener = null;
		}
		else
		{
			longClickListener = new ActionLongClickListener(this, 2);
		}
		// With reactions present but an empty message text, the text is hidden and the reaction
		// summary takes its place: weight 1, a 10 dp top margin and a fixed 26 dp height that
		// replaces the wrap-content height, aligned to the end for own items.
		if (item.reactions != null && textView.getText().toString().isEmpty() && !item.reactions.isEmpty())
		{
			textView.setVisibility(View.GONE);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			params.topMargin = BitmapUtils.dpToPx(10);
			params.height = BitmapUtils.dpToPx(26);
			if (item.isOwn)
			{
				params.gravity = Gravity.END;
			}
			reactionSummaryText.setLayoutParams(params);
		}
	}

	public abstract void bindContent();

	@Override
	public void unbind()
	{
		// Deregisters from the adapter and clears the button's click action and tag before the
		// superclass unbinds; with the tag null, prepare does nothing until the next bind.
		adapter4.listeners.remove(AbstractFeedItemHolder.this);
		downloadButton.setOnClickListener(null);
		downloadButton.setTag(null);
		super.unbind();
	}

	@Override
	public final void updateStatusIcon()
	{
		super.updateStatusIcon();
		// Highlighted threads get 2 dp of padding on every side of the bubble, others none.
		int padding = isHighlightedThread() ? BitmapUtils.dpToPx(2) : 0;
		bubble.setPadding(padding, padding, padding, padding);
	}

	/**
	 * Passes the flag to setLongClickEnabled for both the primary and the secondary avatar image.
	 */
	public final void setImagesVisible(AvatarView avatarView, boolean visible)
	{
		setLongClickEnabled((ImageView)avatarView.primaryImage, visible);
		setLongClickEnabled((ImageView)avatarView.secondaryImage, visible);
	}

	public final void bindAttachment(FeedItemAttachment attachment, ImageHolder imageHolder, Context ctx, int position, RoundedImageView imagePreview)
	{
		// Get the roundness value from dimens.xml
		float dpOutT = ctx.getResources().getDimension(R.dimen.thumbnail_corner_radius);
		float dpOutB = ctx.getResources().getDimension(R.dimen.thumbnail_bubble_radius);
		// Each corner bit picks the bubble radius when set and the thumbnail radius when clear: 4
		// top left, 8 top right, 1 bottom left, 2 bottom right. For position 6 (4 and 2) the top
		// left and bottom right corners take the bubble radius, the other two the thumbnail
		// radius.
		float dpOutLT = (position & 4) == 0 ? dpOutT : dpOutB;
		float dpOutRT = (position & 8) == 0 ? dpOutT : dpOutB;
		float dpOutLB = (position & 1) == 0 ? dpOutT : dpOutB;
		float dpOutRB = (position & 2) == 0 ? dpOutT : dpOutB;
		AvatarView avatar = (AvatarView)imageHolder.avatar;
		ImageView avatarImg = (ImageView)avatar.primaryImage;
		if (avatarImg instanceof RoundedImageView)
		{
			RoundedImageView rounded = (RoundedImageView)avatarImg;
			rounded.topLeftRadius = dpOutLT;
			rounded.topRightRadius = dpOutRT;
			rounded.bottomRightRadius = dpOutRB;
			rounded.bottomLeftRadius = dpOutLB;
			rounded.applyRadii();
		}
		avatarImg = (ImageView)avatar.secondaryImage;
		if (avatarImg instanceof RoundedImageView)
		{
			RoundedImageView rounded = (RoundedImageView)avatarImg;
			rounded.topLeftRadius = dpOutLT;
			rounded.topRightRadius = dpOutRT;
			rounded.bottomRightRadius = dpOutRB;
			rounded.bottomLeftRadius = dpOutLB;
			rounded.applyRadii();
		}
		if (imagePreview != null)
		{
			imagePreview.topLeftRadius = dpOutLT;
			imagePreview.topRightRadius = dpOutRT;
			imagePreview.bottomRightRadius = dpOutRB;
			imagePreview.bottomLeftRadius = dpOutLB;
			imagePreview.applyRadii();
		}
		// Only the two low bits select the background icon, so position 6 uses avatarIcons[2].
		int zoneDrawable = FeedItemArrayAdapter.avatarIcons[position & 3];
		((TextView)imageHolder.textView).setBackground(null);
		((TextView)imageHolder.textView).invalidate();
		((TextView)imageHolder.textView).setBackground(ContextCompat.getDrawable(SyncManagerBase.appContext, zoneDrawable));
		// Without a preview the tap opens the browser at this attachment; with a preview no start
		// attachment is passed. The same choice picks mode 0 or 2 for the attachment binding
		// below.
		String attachmentId = imagePreview == null ? attachment.attachmentId : null;
		AttachmentClickListener listener = new AttachmentClickListener(AbstractFeedItemHolder.this, ctx, attachmentId);
		((AvatarView)imageHolder.avatar).setClickListener(listener);
		AttachmentHelper.bindAttachment(adapter4.session, attachment, imageHolder, imagePreview == null ? 0 : 2);
	}

	@Override
	public final void updateActionsVisibility()
	{
		setEditable(!adapter4.isThreadMode());
	}

	public abstract void updateReactions();

	public abstract void updateFooter();

	@Override
	public final boolean isLooping()
	{
		return downloadButton.getVisibility() == View.VISIBLE;
	}

	@Override
	public final void prepare()
	{
		// Runs only for a bound item whose feed id still matches the button tag; it swaps the
		// button for the spinner and queues downloadable videos not yet in attachment storage.
		// With an image and two videos of which one is stored, one video is downloaded.
		if (item != null && item.feedId.equals(downloadButton.getTag()))
		{
			downloadButton.setVisibility(View.INVISIBLE);
			progressBar2.setVisibility(View.VISIBLE);
			ArrayList attachments = new ArrayList();
			ArrayList<FeedItemAttachment> atts = item.attachments;
			for (FeedItemAttachment att : atts)
			{
				if (att.isDownloadableVideo() && !adapter4.session.attachmentStorage.contains(att.fileId))
				{
					attachments.add(att);
				}
			}
			AttachmentHelper.downloadAttachments(adapter4.session, (byte)4, attachments, 2, new DownloadCallback(AbstractFeedItemHolder.this, item.feedId));
		}
	}
}
