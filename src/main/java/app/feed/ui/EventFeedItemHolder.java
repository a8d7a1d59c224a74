/*
 * Binds an event row: after the attachment row binding it sizes the event name from the adapter's
 * content width and highlights search matches in it.
 */
package app.feed.ui;

import android.view.View;
import android.widget.TextView;

import com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter;

public final class EventFeedItemHolder extends AttachmentHolder
{
	public final TextView eventNameView;
	public final FeedItemArrayAdapter adapter5;

	public EventFeedItemHolder(FeedItemArrayAdapter owner, View itemView)
	{
		super(owner, itemView);
		adapter5 = owner;
		eventNameView = (TextView)itemView.findViewById(R.id.eventName);
	}

	@Override
	public final void bind(int position)
	{
		super.bind(position);
		TextView eventNameView = this.eventNameView;
		FeedItemArrayAdapter owner = adapter5;
		// Width 1000 gives (800 + 72) / 72 = 12; width 900 gives 792 / 72 = 11, which the mask
		// below rounds down to the even 10.
		int ovalWidth = (owner.getContentWidth() * 4 / 5 + 72) / 72;
		eventNameView.setTextSize(ovalWidth & ~1);
		highlightSearchText(scoutingRequest.eventName, eventNameView, position);
	}
}
