/*
 * Shows the stored sync errors in a RecyclerView, lets the user swipe single rows away or clear
 * all through a confirmation dialog, and reloads the list when an "Error" broadcast arrives.
 * onCreate builds the adapter and the swipe helper, onStart attaches the helper and fills the
 * adapter from ErrorLog.getErrors() after sorting, and onStop detaches the helper, so swiping only
 * works while the activity is started. removeError deletes matching entries from the account's
 * persisted error log and then the row from the adapter, whose items must be a LinkedList.
 */
package com.sap.sports.teamone.v2.application;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.sports.mobile.android.sync.Error;

import app.account.AccountCache;
import app.account.AccountRecord;
import app.sync3.ErrorLog;
import app.sync3.SyncHelper;
import app.util.BitmapUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** This activity displays a list of errors */
public class ErrorListActivity extends BaseActivity {

  public static final int NO_ID = 0;

  public MultiTypeAdapter adapter;
  public RecyclerView recyclerView;
  public ItemTouchHelper listBinder;


  /**
   * Removes every stored error with the same persistence type and object id from the error's
   * account log, not just this one entry, then removes only the row at position. A null error does
   * nothing; an unknown account skips the storage step but still removes the row.
   */
  public final void removeError(int position, Error error) {
    if (error != null) {
      AccountRecord account = (AccountRecord) AccountCache.instance.findById(error.accountId);
      if (account != null) {
        String persistenceType = error.persistenceType;
        String objectId = error.objectId;
        ErrorLog errorLog = (ErrorLog) SyncHelper.getOrCreatePersistenceObject(account, "Error");

        // drop all stored errors of the same object
        synchronized (errorLog) {
          // Load, filter and save all happen inside the lock on the log object, so other code
          // synchronizing on the same ErrorLog cannot run between the load and the save.
          List list = (List) errorLog.load();
          if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
              Error storedError = (Error) iterator.next();
              if (persistenceType.equals(storedError.persistenceType) && objectId.equals(storedError.objectId)) {
                iterator.remove();
              }
            }
            errorLog.save(list);
          }
        }
      }

      ((LinkedList) adapter.items).remove(position);
      adapter.notifyItemRangeRemoved(position, 1);
    }
  }


  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    recyclerView = findViewById(R.id.errorList);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    adapter = new MultiTypeAdapter(this);
    recyclerView.setAdapter(adapter);

    // Created once here but attached only between onStart and onStop.
    listBinder = new ItemTouchHelper(new SwipeItemCallback(this, 0));
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.error_list, menu);
    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();

    if (itemId == android.R.id.home) {
      finish();
      return true;
    }

    // Shows a confirmation first; the positive button hands over to MultiActionClickListener with
    // kind 0, and cancel just closes the dialog.
    if (itemId == R.id.clearAll) {
      ContextThemeWrapper dialogTheme =
          new ContextThemeWrapper(this, R.style.AppTheme_Dialog_Alert);

      new AlertDialog.Builder(dialogTheme)
          .setTitle(R.string.clear_errors)
          .setMessage(R.string.delete_all_errors_question)
          .setPositiveButton(R.string.delete, new MultiActionClickListener(this, 0))
          .setNegativeButton(R.string.cancel, null)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .show();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }


  @Override
  public final void onStart() {
    super.onStart();

    listBinder.attachToRecyclerView(recyclerView);

    // The adapter gets the same list instance it is about to sort, so the sorted order is what it
    // shows; sorting uses the natural order of the Error entries.
    LinkedList list = ErrorLog.getErrors();
    adapter.items = list;
    Collections.sort(list);
    adapter.notifyDataSetChanged();
  }

  @Override
  public final void onStop() {
    listBinder.attachToRecyclerView(null);

    super.onStop();
  }


  @Override
  public final void handleIntent(Intent intent) {
    SyncHelper.logBroadcast(getClass(), "received broadcast", intent);

    // Broadcasts without a valid reason are logged above and then ignored.
    if (!SyncHelper.hasValidReason(intent)) {
      return;
    }

    // Same reload as onStart, for the "Error" action registered in createActionFilters.
    if ("Error".equals(intent.getAction())) {
      LinkedList list = ErrorLog.getErrors();
      adapter.items = list;
      Collections.sort(list);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public final HashSet createActionFilters() {
    HashSet<String> filter = new HashSet<>();
    filter.add("Error");

    return filter;
  }

  @Override
  public final void setupViews() {
    setContentView(R.layout.activity_error_list);
  }

  /**
   * Sets up the action bar once the session exists: an up button that onOptionsItemSelected
   * answers with finish(), a 4dp elevation and the errors title.
   */
  @Override
  public final void onSessionReady() {
    session.setHomeButtonEnabled(true);
    session.setDisplayHomeAsUpEnabled(true);

    session.setDisplayShowTitleEnabled(true);
    session.setDisplayShowHomeEnabled(false);
    session.setElevation(BitmapUtils.dpToPx(4));

    session.setTitle(R.string.app_errors);
  }
}
