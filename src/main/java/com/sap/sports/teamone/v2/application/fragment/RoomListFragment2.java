/*
 * Shows the account's non-private rooms in a vertical RecyclerView, sorted and optionally narrowed
 * by filterText. The list is built from the account's room repository on start and rebuilt
 * whenever a "room" broadcast for this account arrives with a valid reason. initialize attaches
 * the adapter, and it needs rootView, which onCreateView inflates first.
 */
package com.sap.sports.teamone.v2.application.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sort.SortComparator;
import app.room.RoomRepository;
import app.sync3.SyncHelper;

import com.sap.sports.teamone.v2.application.MultiTypeAdapter2;
import com.sap.sports.teamone.v2.application.ex.ValidationException;
import com.sap.sports.teamone.v2.room.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class RoomListFragment2 extends AccountFragment {

	public final MultiTypeAdapter2 roomAdapter = new MultiTypeAdapter2(this);
	/**
	 * Compared against a room's lowercased display string, so only lowercase text can match; null
	 * keeps all non-private rooms.
	 */
	public String filterText;
	public final ArrayList<Room> filteredRooms = new ArrayList<Room>();

	@Override
	public HashSet<String> createFilters() {
		HashSet<String> result = new HashSet<String>();
		result.add("room");
		return result;
	}

	public void loadRooms() {
		// Without an account nothing is loaded, and the list is just cleared.
		List<Room> allRooms = (account == null) ? null : (List<Room>) RoomRepository.forAccount(account).load();
		this.filteredRooms.clear();
		if (allRooms != null && !allRooms.isEmpty()) {
			for (Room room : allRooms) {
				// Private rooms are left out even when their name matches the filter.
				if (!room.isPrivate() && (this.filterText == null || room.toString().toLowerCase().contains(this.filterText))) {
					this.filteredRooms.add(room);
				}
			}
			Collections.sort(this.filteredRooms, new SortComparator(15));
		}
		// Runs even when nothing was loaded, so an emptied list is redrawn.
		this.roomAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_room_list, container, false);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		loadRooms();
	}

	@Override
	public void initialize() throws ValidationException {
		super.initialize();

		RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.room_list_recycler);
		recycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
		recycler.setAdapter(roomAdapter);
	}

	@Override
	public void onBroadcastReceived(Intent intent) {
		super.onBroadcastReceived(intent);
		// Reloads only for broadcasts meant for this account that carry a valid reason and the
		// "room" action.
		if (isForThisAccount(intent) && SyncHelper.hasValidReason(intent)) {
			String type = intent.getAction();
			if ("room".equals(type)) {
				loadRooms();
			}
		}
	}
}
