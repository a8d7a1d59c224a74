/*
 * Click listener with two roles, chosen by action. 0 opens MediaBrowser for the room without an
 * attachments extra, so the browser loads the room's media from the feed cache. Any other value
 * saves the members and closes the room details screen.
 */
package com.sap.sports.teamone.v2.application;

import android.content.Intent;
import android.view.View;

public final class RoomDetailsClickListener implements View.OnClickListener
{
	public final int                 action;
	public final RoomDetailsActivity activity;

	public RoomDetailsClickListener( RoomDetailsActivity activity, int action )
	{
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onClick( View v )
	{
		RoomDetailsActivity activity = this.activity;
		switch( action )
		{
			case 0:
			{
				Intent intent = new Intent( activity, MediaBrowser.class );
				intent.putExtra( "accountId", activity.account.accountId );
				intent.putExtra( "roomId", activity.roomId );
				activity.startActivity( intent );
				break;
			}
			default:
			{
				activity.saveMembers();
				activity.finish();
				break;
			}
		}
	}
}
