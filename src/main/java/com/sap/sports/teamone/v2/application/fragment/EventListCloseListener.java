/*
 * When the event list search view closes, it restores the menu items, stops syncing, and shows the
 * category filter bar if any category or calendar filter is set, or no top view otherwise.
 */
package com.sap.sports.teamone.v2.application.fragment;

import android.widget.SearchView;

import com.sap.sports.teamone.v2.eventList.enums.EventListVisibleTopView;
import com.sap.sports.teamone.v2.ui.compose.eventList.model.EventListModel;

public final class EventListCloseListener implements SearchView.OnCloseListener
{
	public final EventListFragment fragment;
	
	public EventListCloseListener(final EventListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final boolean onClose() {
		final EventListFragment eventListFragment = this.fragment;
		eventListFragment.setMenuItemVisibility(true, true);
		if (eventListFragment.getViewModel().isSyncing().getValue()) {
			eventListFragment.getViewModel().isSyncing().setValue(Boolean.FALSE);
		}
		final EventListModel viewModel = eventListFragment.getViewModel();
		if (viewModel.getCategoryFilters().isEmpty() && viewModel.getCalendarFilters().isEmpty()) {
			eventListFragment.getViewModel().getVisibleTopView().setValue(EventListVisibleTopView.NONE);
		}
		else {
			eventListFragment.getViewModel().setVisibleTopView(EventListVisibleTopView.CATEGORY_FILTER);
		}
		// Returning false lets SearchView also clear its query and collapse as usual.
		return false;
	}
}
