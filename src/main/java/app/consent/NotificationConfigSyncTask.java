package app.consent;

import app.account.AccountRecord;
import app.account.server.Account2;
import app.account.server.NavigationHolder;
import app.core.ActivityTracker;
import app.logon.LogonCallback;
import app.sync2.PersistenceSyncTask;
import app.task.TaskListener;

import android.app.Activity;
import android.content.Intent;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.mobile.android.persistence.BusinessObject;
import com.sap.sports.teamone.v2.application.ConsentViewer;
import com.sap.sports.teamone.v2.consent.ConsentMessage;
import com.sap.sports.teamone.v2.notification.NotificationConfig;
import com.sap.sports.teamone.v2.notification.NotificationType;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to synchronize the user consent message or the notification config object from the
 * backend via a REST call and process dependent operations.
 */
public final class NotificationConfigSyncTask extends PersistenceSyncTask
{
	/** 0 for the user consent message, 1 for the notification config, 2 for the list of notification types. */
	public final int kind;

	/** Creates a new sync task instance for the user consent message. */
	public NotificationConfigSyncTask(Account2 account, String query, LogonCallback callback)
	{
		super(account, query, callback);
		kind = 0;
	}

	/** Creates a new sync task instance for a list (kind 2: the notification types). */
	public NotificationConfigSyncTask(Account2 account, String type, TaskListener listener, int kind)
	{
		super(account, type, listener);
		this.kind = kind;
	}

	/** Creates a new sync task instance for the notification config. */
	public NotificationConfigSyncTask(AccountRecord account)
	{
		super(account, "notificationConfig", null);
		kind = 1;
	}

	@Override
	public final BusinessObject fetchBackendObject()
		throws ProcessingException, UnsupportedEncodingException, JSONException
	{
		// Any kind other than 0 takes the notification config path, so only 0 selects the consent
		// message.
		switch (kind)
		{
			case 0:
			{
				JSONObject json = NavigationHolder.instance.fetchJson(session,
					"/acme/club/fnd/api/userConsent/v1/service/rest/consentMessage/clubapp/message");
				ConsentMessage message = new ConsentMessage(json);
				// An invalid consent message yields null, which onSuccess treats as nothing to
				// show.
				return !message.isValid() ? null : message;
			}
			default:
			{
				JSONObject json = NavigationHolder.instance.fetchJson(session,
					"/acme/club/notification/api/v1/userConfig");
				return new NotificationConfig(json);
			}
		}
	}

	@Override
	public final List<BusinessObject> fetchBackendList()
		throws ProcessingException, UnsupportedEncodingException, JSONException
	{
		// As the notification list, a bare JSON array with texts in the device language.
		String path = "/m/nms/v1/notificationTypes?locale=" + Locale.getDefault().toLanguageTag();
		JSONArray json = new JSONArray(NavigationHolder.instance.send(session, "GET", path));
		return NotificationType.jsonParser.parseArray(json);
	}

	@Override
	public void escalate()
	{
		switch (kind)
		{
			// Consent fetch failures skip the inherited escalation; only the notification
			// config kind runs it.
			case 0:
				break;
			default:
				super.escalate();
				break;
		}
	}

	@Override
	public void onSuccess()
	{
		switch (kind)
		{
			case 0:
			{
				// Shows the consent dialog if the user still has to give consent
				Object fetched = this.result;
				if (fetched != null && ((ConsentMessage)fetched).consentRequired)
				{
					// Only reached for kind 0, whose constructor takes an Account2; this cast
					// requires it to be an AccountRecord.
					String accountId = ((AccountRecord)session).accountId;
					Activity activity = ActivityTracker.currentActivity();
					ConsentMessage message = (ConsentMessage)this.result;
					// Without a current activity the dialog is not shown, and this task does not
					// try again.
					if (activity != null)
					{
						Intent intent = new Intent(activity, ConsentViewer.class);
						intent.putExtra("accountId", accountId);
						intent.putExtra("ConsentMessage", message);
						activity.startActivity(intent);
					}
				}
				// Returns without calling super.onSuccess, so the inherited success handling runs
				// only for the notification config.
				return;
			}
			default:
				super.onSuccess();
				return;
		}
	}
}
