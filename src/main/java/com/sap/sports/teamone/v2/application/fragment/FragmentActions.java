/*
 * Host operations a fragment may call: toolbar title, subtitle, listeners and visibility, menu
 * refresh, notifications and banners. DelegatingFragment forwards to it when the host implements
 * it.
 */
package com.sap.sports.teamone.v2.application.fragment;

import android.view.View;

import app.util2.UiCallbacks;

import com.sap.sports.teamone.v2.notification.Notification;

public interface FragmentActions extends UiCallbacks
{
	void setTitle2(final int p0);
	
	void setSubtitle(final String p0);
	
	void setNavigationListener(final View.OnClickListener p0);
	
	void setActionListener(final View.OnClickListener p0);
	
	void invalidateOptionsMenu();
	
	void hideToolbar();
	
	void showNotification(final Notification p0);
	
	void showBanner(final String p0);
}
