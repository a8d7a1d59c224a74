package app.consent;

import com.sap.sports.teamone.R;
import app.account.server.Account2;
import app.account.server.NavigationHolder;
import app.core.AppBootstrap;
import app.roomlist.RoomListSyncTask;
import app.sync2.SingleObjectSyncTask;
import app.sync3.SyncHelper;
import app.util.Logger;

import com.sap.sports.mobile.android.persistence.BusinessObject;
import com.sap.sports.mobile.android.sync.OutboundAbortedException;
import com.sap.sports.teamone.v2.consent.ConsentMessage;

/**
 * Outbound sync task for a user consent confirmation or a feedback reminder.
 */
public final class ConsentOutboundTask extends SingleObjectSyncTask
{
	/** The optional resource id for a toast notification. */
	public int messageResId = 0;

	/** The optional resource id for a toast notification (negative response from the backend). */
	public int titleResId = 0;

	/** 0 for a user consent confirmation, 1 for a feedback reminder. */
	public final int kind;

	/**
	 * Creates a new outbound task instance.
	 *
	 * @param kind 0 for a user consent confirmation, 1 for a feedback reminder.
	 */
	public ConsentOutboundTask(Account2 a, String userCacheId, String nativeCacheId,
		byte nativeRowFlags, int kind)
	{
		super(nativeRowFlags, a, userCacheId, nativeCacheId);
		this.kind = kind;
	}

	@Override
	public final Object compute() throws OutboundAbortedException
	{
		switch (kind)
		{
			case 0:
				// Both ids are reset first, so a run that sends nothing shows no toast left from
				// an earlier run.
				messageResId = 0;
				titleResId = 0;

				if (loadFromCache())
				{
					oldObject = (BusinessObject)((ConsentDescriptor)persistence).load();
					updateFlags();

					// 1 = insert, 2 = delete, 3 = update
					if (flags == 1)
						throw new OutboundAbortedException("Insert operation for user consent not supported");

					if (flags == 2)
						throw new OutboundAbortedException("Delete operation for user consent not supported");

					// Only an update whose message id matches the stored one is confirmed; a
					// changed id aborts instead.
					if (flags == 3)
					{
						if (!((ConsentMessage)newObject).messageId.equals(((ConsentMessage)oldObject).messageId))
							throw new OutboundAbortedException("User consent message has changed");

						// Ids are set before the send, so a failing request can still show the
						// title toast in onFailure.
						messageResId = R.string.consent_confirmed;
						titleResId = R.string.consent_confirm_failed;
						String s = "/acme/club/fnd/api/userConsent/v1/service/rest/consentMessage/"
							+ ((ConsentMessage)newObject).messageId + "/confirm";
						NavigationHolder.instance.send(session, "PUT", s);
					}
				}

				return null;
			default:
				if (loadFromCache())
				{
					// This branch never calls updateFlags; the reminder is always recorded as an
					// insert before the POST.
					flags = 1;
					messageResId = R.string.feedback_reminder_sent;
					titleResId = R.string.feedback_reminder_failed;
					String s = "/acme/club/pe/api/messaging/v2/service/rest/messaging/message/"
						+ itemKey + "/feedbackReminder";
					NavigationHolder.instance.send(session, "POST", s);
				}

				return null;
		}
	}

	@Override
	public void finishSuccess()
	{
		switch (kind)
		{
			case 0:
				// The stored message is confirmed and asks no more
				if (newObject instanceof ConsentMessage)
					((ConsentMessage)newObject).consentRequired = false;
				super.finishSuccess();

				if (Logger.isEnabled())
					Logger.log(ConsentOutboundTask.class, "Triggering outbound processing after user consent");

				// A full resync follows every consent confirmation to trigger outbound processing.
				SyncHelper.instance.resyncAll();
				// The rooms that the server refused while the consent was missing are fetched now
				new RoomListSyncTask(session).schedule((byte) 4);
				return;
			default:
				super.finishSuccess();
				return;
		}
	}

	@Override
	public final void onError()
	{
		// The title toast appears only when a request was attempted and the failure will not be
		// retried.
		if (titleResId != 0 && !isRecoverable())
			AppBootstrap.showToast(titleResId);
	}

	@Override
	public final void onSuccess()
	{
		if (messageResId != 0)
			AppBootstrap.showToast(messageResId);
	}
}
