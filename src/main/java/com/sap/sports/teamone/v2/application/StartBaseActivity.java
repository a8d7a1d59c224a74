/*
 * Base for the start screen, which has a navigation drawer whose header shows the account's email,
 * name, tenant picture and badges. onResume redraws the header, reloads the consent message and
 * updates the badges. Valid intents for this account about rooms, notifications or marked
 * notifications redraw the header, and consent intents reload the consent message.
 * updateNotificationBanner casts this to StartActivity, so it works only in that subclass. Back
 * and the home button close an open drawer; otherwise back moves the task to the background, while
 * home opens the drawer and refreshes the badges.
 */
package com.sap.sports.teamone.v2.application;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.badge.BadgeDrawable;

import anim.BadgeRunnable;
import app.consent.ConsentDescriptor;
import app.calendar.AccountUtils;
import app.core.AppBootstrap;
import app.sync.SyncManagerBase;
import app.feed.ImageLoader;
import app.sync3.SyncHelper;
import app.util2.IconFactory;
import widget.AvatarView;

import com.sap.sports.teamone.base.util.IconManager;
import com.sap.sports.teamone.v2.consent.ConsentMessage;

import java.util.HashSet;

public abstract class StartBaseActivity extends BaseAccountActivity {

	public BadgeDrawable consentPanel;
	public DrawerLayout drawer;
	public ImageView avatarView;
	public AvatarView accountPanel;
	public ImageView iconView;
	public ImageView logoView;
	public TextView emailText;
	public TextView nameText;
	public TextView versionText;
	public View additionalInfoPanel;
	public View notificationBanner;

	@Override
	public final void onDataRefresh() {
		refreshHeader();
	}

	public final void updateNotificationBanner() {
		// True when battery optimization is on; otherwise true only while the app's notifications
		// are disabled.
		boolean toShow = true;
		if (!AppBootstrap.isBatteryOptimizationEnabled()) {
			NotificationManagerCompat notificationChecker = NotificationManagerCompat.from( SyncManagerBase.appContext );
			boolean areNotificationsEnabled = notificationChecker.areNotificationsEnabled();
			toShow = !areNotificationsEnabled;
		}

		StartActivity activity = (StartActivity) this;
	    BadgeDrawable toolbarBadge = activity.consentPanel;
	    View consentBadgeTargetView = activity.logoView;
	    if (toolbarBadge != null && consentBadgeTargetView != null) {
	        View animTargetView = consentBadgeTargetView;
	        // Posted to the target view, so the badge change runs later on the UI thread.
	        Runnable runnable = new BadgeRunnable( toShow, toolbarBadge, consentBadgeTargetView );
	        animTargetView.post(runnable);
	    }

	    BadgeDrawable notificationPermissionIcon = activity.navButtonBadge;
	    View notificationBadgeTargetView = activity.navButton;
	    if (notificationPermissionIcon != null && notificationBadgeTargetView != null) {	    	
	        View permissionAnimTargetView = notificationBadgeTargetView;
	        // The same toShow value drives both the consent badge and the navigation button badge.
	        Runnable permissionRunnable = new BadgeRunnable( toShow, notificationPermissionIcon, notificationBadgeTargetView );
	        permissionAnimTargetView.post(permissionRunnable);
	    }
	    
	    // The nav badge follows sign-in state, independent of toShow.
	    boolean visible = AccountUtils.isSignedIn();
		activity.setNavBadgeVisible( visible );
	}

	public final void refreshHeader() {
		emailText.setText(account.email);

		nameText.setText(account.personName);
		
		// A placeholder is set only when the tenant picture is not yet cached; a cached picture
		// gets null.
		Bitmap tenantPlaceholder = AppBootstrap.tenantCache.contains(account.tenantPictureId) ? null : IconFactory.getIconBitmap( IconManager.ICON.TENANT_PH );
		accountPanel.setPlaceholder(tenantPlaceholder);
		ImageLoader.bindBadgeViews(account, versionText, iconView, avatarView);
		ImageLoader.loadImageWithCache(account, account.tenantPictureId, null, accountPanel, AppBootstrap.tenantCache);
	}

	public void doNothing(View view) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			// 8388611 is Gravity.START, the edge the drawer is attached to.
			if (drawer.isDrawerOpen( 8388611 )) {
				drawer.closeDrawers();
			}
			else {
				drawer.openDrawer( 8388611 );
				updateNotificationBanner();
			}
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public final void onResume() {
		super.onResume();
		refreshHeader();
		loadConsentMessage();
        updateNotificationBanner();
	}

	public void openSettings(View view) {
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.putExtra("accountId", account.accountId);
		intent.putExtra("serverUrl", account.serverUrl);
		if (account.email != null) {
			intent.putExtra("email", account.email);
		}
		startActivity(intent);
	}

	public void sendLog(View view) {
		AppBootstrap.sendLogEmail(this, 0);
	}

	public void showAccounts(View view) {
		Intent intent = new Intent(this, AccountListActivity.class);
		intent.putExtra("accountId", account.accountId);
		startActivity(intent);
	}

	public void showAdditionalInfo(View view) {
		// 0 is View.VISIBLE, so a hidden panel becomes visible and slides in, and a visible one is
		// set to GONE and slides out.
		boolean visible = additionalInfoPanel.getVisibility() != 0;
		additionalInfoPanel.setVisibility(visible ? 0 : 8);
		Animation animation = visible ? AvatarView.slideIn() : AvatarView.slideOut();
		additionalInfoPanel.startAnimation(animation);
	}

	public void showTermsOfUse(View view) {
		Intent intent = new Intent(this, ConsentViewer.class);
		intent.putExtra("Agreement", false);
		// 1073741824 is Intent.FLAG_ACTIVITY_NO_HISTORY, so the viewer is not kept in the back
		// stack once left.
		intent.addFlags(1073741824);
		startActivity(intent);
	}

	public void showUserConsent(View view) {
		// Reloading also updates the banner; without a stored message nothing opens.
		ConsentMessage consentMessage = loadConsentMessage();
		if (consentMessage != null) {
			String string = account.accountId;
			Intent intent = new Intent(this, ConsentViewer.class);
			intent.putExtra("accountId", string);
			intent.putExtra("ConsentMessage", consentMessage);
			startActivity(intent);
		}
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
			refreshHeader();
		}
		else if ("notification".equals(action)) {
			refreshHeader();
		}
		else if ("markNotifications".equals(action)) {
			refreshHeader();
		}
		else if ("consent".equals(action)) {
			loadConsentMessage();
		}
	}

	public final ConsentMessage loadConsentMessage() {
		ConsentMessage consentMessage = (ConsentMessage) ((ConsentDescriptor) SyncHelper.getOrCreatePersistenceObject(account, "consent")).load();
		// The banner is visible only while a consent message is stored.
		notificationBanner.setVisibility(consentMessage != null ? 0 : 8);
		return consentMessage;
	}

	@Override
	public HashSet createActionFilters() {
		HashSet hashSet = super.createActionFilters();
		hashSet.add("room");
		hashSet.add("notification");
		hashSet.add("markNotifications");
		hashSet.add("consent");
		return hashSet;
	}

	/**
	 * Enabled from creation, so it handles every back press while registered.
	 */
	public final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback( true ) {
		@Override
		public void handleOnBackPressed() {
			if (drawer.isDrawerOpen( 8388611 )) {
				drawer.closeDrawers();
			}
			else {
				moveTaskToBack( true );
			}
		}
	};
}
