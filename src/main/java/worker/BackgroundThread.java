/*
 * Runs a job chosen by kind on its own thread; kinds other than 3 do nothing. For kind 3 the
 * target must be a RoomListFragment, and the gathered file ids reach the room store in one enqueue
 * call made after the lock is released.
 */
package worker;

import com.sap.sports.teamone.v2.application.fragment.RoomListFragment;
import com.sap.sports.teamone.v2.feed.FeedItem;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;
import com.sap.sports.teamone.v2.room.Room;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Background job chosen by kind: 3 queues the preview images of the latest message of each room in
 * the rooms tab on the fragment's preview loader.
 */
public final class BackgroundThread extends Thread
{
	public final Object target;

	public final int kind;

	public BackgroundThread(Object target, int kind)
	{
		this.target = target;
		this.kind = kind;
	}

	@Override
	public final void run()
	{
		switch (kind)
		{
			case 3:
				RoomListFragment fragment = (RoomListFragment) target;
				LinkedList<String> list = new LinkedList<>();
				ArrayList rooms = (ArrayList) fragment.adapter.items;
				// Locking the list itself keeps code that also synchronizes on it from changing it
				// during the walk.
				synchronized (rooms)
				{
					for (Object o : rooms)
					{
						FeedItem item = ((Room) o).latestMessage;
						if (item != null && item.attachments != null)
							for (FeedItemAttachment attachment : item.attachments)
								fragment.roomStore.collectFileIds(list, attachment);
					}
				}
				fragment.roomStore.enqueue(list);
				break;
		}
	}
}
