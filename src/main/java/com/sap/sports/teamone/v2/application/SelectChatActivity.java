/*
 * Feeds one normalized query from the search field to both list fragments. setupViews reuses
 * fragments the manager restored before registering the activity as the field's watcher. Each
 * finished edit is trimmed and lower-cased, with an empty result turned into null, and that single
 * value is set on both lists before each reloads. The two per-keystroke callbacks stay empty
 * because only the finished text is read.
 */
package com.sap.sports.teamone.v2.application;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.sap.sports.teamone.v2.application.fragment.PersonListFragment;
import com.sap.sports.teamone.v2.application.fragment.RoomListFragment2;

/**
 * Picks whom to chat with; started from the main screen's button with the extra accountId. The
 * person list opens the private chat with the person tapped, the room list below it the room
 * tapped; the search field above filters both.
 */
public final class SelectChatActivity extends BaseAccountActivity implements TextWatcher {
	public PersonListFragment personList;
	public RoomListFragment2 roomList;

	@Override
	public void setupViews() {
		setContentView(R.layout.activity_select_chat);
		FragmentManager fragments = getSupportFragmentManager();
		personList = (PersonListFragment) fragments.findFragmentById(R.id.select_chat_persons);
		roomList = (RoomListFragment2) fragments.findFragmentById(R.id.select_chat_rooms);
		// Only personList is checked: if it is missing, both fragments are created and the
		// transaction replaces whatever both containers hold, so the pair always stays together.
		if (personList == null) {
			personList = new PersonListFragment();
			roomList = new RoomListFragment2();
			fragments.beginTransaction().replace(R.id.select_chat_persons, personList).replace(R.id.select_chat_rooms, roomList).commit();
		}
		((EditText) findViewById(R.id.select_chat_search)).addTextChangedListener(this);
	}

	/** The lists compare the query with lower-case names; an empty field shows all. */
	@Override
	public void afterTextChanged(Editable text) {
		String query = text.toString().trim().toLowerCase();
		personList.searchQuery = query.isEmpty() ? null : query;
		roomList.filterText = personList.searchQuery;
		personList.loadPersons();
		roomList.loadRooms();
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}
}
