package com.sap.sports.teamone.v2.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sap.sports.teamone.base.logon.NavigationActivity;
import com.sap.sports.teamone.v2.room.Room;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.feed.ImageLoader;
import listeners.ActionClickListener;
import rooms.RoomRepository;
import app.sync3.SyncHelper;
import app.util.Logger;
import views.AvatarView;

/**
 * Base for activities whose toolbar shows one room; the shown room is re-read from the repository
 * on start and on each "room" broadcast.
 */
public abstract class RoomBaseActivity extends AccountRoomActivity {

	public Room shownRoom;
	public TextView nameText;
	public TextView detailText;
	public AvatarView avatar;
	public TextView statusText;
	public View contentView;
	public View toolbarRoot;

	/**
	 * Looks up roomId in the account's room list, and leaves the activity and restarts the app for
	 * the account if the room is gone.
	 */
	public final void refreshRoom() {
		List rooms = (List) RoomRepository.loadRooms(account).getValue();
		
		// Extract room from list
		currentRoom = null;
		if (roomId != null && rooms != null) {
			for ( Iterator iterator = rooms.iterator(); iterator.hasNext(); ) {
				Room room = (Room) iterator.next();
				if (roomId.equals(room.roomId)) {
					currentRoom = room;
					break;
				}
			}
		}
		// A null roomId or an unloaded room list also lands here, so the screen is never left
		// showing a room that no longer exists.
		if (currentRoom == null) {
			Logger.error(this.getClass(), "Emergency exit: room not found after refresh: " + roomId);
			finish();
			NavigationActivity.restartAppForAccount(null, this, account);
		}
		else if (shownRoom == null || !Objects.equals(shownRoom.shortName, currentRoom.shortName) || !Objects.equals(shownRoom.name, currentRoom.name) 
				|| !Objects.equals(shownRoom.pictureId, currentRoom.pictureId) || !Objects.equals(shownRoom.type, currentRoom.type)) {
			updateViews();
		}
		// Set even when the room was not found, so shownRoom is null after an emergency exit and
		// the next found room forces a redraw.
		shownRoom = currentRoom;
	}

	/**
	 * Needs currentRoom to be non-null; refreshRoom only calls it after the lookup succeeded.
	 */
	public void updateViews() {
		ImageLoader.showRoom(account, currentRoom, null, contentView, statusText, avatar);
		
		if (nameText != null) {
			nameText.setText(currentRoom.getName(account));
		}
	}

	@Override
	public final void setupToolbar() {
		super.setupToolbar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(2131558657);
	}

	public void finish(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The toolbar's custom view supplies every header view below, so setupToolbar must already
		// have installed it.
		toolbarRoot = actionBar.getCustomView();
		
		ImageButton button = (ImageButton) toolbarRoot.findViewById(2131361937);
		button.setOnClickListener(new ActionClickListener(this, 12));

		nameText = (TextView) toolbarRoot.findViewById(2131362672);
		detailText = (TextView) toolbarRoot.findViewById(2131362671);
		statusText = (TextView) toolbarRoot.findViewById(2131362669);
		avatar = new AvatarView(toolbarRoot.findViewById(2131362668));
		contentView = toolbarRoot.findViewById(2131362670);

		// Clear the toolbar's content insets so the custom view uses the full width
		Toolbar toolbar = (Toolbar) toolbarRoot.getParent();
		toolbar.setPadding(0,0,0,0);
		toolbar.setContentInsetsAbsolute(0, 0);

		setTitle(null);
	}

	@Override
	public void onStart() {
		super.onStart();
		refreshRoom();
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);

		if (!isForAccount(intent)) {
			return;
		}

		if (!SyncHelper.hasValidReason(intent)) {
			return;
		}

		String action = intent.getAction();

		if ("room".equals(action)) {
			refreshRoom();
		}
	}

	@Override
	public HashSet createActionFilters() {
		HashSet hashSet = super.createActionFilters();
		hashSet.add("room");
		return hashSet;
	}
}
