/*
 * Account fragment that forwards toolbar, menu, notification, banner and load-state calls to its
 * host when the host implements FragmentActions. onAttach keeps the host as actions and onDetach
 * clears it; while actions is null, every forward does nothing.
 */
package com.sap.sports.teamone.v2.application.fragment;

import android.content.Context;
import android.view.View;

import com.sap.sports.teamone.v2.notification.Notification;

public class DelegatingFragment extends AccountFragment implements FragmentActions
{
	public FragmentActions actions;
	
	@Override
	public final void setTitle2(final int n) {
		final FragmentActions actions = this.actions;
		if (actions != null)
			actions.setTitle2(n);
	}
	
	/**
	 * Goes through onRetry, so a subclass that overrides onRetry changes this path too.
	 */
	public void onStart2() {
		this.onRetry();
	}
	
	@Override
	public void onRetry() {
		final FragmentActions actions = this.actions;
		if (actions != null)
			actions.onRetry();
	}
	
	/**
	 * The exception is not inspected; any error becomes onLoadFailed.
	 */
	public void onError(final Exception ex) {
		this.onLoadFailed();
	}
	
	@Override
	public final void setSubtitle(final String subtitle) {
		final FragmentActions actions = this.actions;
		if (actions != null)
			actions.setSubtitle(subtitle);
	}
	
	@Override
	public final void setNavigationListener(final View.OnClickListener navigationListener) {
		final FragmentActions actions = this.actions;
		if (actions != null)
			actions.setNavigationListener(navigationListener);
	}
	
	@Override
	public final void setActionListener(final View.OnClickListener actionListener) {
		final FragmentActions actions = this.actions;
		if (actions != null)
			actions.setActionListener(actionListener);
	}
	
	@Override
	public final void invalidateOptionsMenu() {
		final FragmentActions actions = this.actions;
		if (actions != null)
			actions.invalidateOptionsMenu();
	}
	
	@Override
	public final void hideToolbar() {
		final FragmentActions actions = this.actions;
		if (actions != null)
			actions.hideToolbar();
	}
	
	/**
	 * Super runs first, so the account provider is picked up too; the same host object may fill
	 * both roles.
	 */
	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		FragmentActions actions;
		if (context instanceof FragmentActions)
			actions = (FragmentActions)context;
		else
			actions = null;
		this.actions = actions;
	}
	
	@Override
	public final void onDetach() {
		// Clearing actions here stops later forwards from reaching a host this fragment has left.
		super.onDetach();
		this.actions = null;
	}
	
	@Override
	public final void showNotification(final Notification notification) {
		final FragmentActions actions = this.actions;
		if (actions != null)
			actions.showNotification(notification);
	}
	
	@Override
	public final void showBanner(final String s) {
		final FragmentActions actions = this.actions;
		if (actions != null)
			actions.showBanner(s);
	}
	
	@Override
	public void onLoadFailed() {
		final FragmentActions actions = this.actions;
		if (actions != null)
			actions.onLoadFailed();
	}
}
