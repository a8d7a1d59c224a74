/*
 * Click listener for two event list buttons, chosen by kind: kind 0 toggles the calendar panel and
 * any other kind opens search. Both clear the view model's syncing flag.
 */
package com.sap.sports.teamone.v2.application.fragment;

import android.view.View;

import com.sap.sports.teamone.v2.eventList.enums.EventListVisibleTopView;
import com.sap.sports.teamone.v2.ui.compose.eventList.model.EventListModel;

public final class EventListClickListener implements View.OnClickListener
{
	public final int kind;
	public final EventListFragment fragment;

	public EventListClickListener(final EventListFragment fragment, final int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View view) {
		switch (this.kind) {
			case 0: {
				final EventListFragment eventListFragment = this.fragment;
				// Cleared only when set, so observers see no write when syncing is already off.
				if (eventListFragment.getViewModel().isSyncing().getValue()) {
					eventListFragment.getViewModel().isSyncing().setValue(Boolean.FALSE);
				}
				// Calendar not showing: show it and mark the title; a second click closes it.
				if (eventListFragment.getViewModel().getVisibleTopView().getValue() != EventListVisibleTopView.CALENDAR) {
					eventListFragment.getViewModel().setVisibleTopView(EventListVisibleTopView.CALENDAR);
					eventListFragment.setActionBarTitleDrawable(true);
					
					return;
				}
				
				eventListFragment.setActionBarTitleDrawable(false);
				final EventListModel viewModel = eventListFragment.getViewModel();
				// Closing the calendar shows the category filter bar only when a category or
				// calendar filter is set, and no top view otherwise.
				if (viewModel.getCategoryFilters().isEmpty() && viewModel.getCalendarFilters().isEmpty()) {
					eventListFragment.getViewModel().getVisibleTopView().setValue(EventListVisibleTopView.NONE);
					
					return;
				}
				
				eventListFragment.getViewModel().setVisibleTopView(EventListVisibleTopView.CATEGORY_FILTER);
				
				return;
			}
			default:
				final EventListFragment eventListFragment2 = this.fragment;
				// Search replaces any open calendar, so the title mark is reset when the calendar
				// was the top view.
				eventListFragment2.setMenuItemVisibility(true, false);
				
				if (eventListFragment2.getViewModel().getVisibleTopView().getValue() == EventListVisibleTopView.CALENDAR) {
					eventListFragment2.setActionBarTitleDrawable(false);
				}
				
				eventListFragment2.getViewModel().setVisibleTopView(EventListVisibleTopView.SEARCH);
				
				if (eventListFragment2.getViewModel().isSyncing().getValue()) {
					eventListFragment2.getViewModel().isSyncing().setValue(Boolean.FALSE);
					
					return;
				}
				return;
		}
	}
}
