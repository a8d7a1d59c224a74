/*
 * Lists the active accounts in a RecyclerView through FeedAdapter and toggles the calendar link of
 * the accounts collected in pendingAccounts. onCreate asks for calendar read and write permission
 * when AccountUtils.isEnabled() is false, and both permission callbacks refresh the adapter's
 * hasItems flag. onStart clears the pending set and reloads the list. onStop then applies the
 * pending toggles: linked accounts lose their calendar, and the others get calendar sync enabled.
 * If the account named by the intent's "accountId" extra was among them, the shared EventListModel
 * refreshes its calendar state for that account.
 */
package com.sap.sports.teamone.v2.application;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountCache;
import app.account.AccountRecord;
import app.sync3.SyncHelper;
import app.calendar.AccountUtils;
import app.util.BitmapUtils;
import app.util.Logger;
import com.sap.sports.teamone.v2.sync.CalendarSyncWorker;
import com.sap.sports.teamone.v2.ui.compose.eventList.model.EventListModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class AccountCalendarActivity extends BaseActivity {
    /**
     * Its hasItems flag is reset from AccountUtils.isEnabled() after each permission result,
     * followed by a full notifyDataSetChanged().
     */
    public FeedAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Accounts whose calendar link flips when the activity stops. It is emptied in onStart and
     * again at the end of onStop, so toggles apply once per visible session. Being a HashSet, an
     * account added twice is applied only once.
     */
    public final HashSet<AccountRecord> pendingAccounts = new HashSet<>();
    public ActivityResultLauncher permissionLauncher;
    /**
     * The order is write, then read; onRequestPermissionsResult checks grantResults[0] and
     * grantResults[1] against these two entries.
     */
    public static final String[] CALENDAR_PERMISSIONS = new String[] { Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedAdapter(this);
        recyclerView.setAdapter(adapter);
        // Registered in onCreate because an activity must register result launchers before it
        // reaches STARTED. The returned result is ignored; only the permission state is read
        // again.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // re-check the calendar permission
            adapter.hasItems = AccountUtils.isEnabled();
            adapter.notifyDataSetChanged();
        });
        if(!AccountUtils.isEnabled()) {
            // Request code 25 must match the check in onRequestPermissionsResult, or the grant is
            // not picked up.
            ActivityCompat.requestPermissions(this, CALENDAR_PERMISSIONS, 25);
        }
    }

    @Override
    public final void setupViews() {
        setContentView(R.layout.activity_account_calendar);
    }

    @Override
    public final void onSessionReady() {
        session.setHomeButtonEnabled(true);
        session.setDisplayHomeAsUpEnabled(true);
        session.setDisplayShowTitleEnabled(true);
        session.setDisplayShowHomeEnabled(false);
        session.setElevation(BitmapUtils.dpToPx(4));
        session.setTitle(R.string.title_calendar);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Cleared before reloading so toggles left from an earlier session cannot be applied to a
        // fresh list.
        pendingAccounts.clear();
        reloadAccounts();
    }

    @Override
    public final void onStop() {
        super.onStop();

        // When the extra is absent, lastId is null, key.equals(null) is false, and the
        // EventListModel refresh below is skipped.
        final String lastId = getIntent().getStringExtra("accountId");

        boolean accountChanged = false;

        // collect accounts whose calendar has to be created
        HashSet<AccountRecord> unlinked = new HashSet<>();

        // linked calendars are removed, the other ones are collected
        for(AccountRecord account : pendingAccounts) {
            // A linked account is unlinked at once, while unlinked ones are collected first and
            // enabled in a second loop.
            final String key = account.accountId;
            if(key.equals(lastId)) {
                accountChanged = true;
            }
            if(AccountUtils.isCalendarSyncEnabled(key)) {
                AccountUtils.removeCalendar(key);
            }
            else {
                unlinked.add(account);
            }
        }
        // create the calendars and schedule their sync
        for(AccountRecord account : unlinked) {
            // The account's displayLabel is passed along with the id for the new calendar.
            AccountUtils.enableCalendarSync(account.accountId, account.displayLabel);
            CalendarSyncWorker.logMessage(account.accountId);
        }
        // Emptied so that a later onStop without a new onStart does not flip the same accounts
        // back.
        pendingAccounts.clear();

        // The refresh runs only when the intent's account was one of the toggled accounts and it
        // is still found in AccountCache.
        if(accountChanged && lastId != null) {
            AccountRecord recentAccount = (AccountRecord) AccountCache.instance.findById(lastId);
            if(recentAccount != null) {
                EventListModel eventList = EventListModel.sharedInstance;
                if(eventList != null) {
                    eventList.refreshCalendarState(recentAccount);
                }
            }
        }
    }

    public final void reloadAccounts() {
        // The freshly fetched active list is assigned to the adapter and sorted in place.
        // Collections.sort needs AccountRecord to be Comparable.
        Collections.sort(adapter.items = AccountCache.instance.active());
        adapter.notifyDataSetChanged();
    }

    @Override
    public final HashSet<String> createActionFilters() {
        // These actions are the broadcasts routed to handleIntent.
        final HashSet<String> list = new HashSet<>();
        list.add("network");
        list.add("account");
        return list;
    }

    @Override
    public final void handleIntent(Intent intent) {
        SyncHelper.logBroadcast(getClass(), "received broadcast", intent);
        final String action = intent.getAction();
        // "network" and "account" reload the list only with a valid reason. "badge" is reached
        // only when hasValidReason is false.
        if(SyncHelper.hasValidReason(intent)) {
            if("network".equals(action)) {
                reloadAccounts();
            }
            else if("account".equals(action)) {
                reloadAccounts();
            }
        }
        else if("badge".equals(action)) {
            // Only the first row is rebound.
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 25) {
            Logger.i(getClass(),"onRequestPermissionsResult for calendar permission: " + Arrays.toString(grantResults));
            // The length check guards the two indexed reads. For example, a cancelled request
            // delivers an empty array, so the adapter is left unchanged.
            if ((grantResults.length > 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                adapter.hasItems = AccountUtils.isEnabled();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
