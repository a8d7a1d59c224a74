/*
 * Fetches the backend's messaging version document as JSON and parses it into a VersionInfo. On
 * success it reconciles the account with that result before the base task's own success handling
 * runs. A changed push provider is written to the account and saved under the AccountCache lock,
 * and the notification subscription is loaded again. The device token from default preferences is
 * then passed on for the account after every success.
 */
package app.lookup;

import app.account.AccountCache;
import app.account.AccountRecord;
import app.account.server.Account2;
import app.account.server.NavigationHolder;
import app.feed.CollectionUtils;
import app.logon.LogonCallback;
import app.sync.SyncManagerBase;
import app.sync2.PersistenceSyncTask;

import androidx.preference.PreferenceManager;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.mobile.android.persistence.BusinessObject;
import com.sap.sports.teamone.base.api.VersionInfo;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to synchronize the version and feature information of the backend into the "version"
 * persistence of an account (LookupResult); the push provider it names is copied to the account,
 * and the device's push token is registered with the server for it.
 */
public final class VersionSyncTask extends PersistenceSyncTask {
    public VersionSyncTask(Account2 account) {
        super(account, VersionInfo.ENTITY_TYPE, (LogonCallback) null);
    }

    @Override
    public final BusinessObject fetchBackendObject() throws ProcessingException, UnsupportedEncodingException, JSONException {
        JSONObject json = NavigationHolder.instance.fetchJson(session, "/sap/sports/pe/api/messaging/v2/service/rest/messaging/version");
        return (VersionInfo) VersionInfo.jsonParser.parse(json, null);
    }

    @Override
    public void onSuccess() {
        VersionInfo info = (VersionInfo) result;
        AccountRecord account = (AccountRecord) session;
        // Objects.equals counts two null providers as equal, so a null result or an unchanged
        // provider, null included, skips the save and the subscription reload.
        if (info != null && !Objects.equals(account.pushProvider, info.pushProvider)) {
            AccountCache cache = AccountCache.instance;
            synchronized (cache) {
                account.pushProvider = info.pushProvider;
                cache.save(account, "Account push provider updated: ");
            }
            // the subscription of the new provider is registered
            CollectionUtils.loadNotificationSubscription(account);
        }
        // the device's push token is registered for the account (again after each logon and start)
        String token = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext).getString("fcmDeviceToken", null);
        // token is null when no "fcmDeviceToken" entry is stored, and it is passed on unchanged.
        CollectionUtils.updateFcmDeviceToken(account, token);
        // The base handling runs last, after the account and token updates.
        super.onSuccess();
    }
}
