/*
 * Base activity for room screens that shows a room header in the toolbar and keeps it in step with
 * the stored room. onSessionReady installs the toolbar_room custom view, and onCreate then looks
 * up the header views in it. onStart and each valid "room" intent for this account call
 * updateRoom, which reloads the account's rooms and finds the one matching roomId. The header is
 * redrawn only when the short name, name, picture or type differ from the copy last shown. If the
 * room is gone, the activity finishes and restarts the app for the account.
 */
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
import app.attachment.viewer.ActionClickListener;
import app.room.RoomRepository;
import app.sync3.SyncHelper;
import app.util.Logger;
import widget.AvatarView;

public abstract class RoomBaseActivity extends RoomScopedActivity {

	public Room shownRoom;
	public TextView nameText;
	public TextView detailText;
	public AvatarView avatar;
	public TextView statusText;
	public View contentView;
	public View toolbarRoot;
	public View footerView;

	public final void updateRoom() {
		List rooms = (List) RoomRepository.forAccount(account).load();
		
		// Extract room from list
		room = null;
		// A null roomId or a null list skips the search and takes the exit path below.
		if (roomId != null && rooms != null) {
			for ( Iterator iterator = rooms.iterator(); iterator.hasNext(); ) {
				Room room = (Room) iterator.next();
				if (roomId.equals(room.roomId)) {
					this.room = room;
					break;
				}
			}
		}
		if (room == null) {
			Logger.error(this.getClass(), "Emergency exit: room not found after refresh: " + roomId);
			finish();
			NavigationActivity.restartAppForAccount(null, this, account);
		}
		else if (shownRoom == null || !Objects.equals(shownRoom.shortName, room.shortName) || !Objects.equals(shownRoom.name, room.name) 
				|| !Objects.equals(shownRoom.pictureId, room.pictureId) || !Objects.equals(shownRoom.type, room.type)) {
			updateViews();
		}
		// Recorded even when the lookup failed, so a later successful lookup compares against null
		// and redraws.
		shownRoom = room;
	}

	/**
	 * Needs room to be non-null; updateRoom only calls it after the lookup succeeded.
	 */
	public void updateViews() {
		ImageLoader.bindRoomHeader(account, room, null, contentView, statusText, avatar);
		
		// nameText is null-checked because a subclass may lack the name view.
		if (nameText != null) {
			nameText.setText(room.getName(account));
		}
	}

	@Override
	public final void onSessionReady() {
		super.onSessionReady();
		// Home and title are hidden so only the custom room header is shown.
		session.setDisplayShowHomeEnabled(false);
		session.setDisplayShowTitleEnabled(false);
		session.setDisplayShowCustomEnabled(true);
		session.setCustomView(R.layout.toolbar_room);
	}

	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void finish(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The toolbar's custom view supplies every header view below, so onSessionReady must already
		// have installed it.
		toolbarRoot = session.getCustomView();
		
		ImageButton button = (ImageButton) toolbarRoot.findViewById(R.id.toolbar_back);
		button.setOnClickListener(new ActionClickListener(this, 12));

		nameText = (TextView) toolbarRoot.findViewById(R.id.toolbar_name);
		detailText = (TextView) toolbarRoot.findViewById(R.id.toolbar_detail);
		statusText = (TextView) toolbarRoot.findViewById(R.id.toolbar_status);
		avatar = new AvatarView(toolbarRoot.findViewById(R.id.toolbar_avatar));
		contentView = toolbarRoot.findViewById(R.id.toolbar_content);

		// Clear the toolbar's content insets so the custom view uses the full width
		Toolbar toolbar = (Toolbar) toolbarRoot.getParent();
		toolbar.setPadding(0,0,0,0);
		toolbar.setContentInsetsAbsolute(0, 0);

		// Clears the activity title so nothing competes with the custom header.
		setTitle(null);
	}

	@Override
	public void onStart() {
		super.onStart();
		updateRoom();
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);

		// Intents for another account or without a valid reason are ignored.
		if (!isForAccount(intent)) {
			return;
		}

		if (!SyncHelper.hasValidReason(intent)) {
			return;
		}

		String action = intent.getAction();

		if ("room".equals(action)) {
			updateRoom();
		}
	}

	@Override
	public HashSet createActionFilters() {
		HashSet hashSet = super.createActionFilters();
		// Adds the room action that handleIntent reacts to.
		hashSet.add("room");
		return hashSet;
	}
}
