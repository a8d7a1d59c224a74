/*
 * Base for screens bound to one room. initialize requires a "roomId" extra and a matching room in
 * the account's repository, and exits with RestartAppException otherwise, so subclasses can use
 * room after super.initialize(). isForAccount also filters broadcasts by room, and onStart passes
 * the room to RoomRemover.removeStale.
 */
package com.sap.sports.teamone.v2.application;

import android.content.Intent;

import com.sap.sports.teamone.v2.application.ex.RestartAppException;
import com.sap.sports.teamone.v2.room.Room;

import notification.RoomRemover;
import app.room.RoomRepository;

public abstract class RoomScopedActivity extends BaseAccountActivity
{
	public String roomId;
	public Room   room;

	@Override
	public void initialize() throws RestartAppException
	{
		super.initialize();

		roomId = getIntent().getStringExtra( "roomId" );
		if( roomId == null )
		{
			throw new RestartAppException( "Emergency exit: called without roomId", this, account );
		}

		RoomRepository repository = RoomRepository.forAccount( account );
		room = repository.findRoom( roomId );
		if( room == null )
		{
			throw new RestartAppException( "Emergency exit: room not found with roomId " + roomId, this, account );
		}
	}

	@Override
	public final boolean isForAccount( Intent intent )
	{
		String alternateRoomId = intent.getStringExtra( "roomId" );
		// An intent passes when its account matches and it names no room, names this room, or
		// arrives before roomId is set.
		return super.isForAccount( intent ) && ( roomId == null || alternateRoomId == null || roomId.equals( alternateRoomId ) );
	}

	@Override
	public void onStart()
	{
		super.onStart();
		RoomRemover.removeStale( account, room );
	}
}
