/*
 * Handles clicks from several screens in one listener class. Each case casts target to the type it
 * needs, so a kind paired with a target of another type throws ClassCastException on the first
 * click. Unknown kinds do nothing. No state is shared between cases: each reads its data from the
 * target at click time, so it sees the row's current binding rather than the one at construction.
 */
package listener;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.sap.sports.teamone.v2.application.AccountCalendarActivity;
import com.sap.sports.teamone.v2.application.AttachmentHolder;
import com.sap.sports.teamone.v2.application.FeedAdapter;
import com.sap.sports.teamone.v2.application.FeedViewHolder;
import com.sap.sports.teamone.v2.application.InfoPackageActivity;
import com.sap.sports.teamone.v2.application.MediaSlideActivity;

import com.sap.sports.teamone.v2.application.MultiTypeAdapter;
import com.sap.sports.teamone.v2.application.NotificationAdapter;
import com.sap.sports.teamone.v2.application.RoomCardState;
import com.sap.sports.teamone.v2.application.fragment.RoomListFragment;
import com.sap.sports.teamone.v2.application.fragment.RoomViewHolder;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import app.feed.media.AttachmentHelper;

import java.util.ArrayList;

/**
 * One click listener for several buttons, chosen by kind: 0 is a category row of the notification
 * settings, which expands or collapses its types; 5 is the button of the calendar screen's
 * placeholder row, which opens the app's system settings to grant the calendar permissions; 7 is a row of an info package, which
 * opens its attachment in the media viewer; 8 is the FAB of the rooms tab, which asks the host to open the chat picker; 9 is a row
 * of the rooms tab, which opens the room feed.
 */
public final class ButtonClickListener implements View.OnClickListener
{
	public final Object target;

	public final int kind;

	public ButtonClickListener(Object target, int kind)
	{
		this.target = target;
		this.kind = kind;
	}

	@Override
	public final void onClick(View view)
	{
		switch (kind)
		{
			case 0:
				NotificationAdapter adapter = (NotificationAdapter) target;
				// The row's position must be set as an Integer view tag before any click. A
				// missing tag throws NullPointerException on unboxing.
				int position = (Integer) view.getTag();
				// A negative group index means the position maps to no category, and the click is
				// ignored.
				int group = adapter.groupIndex(position);
				if (group >= 0)
				{
					// The flag is flipped before notifying, so the adapter's count already
					// includes or excludes the children when the RecyclerView asks. Example: a
					// collapsed group of 3 types with its header at position 4 expands and reports
					// positions 5 to 7 inserted; collapsing reports the same range removed.
					boolean expand = !adapter.expanded[group];
					adapter.expanded[group] = expand;
					NotificationAdapter.rotateArrow(view, expand);
					if (expand)
						adapter.notifyItemRangeInserted(position + 1, adapter.childCounts[group]);
					else
						adapter.notifyItemRangeRemoved(position + 1, adapter.childCounts[group]);
				}
				break;
			case 5:
			{
				// The chained casts need the holder's adapter to be a FeedAdapter whose activity
				// is AccountCalendarActivity.
				AccountCalendarActivity activity = ((FeedAdapter) ((FeedViewHolder) target).adapter).activity;
				// The launcher's result callback checks the permissions again and refreshes the rows.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
				// Launching through the activity's registered launcher rather than startActivity
				// is what makes its result callback run when the user returns.
				activity.permissionLauncher.launch(intent);
				break;
			}
			case 7:
			{
				// As the media browser opens one: the viewer gets the package's media, at the row's place among them
				AttachmentHolder holder = (AttachmentHolder) target;
				InfoPackageActivity activity = (InfoPackageActivity) holder.adapter.mOwner;
				// Non-media attachments are skipped so the index matches the viewer's list. With
				// attachments [pdf, photo, video] and the video clicked, media is [photo, video]
				// and index is 1.
				ArrayList<FeedItemAttachment> media = new ArrayList<>();
				for (FeedItemAttachment attachment : activity.infoPackage.attachments)
					if (attachment.isMedia())
						media.add(attachment);
				int index = media.indexOf(holder.attachment);
				// indexOf compares with equals, so a row whose attachment is not media, or not in
				// the package, gives -1 and opens nothing.
				if (index >= 0)
				{
					Intent intent = new Intent(activity, MediaSlideActivity.class);
					intent.putExtra("accountId", activity.account.accountId);
					intent.putExtra("roomId", activity.roomId);
					intent.putExtra("index", index);
					// toArray with the shared empty array allocates a new array of the right size,
					// so EMPTY_ATTACHMENTS itself stays empty.
					intent.putExtra("attachments", media.toArray(AttachmentHelper.EMPTY_ATTACHMENTS));
					activity.startActivity(intent);
				}
				break;
			}
			case 8:
				((RoomListFragment) target).hideToolbar();
				break;
			case 9:
				RoomViewHolder holder = (RoomViewHolder) target;
				RoomListFragment fragment = (RoomListFragment) ((MultiTypeAdapter) holder.adapter).host;
				// A holder not yet bound to a room, or a fragment no longer attached to an
				// activity, makes the click do nothing.
				if (holder.room != null && fragment.getActivity() != null)
					RoomCardState.INSTANCE.openRoom(fragment.getActivity(), fragment.account.accountId, holder.room.roomId, false);
				break;
		}
	}
}
