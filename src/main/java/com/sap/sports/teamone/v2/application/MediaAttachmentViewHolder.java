/*
 * Row holder for a media browser list: it wraps the row view in an ImageHolder, gives the caption
 * a cached background and, on avatar clicks, asks the owning MediaBrowser to open the bound
 * attachment.
 */
package com.sap.sports.teamone.v2.application;

import android.view.View;
import android.widget.TextView;

import app.util2.BaseViewHolder;
import app.feed.ImageHolder;
import app.util.BitmapUtils;
import widget.AvatarView;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

public final class MediaAttachmentViewHolder extends BaseViewHolder implements View.OnClickListener
{
	public final ImageHolder binding;
	public final MultiTypeAdapter2 adapter;
	/**
	 * Not set here; onClick passes whatever value it holds at the moment the avatar is tapped.
	 */
	public FeedItemAttachment attachment;
	
	public MediaAttachmentViewHolder(final MultiTypeAdapter2 adapter, final View view)
	{
		super(view);
		this.adapter = adapter;
		this.binding = new ImageHolder(view);
		((TextView)this.binding.textView).setBackground(BitmapUtils.getCachedDrawable((MediaBrowser)adapter.mOwner, R.color.media_caption_background));
		((AvatarView)this.binding.avatar).setClickListener(this);
	}
	
	@Override
	public final void onClick(final View view)
	{
		final MediaBrowser mediaBrowser = (MediaBrowser)this.adapter.mOwner;
		final FeedItemAttachment attachment = this.attachment;
		mediaBrowser.openAttachment(attachment, 0);
	}
}
