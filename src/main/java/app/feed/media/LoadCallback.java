/*
 * Serves two unrelated task listeners, chosen by the constructor used. Kind 0 delivers audio
 * metadata for an attachment to a media view holder, and kind 1 reports a logon attempt to the
 * logon screen. Each callback switches on kind, and any value other than 0 takes the logon path.
 */
package app.feed.media;

import player.MediaViewHolder;
import android.util.Pair;
import app.account.AccountCache;
import app.account.AccountRecord;
import app.core.AppBootstrap;
import logging.ErrorLogger;
import app.task.TaskListener;
import app.util.Logger;
import com.sap.sports.mobile.android.network.ex.CredentialsInvalidException;
import com.sap.sports.mobile.android.network.ex.NetworkNotAvailableException;
import com.sap.sports.mobile.android.network.ex.PasswordMustBeChangedException;
import com.sap.sports.mobile.android.util.StreamUtil;
import com.sap.sports.teamone.R;
import com.sap.sports.teamone.base.logon.LogonActivity;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

public final class LoadCallback implements TaskListener {
	/**
	 * Holds 0 or 1, as set by the constructors. target and source are cast according to kind, so
	 * they must come from the matching constructor.
	 */
	public final int kind;
	public final Object target;
	public final Object source;

	public LoadCallback(FeedItemAttachment source, MediaViewHolder target) {
		this.kind = 0;
		this.target = target;
		this.source = source;
	}

	public LoadCallback(LogonActivity target, AccountRecord source) {
		this.kind = 1;
		this.target = target;
		this.source = source;
	}

	private void reset() {}

	@Override
	public void onStart2() {
		// When a logon starts, the activity moves to state 2; the audio case does nothing.
		switch (kind) {
			case 0:
				break;
			default: {
				final AccountRecord accountRecord = LogonActivity.pendingAccount;
				((LogonActivity) target).setState(2);
				break;
			}
		}
	}

	@Override
	public void onError(Exception e) {
		switch (kind) {
			case 0:
				ErrorLogger.logError(e, new StringBuilder("Retrieve of metadata for audio ended with error: "), LoadCallback.class);
				break;
			default: {
				final AccountRecord accountRecord = LogonActivity.pendingAccount;
				LogonActivity logonActivity = (LogonActivity) target;
				// Any logon error first moves the activity to state 1. A null exception stops
				// there, with no dialog.
				logonActivity.setState(1);
				if (e != null) {
					if (e instanceof CredentialsInvalidException) {
						logonActivity.passwordInput.setText(null);
						AccountRecord source = (AccountRecord) this.source;
						// Invalid credentials clear the password field and dump the account from
						// the cache. Storage mode 0 also deletes the account directory; other
						// modes instead report a password change for the account id.
						if (0L == source.storageMode) {
							Logger.info(LogonActivity.class, "Credentials Invalid, wiping file system cache");
							/*
							 * File system cache, delete cache directory
							 */
							AccountCache.instance.dump(source);
							StreamUtil.deleteDirectory(source.accountDir);
						} else {
							/*
							 * Database cache, wipe password
							 */
							Logger.info(LogonActivity.class, "Credentials Invalid, wiping password");
							AccountCache.instance.dump(source);
							AccountCache.instance.notifyPasswordChanged(source.accountId);
						}
						AppBootstrap.showErrorDialog(logonActivity, R.string.signIn, R.string.invalidCredentials, null);
					} else if (e instanceof PasswordMustBeChangedException) {
						logonActivity.createCredentialsDialog(R.string.enterNewPassword).show();
					} else if (e instanceof NetworkNotAvailableException) {
						AppBootstrap.showErrorDialog(logonActivity, R.string.signIn, R.string.networkNotAvailable, null);
					} else {
						AppBootstrap.showErrorDialog(logonActivity, R.string.signIn, R.string.networkError, null);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onSuccess(Object data) {
		switch (kind) {
			case 0: {
				final Pair<String, Integer> result = (Pair<String, Integer>) data;
				final String attachmentId = ((FeedItemAttachment) source).attachmentId;
				final MediaViewHolder holder = (MediaViewHolder) target;
				final String boundId = (String) holder.attachmentId;
				// The result is applied only if the holder still shows this attachment; otherwise
				// it is dropped. A null result clears both the duration and the audio path before
				// the refresh.
				if ((boundId != null) && boundId.equals(attachmentId)) {
					holder.duration = result == null ? null : result.second;
					holder.audioPath = result == null ? null : result.first;
					holder.refresh();
				}
				break;
			}
			default: {
				// On success, the returned account, not the one given at construction, is handed
				// to performLogon.
				final AccountRecord accountRecord = (AccountRecord) data;
				((LogonActivity) target).performLogon(accountRecord);
				break;
			}
		}
	}
}
