package com.sap.sports.teamone.v2.application;

import com.sap.sports.teamone.v2.application.fragment.PersonListFragment;

/**
 * Picks whom to chat with; started from the main screen's button with the extra accountId. The
 * person list opens the private chat with the person tapped.
 */
public final class SelectChatActivity extends BaseAccountActivity {

	@Override
	public void setupViews() {
		if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new PersonListFragment()).commit();
		}
	}
}
