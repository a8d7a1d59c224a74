package app.feed.ui;

import app.account.AccountRecord;
import app.persistence.ChangeSet;
import app.persistence.ListPersistence;
import app.sync3.SyncHelper;

import com.sap.sports.teamone.v2.feed.FeedItem;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Message caching entries of a room.
 */
public final class FeedCacheEntry extends ListPersistence
{
  /**
   * Database key for this entry.
   */
  public final String key;
  
  /**
   * Creates a new entry operating on the given account for the messages of the given room.
   */
  public FeedCacheEntry(AccountRecord accountRecord, String roomId)
  {
    super(accountRecord);
    this.key = buildCacheKey(roomId);
  }

  public static FeedCacheEntry forRoom(AccountRecord account, String roomId)
  {
    // Answers the shared persisted entry for the key instead of a new instance.
    return (FeedCacheEntry) SyncHelper.instance.getOrCreatePersistenceObject(account, buildCacheKey(roomId));
  }
  
  public static String buildCacheKey(String roomId)
  {
    // A null room ID yields "feed-null", which is the key used when fetching across all rooms.
    return "feed-" + roomId;
  }
  
  @Override
  public final String getCacheKey()
  {
    return key;
  }
  
  /**
   * Sorts messages by their natural order.
   */
  @Override
  public final List sortItems(List itemList)
  {
    // Sorts in place and answers the same list; FeedItem must be Comparable or this throws.
    Collections.sort(itemList);
    return itemList;
  }
  
  /**
   * Merges the received feed items into the current ones, replacing current items that have been
   * received again.
   */
  @Override
  public final List mergeItems(ChangeSet changeSet)
  {
    List currentList = (List)changeSet.oldItems;
    LinkedList resultList = new LinkedList();
    List<FeedItem> newList = (List)changeSet.newItems;

    if(currentList != null && !currentList.isEmpty())
    {
      // Holds both feed IDs and client message IDs, so a locally sent message is replaced once the
      // server copy carrying its client message ID arrives.
      HashSet newIdentifiers = new HashSet();
      if(newList != null && !newList.isEmpty())
      {
        // need to skip items that have been re-synched
        for(FeedItem item : newList)
        {
          // items may be registered under their client message id or their feed id
          newIdentifiers.add(item.feedId);
          if (item.clientMessageId != null)
          {
            newIdentifiers.add(item.clientMessageId);
          }
        }
      }
      
      // skip all items that are replaced by received items
      for(FeedItem item : (List<FeedItem>)currentList)
      {
        // Only the cached feed ID is tested, so a cached item stored under a client message ID is
        // dropped when any received item has that ID as its feed ID or client message ID.
        if(!newIdentifiers.contains(item.feedId))
        {
          resultList.add(item);
        }
      }
    }
    
    // received items are added
    if(newList != null && !newList.isEmpty())
    {
      // Received items are appended after surviving cached ones; order is restored afterwards by
      // finish.
      resultList.addAll(newList);
    }
    
    return (List)finish(resultList);
  }
  
  /**
   * Answers information about all media attachments to feed items cached here.
   */
  public final LinkedList<FeedItemAttachment> collectMediaAttachments()
  {
    List<FeedItem> currentList = (List<FeedItem>)load();
    
    LinkedList<FeedItemAttachment> result = new LinkedList<FeedItemAttachment>();
    if (currentList != null)
    {
      for (FeedItem feedItem : currentList)
      {
        // ignore deleted items
        if (!feedItem.isDeleted && feedItem.attachments != null)
        {
          for (FeedItemAttachment attachment : feedItem.attachments)
          {
            // Deleted messages are skipped entirely, so their attachments never count as media
            // here.
            if (attachment.isMedia())
            {
              result.add(attachment);
            }
          }
        }
      }
    }
    return result;
  }
}
