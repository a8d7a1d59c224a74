package app.feed.ui;

import android.preference.PreferenceManager;

import app.account.AccountRecord;
import app.confirmation.ConfirmationEntry;
import app.core.AppBootstrap;
import app.download.FileDownloadTask;
import app.feed.CollectionUtils;
import app.feed.media.AttachmentHelper;
import app.persistence.ChangeSet;
import app.persistence.ListPersistence;
import app.account.server.NavigationHolder;
import app.room.RoomRepository;
import app.sync.SyncManagerBase;
import app.sync2.PersistenceSyncTask;
import app.sync3.SyncHelper;
import app.task.TaskListener;
import app.util.JsonParser;
import notification.RoomRemover;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.teamone.v2.feed.FeedItem;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;
import com.sap.sports.teamone.v2.room.Room;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the messages of a room from the backend. In since mode it fetches the messages changed
 * since the most recently updated cached message.
 * 
 * If there is no cached data available for the given room, or since mode is off, up to 100 messages
 * created before the oldest cached message are fetched.
 */
public final class FeedMessageSync extends PersistenceSyncTask
{
  public static final int NONE = 0;
  
  /** Identifies the room to fetch messages for: fully qualified ID or null for all rooms */
  public final String roomId;
  
  /**
   * Lets you choose to load the most recent items (false) or to load an update since the
   * most recent item you possess (true).
   */
  public final boolean sinceMode;
  
  /** Determines if a parameter has already been added. */
  public boolean hasParams;
  
  public FeedMessageSync(AccountRecord account, String roomId, boolean sinceMode, TaskListener taskListener)
  {
    super(account, FeedCacheEntry.buildCacheKey(roomId), taskListener);
    
    this.roomId = roomId;
    this.sinceMode = sinceMode;
  }

  @Override
  public final List fetchBackendList() throws ProcessingException, UnsupportedEncodingException, JSONException
  {
    // a retried task builds its URL anew
    hasParams = false;
    // load current state
    List<FeedItem> currentList = (List<FeedItem>)((ListPersistence)persistence).load();
    
    // prepare RESTful request URL
    final String url;
    if (sinceMode) 
    {
      // 
      // Delta sync: fetch the messages changed since the most recently updated one, but not
      // those created before the oldest cached message.
      //    
      
      // check most recently updated item
      FeedItem newestItem = null;
      if(currentList != null && !currentList.isEmpty())
      {
        for(FeedItem currentItem : currentList)
        {
          DateTime currentTime = currentItem.updatedAt;
          if(currentTime != null)
          {
            // Only items with a non-null updatedAt are ever kept here, so newestItem.updatedAt is
            // never null when compared.
            if((newestItem == null) || newestItem.updatedAt.isBefore(currentTime))
            {
              newestItem = currentItem;
            }
          }
        }
      }
      
      // Reached for an empty or null cache and also when no cached item has an updatedAt; both
      // fall back to the newest page.
      if(newestItem == null)
      {
        // If we don't have any data we load the newest 100
        url = buildUntilUrl(null);
      }
      else
      {
        // findLatest answers the item with the earliest createdAt, so this is the oldest cached
        // message and bounds the delta from below.
        FeedItem oldestItem = findLatest(currentList);
        
        // newestItem always has updatedAt here, so since is always sent; notBefore is omitted when
        // no cached item has a createdAt.
        Long sinceMillis = newestItem.updatedAt == null ? null : newestItem.updatedAt.getMillis();
        Long notBeforeMillis = oldestItem == null || oldestItem.createdAt == null ? null : oldestItem.createdAt.getMillis();
        
        StringBuilder builder = new StringBuilder("/sap/sports/pe/api/messaging/v2/service/rest/messaging/");
  
        if (roomId != null)
        {
          builder.append("room/");
          builder.append(roomId);
          builder.append("/");
        }
        builder.append("messagesSince");
        
        if (sinceMillis != null)
        {
          appendParam(builder, "since", sinceMillis.toString());
        }
        
        if (notBeforeMillis != null)
        {
          appendParam(builder, "notBefore", notBeforeMillis.toString());
        }
        
        appendParam(builder, "exclude", "persons");
        url = builder.toString();
      }
    }
    else
    {
      //
      // Paging: fetch the messages created before the oldest cached message.
      // 
      
      // determine oldest message by createdAt
      FeedItem latestCreatedItem = findLatest(currentList);
      
      url = buildUntilUrl(latestCreatedItem);
    }

    // run RESTful request
    JSONObject jsonObj = NavigationHolder.instance.fetchJson(session, url);
    // Throws JSONException when the response has no "messages" array, which fails the whole fetch.
    JSONArray jsonArr = jsonObj.getJSONArray("messages");
    return FeedItem.jsonParser.parseList(jsonArr);
  }

  /**
   * Appends a query parameter, using "?" for the first one and "&" for the following ones.
   */
  public final void appendParam(StringBuilder builder, String key, String value)
  {
    builder.append(hasParams ? "&" : "?");
    builder.append(key);
    builder.append("=");
    builder.append(value);
    hasParams = true;
  }

  public final String buildUntilUrl(FeedItem beforeItem)
  { 
    // Subtracts one millisecond so the oldest cached message is not returned again, e.g. createdAt
    // 1000 asks for until=999.
    Long beforeMillis = beforeItem == null || beforeItem.createdAt == null ? null : Long.valueOf(beforeItem.createdAt.getMillis() - 1);
    StringBuilder builder = new StringBuilder("/sap/sports/pe/api/messaging/v2/service/rest/messaging/");
    
    if (roomId != null)
    {
      builder.append("room/");
      builder.append(roomId);
      builder.append("/");
    }
    builder.append("messagesUntil");
    
    // count is always the first parameter, so on a fresh task it gets the "?" separator.
    appendParam(builder, "count", "100");
    if (beforeMillis != null)
    {
      appendParam(builder, "until", beforeMillis.toString());
    }
    
    appendParam(builder, "exclude", "persons");
    return builder.toString();
  }

  @Override
  public final void finishSuccess()
  {
    // Releases before triggering outbound processing of the same key.
    release();
    
    ListPersistence listPersistence = (ListPersistence)persistence;
    if (JsonParser.isLoggable())
    {
      JsonParser.debug(FeedMessageSync.class, "Triggering outbound processing for " + listPersistence.getCacheKey());
    }
    
    // Outbound entries for this room key are processed at the sync's own priority once the fetch
    // has succeeded.
    SyncHelper.instance.processEntries(getPriority(), (AccountRecord)session, listPersistence.getCacheKey());
  }
  
  /**
   * Answers the item with the earliest creation time.
   */
  public static FeedItem findLatest(List<FeedItem> items)
  {
    FeedItem latestItem = null;
    if(items != null && !items.isEmpty())
    {
      for(FeedItem item : items)
      {
        BaseDateTime time = item.createdAt;
        if(time != null)
        {
          // Strict isAfter keeps the first item on equal creation times; items without createdAt
          // are skipped and null is answered if none has one.
          if(latestItem == null || latestItem.createdAt.isAfter(time))
          {
            latestItem = item;
          }
        }
      }
    }
    return latestItem;
  }

  @Override
  public final void onSyncResult(ChangeSet changeSet)
  {
    AccountRecord session = (AccountRecord)this.session;
    // Reset confirmation info and allocate attachment content metadata for created messages
    if(changeSet.created != null)
    {
      for(FeedItem createdItem : (List<FeedItem>)changeSet.created)
      {
        // Created messages start with cleared confirmation info, keyed by feed ID.
        ((ConfirmationEntry) SyncHelper.instance.getOrCreatePersistenceObject(session, "confirmation-" + createdItem.feedId)).save(null);
        
        if (createdItem.attachments != null)
        {
          for (FeedItemAttachment attachmentItem : createdItem.attachments)
          {
            attachmentItem.allocateContentMetadata(session);
          }
        }
        
        SyncHelper.sendFileBroadcast(session.accountId, createdItem.roomId, createdItem.feedId, null);
      }
    }
    
    // File deletion for messages that have just been deleted
    if(changeSet.deleted != null)
    {
      for(FeedItem deletedItem : (List<FeedItem>)changeSet.deleted)
      {
        discardItem(session, deletedItem);
      }
    }
    
    // File deletion for messages that were deleted on backend since the last download
    if(!CollectionUtils.isNullOrEmpty((List<FeedItem>)changeSet.previous) && !CollectionUtils.isNullOrEmpty((List<FeedItem>)changeSet.updated))
    {
      Iterator<FeedItem> itBefore = ((List<FeedItem>)changeSet.previous).iterator();
      Iterator<FeedItem> itAfter = ((List<FeedItem>)changeSet.updated).iterator();              
      while(itBefore.hasNext() && itAfter.hasNext())
      {
        FeedItem before = itBefore.next();
        FeedItem after = itAfter.next();
        
        // Only a transition from not deleted to deleted discards files, so an already deleted
        // message is not cleaned twice.
        if(!before.isDeleted && after.isDeleted) // message deleted
        {
          discardItem(session, before);
        }
      }
    }
    
    // File download for messages that have just been created
    RoomRepository roomRepository = RoomRepository.forAccount(session);
    Room room = roomRepository.findRoom(roomId);
    
    // keep priority 2, all other priorities become 0
    byte priority = getPriority() != 2 ? (byte) 0 : (byte) 2;
    downloadAttachments(session, priority, (List<FeedItem>)changeSet.created, room);
    
    // File download for updated messages
    downloadAttachments(session, (byte) 0, (List<FeedItem>)changeSet.updated, null);
    
    // File download for unchanged messages
    downloadAttachments(session, (byte) 0, (List<FeedItem>)changeSet.kept, null);
  }

  public static void downloadAttachments(AccountRecord session, byte priority, List<FeedItem> messages, Room room)
  {
    if(messages != null && !messages.isEmpty())
    {
      String autoDownloadPrefValue = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext).getString("prefAutomaticDownload", "0");
      // A preference value of "0", also the default, maps to download type 1; any other value maps
      // to 3.
      int downloadType = "0".equals(autoDownloadPrefValue) ? 1 : 3;
      LinkedList<FeedItemAttachment> attachments = new LinkedList<FeedItemAttachment>();

      // Without an accepted EULA nothing is collected, so with a room given it is passed to
      // RoomRemover instead.
      if (AppBootstrap.eulaPref.isAccepted())
      {
        for(FeedItem message : messages)
        {
          if (!message.isDeleted && message.attachments != null && !message.attachments.isEmpty())
          {
            for (FeedItemAttachment attachment : message.attachments)
            {
              collectDownloads(session, downloadType, attachments, attachment);
            }
          }
        }
      }
      
      if(!attachments.isEmpty())
      {
        AttachmentHelper.downloadAttachments(session, priority, attachments, downloadType, new ContentCallback(0, session, room));
        // File attachments are additionally scheduled one by one with the same priority as the
        // bulk download.
        downloadFileAttachments(session, priority, attachments);
      }
      else if (room != null)
      {
        RoomRemover.notifyRoom(session, room);
      }
    }
  }

  /**
   * Evaluates if the <code>attachment</code> needs to be downloaded and depending on type also
   * collects child items.
   */
  public static void collectDownloads(AccountRecord session, int preference, LinkedList<FeedItemAttachment> downloads, FeedItemAttachment attachment)
  {
    if(attachment != null)
    {
      // The attachment itself and its nested covers and children are checked independently, so a
      // container not needing download still yields its children.
      if(attachment.toBeDownloaded(session, preference))
      {
        downloads.add(attachment);
      }
      
      // download attachments contained in the questionnaire as well: cover picture 
      if(attachment.attachmentType() == 5 && attachment.questionnaire != null)
      {
        collectDownloads(session, preference, downloads, attachment.questionnaire.cover);
      }
      
      // download attachments contained in the information package: cover picture and children
      if(attachment.attachmentType() == 6 && attachment.infoPackage != null)
      {
        collectDownloads(session, preference, downloads, attachment.infoPackage.cover);
        
        if(attachment.infoPackage.attachments != null && !attachment.infoPackage.attachments.isEmpty())
        {
          for(FeedItemAttachment child : attachment.infoPackage.attachments)
          {
            collectDownloads(session, preference, downloads, child);
          }
        }
      }
    }
  }

  /**
   * Explicitly triggers a file download for each file attachment. 
   */
  public static void downloadFileAttachments(AccountRecord session, byte priority, LinkedList<FeedItemAttachment> attachments)
  {
    for(FeedItemAttachment attachment : attachments)
    {
      if(attachment.attachmentType() == 2)
      {
        FileDownloadTask downloadTask = new FileDownloadTask((AccountRecord)session, attachment.fileId, null);
        downloadTask.schedule(priority);
      }
    }
  }

  /**
   * Called upon deleting a message. Cleans up message specific items.
   */
  public static void discardItem(AccountRecord session, FeedItem sourceItem)
  { 
    // remove confirmation info
    ((ConfirmationEntry) SyncHelper.instance.getOrCreatePersistenceObject(session, "confirmation-" + sourceItem.feedId)).save(null);
    
    // delete all file contents immediately
    if (sourceItem.attachments != null)
    {
      for (FeedItemAttachment attachmentItem : sourceItem.attachments)
      {
        // Metadata is released before the content is deleted, mirroring allocateContentMetadata
        // for created messages.
        attachmentItem.releaseContentMetadata(session);
        attachmentItem.deleteContent(session, false);
      }
    }
    
    // The broadcast uses the same arguments as for created messages so listeners refresh the
    // message's files.
    SyncHelper.sendFileBroadcast(session.accountId, sourceItem.roomId, sourceItem.feedId, null);
  }
}
