/*
 * Opens the media browser for a feed row's attachments on tap, passing the account, room and full
 * attachment list, and a start attachment only when one was given.
 */
package app.feed.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sap.sports.teamone.v2.application.MediaBrowser;

public final class AttachmentClickListener implements View.OnClickListener
{
	public final AbstractFeedItemHolder owner;
	public final Context context;
	public final String attachmentId;

	public AttachmentClickListener(AbstractFeedItemHolder owner, Context context, String attachmentId)
	{
		super();
		this.owner = owner;
		this.context = context;
		this.attachmentId = attachmentId;
	}

	@Override
	public final void onClick(View v)
	{
		// The holder's item is read at tap time, so the intent uses whatever item the holder is
		// bound to then.
		Intent intent = new Intent(context, MediaBrowser.class);
		intent.putExtra("accountId", owner.adapter4.session.accountId);
		intent.putExtra("roomId", owner.item.roomId);
		intent.putExtra("attachments", owner.item.attachments);
		if (null != attachmentId)
		{
			intent.putExtra("attachmentId", attachmentId);
		}
		context.startActivity(intent);
	}
}
