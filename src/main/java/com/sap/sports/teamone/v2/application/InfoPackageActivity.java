/*
 * Shows one info package taken from a feed item's attachments and offers to download its videos.
 * initialize finds the feed item by the feedId extra in the room's cached feed, takes the
 * attachment at the index extra, and throws RestartAppException when any part is missing; onCreate
 * then reads infoPackage without a null check. The download menu action queues videos not yet in
 * attachment storage and starts a download, then invalidates the menu so onPrepareOptionsMenu
 * re-reads the download state to enable the action and set the icon's alpha.
 */
package com.sap.sports.teamone.v2.application;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.sports.teamone.v2.application.ex.RestartAppException;
import com.sap.sports.teamone.v2.feed.FeedItem;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;
import com.sap.sports.teamone.v2.feed.InfoPackage;

import app.feed.media.AttachmentHelper;
import app.feed.ui.FeedCacheEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfoPackageActivity extends RoomScopedActivity {

  /**
   * Icon alpha per video download state 0 to 3: states 0 and 1 hide the icon, state 2 shows it
   * fully, state 3 at about half opacity.
   */
  public static final int[] ALPHAS = {0, 0, 255, 127};

  public InfoPackage infoPackage;

  public final HashMap itemStates = new HashMap<>();
  public final HashMap itemCallbacks = new HashMap<>();

  public RecyclerView recyclerView;
  public MultiTypeAdapter2 adapter;


  @Override
  public final void initialize() throws RestartAppException {
    super.initialize();

    // Without a feedId the activity throws RestartAppException instead of continuing.
    String feedId = (String)getIntent().getSerializableExtra("feedId");
    if (feedId == null) {
      throw new RestartAppException("Emergency exit: called without feedId", this, account);
    }

    // Linear scan of the room's cached feed; a null cache and a missing feedId both end in the
    // exception below.
    List items = (List) FeedCacheEntry.forRoom(account, roomId).load();
    FeedItem feedItem = null;

    // search feed item / fail if not available
    if (items != null) {
      for (Object entry : items) {
        FeedItem item = (FeedItem) entry;
        if (feedId.equals(item.feedId)) {
          feedItem = item;
          break;
        }
      }
    }
    if (feedItem == null) {
      throw new RestartAppException("Emergency exit: feed item not found with feedId " + feedId, this, account);
    }

    try {
      // Any failure in this block, such as a missing index extra (null unboxing), an index out of
      // range or null attachments, becomes the same RestartAppException.
      int index = (Integer)getIntent().getSerializableExtra("index");

      // get the correct info package from the list / fail if not available
      infoPackage = feedItem.attachments.get(index).infoPackage;

    } catch (Exception e) {
      throw new RestartAppException("Emergency exit: info package not found for feedId " + feedId, this, account);
    }
  }


  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    // reflect the changes in the views
    super.onConfigurationChanged(newConfig);

    adapter.notifyDataSetChanged();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // check that title is set up
    String title = infoPackage.title;
    // Falls back to the generic info package title when the package title is null or empty.
    setTitle(title == null || title.isEmpty() ? getString(R.string.info_package) : infoPackage.title);

    recyclerView = findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    adapter = new MultiTypeAdapter2(this);
    recyclerView.setAdapter(adapter);
  }


  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.info_package, menu);
    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_download_videos) {
      ArrayList<FeedItemAttachment> pendingItems = new ArrayList<>();

      // collect all downloadable videos
      for (FeedItemAttachment attachment : infoPackage.attachments) {
        // Only downloadable videos not already in the account's attachment storage are queued, so
        // running the action again skips files that are already stored.
        if (attachment.isDownloadableVideo() && !account.attachmentStorage.contains(attachment.fileId)) {
          pendingItems.add(attachment);
        }
      }

      // kick off download
      AttachmentHelper.downloadAttachments(account, (byte)4, pendingItems, 2, new InfoPackageDownloadListener(this));

      // force an update
      invalidateOptionsMenu();
    }

    // Returns the superclass result even after handling the download action.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final boolean onPrepareOptionsMenu(Menu menu) {
    // Relies on the download action being the first item of the inflated menu.
    MenuItem downloadVideos = menu.getItem(0);

    int videoDownloadState = AttachmentHelper.videoDownloadState(account, infoPackage.attachments);

    // the download option is only enabled in state 2
    downloadVideos.setEnabled(videoDownloadState == 2);

    // mutated: the feed's download buttons share the icon's state
    Drawable icon = downloadVideos.getIcon().mutate();
    // The mask keeps the index inside the four-entry table for any returned state; for example a
    // state of 6 maps to index 2.
    icon.setAlpha(ALPHAS[videoDownloadState & 0x03]);

    return true;
  }


  @Override
  public final void setupViews() {
    setContentView(R.layout.activity_info_package);
  }
}
