package com.sap.sports.teamone.v2.feed;

import app.account.AccountRecord;
import app.feed.ui.FeedItemFactory;
import app.util.JsonUtils;
import app.util2.DateParser;
import app.util2.ReactionCount;

import com.sap.sports.mobile.android.persistence.BusinessObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A chat message in a room; the natural order is newest createdAt first.
 */
public class FeedItem implements BusinessObject, Comparable<FeedItem> {

  public static final String ENTITY_TYPE = "feed";
  public static FeedItemFactory jsonParser = new FeedItemFactory();
  public static final int MT_INFO_PACKAGE = 5;
  public static final int MT_INITIAL = 0;
  public static final int MT_MATCH = 7;
  public static final int MT_MATCH_VIDEO = 8;
  public static final int MT_MULTI_ATTACHMENT = 3;
  public static final int MT_QUESTIONNAIRE = 4;
  public static final int MT_SCOUTING_REQUEST = 6;
  public static final int MT_TEXT = 1;
  public static final int MT_UNKNOWN = -1;
  public static final int MT_SINGLE_ATTACHMENT = 2;
  public static final int MT_VOICE_MESSAGE = 9;
  private static final long serialVersionUID = 5587570566308444885L;
  /**
   * The maximum number of characters of a message text.
   */
  public static int maxMessageLength = 5000;
  /**
   * Maps an attachment type (index) to the message type of a single-attachment message.
   */
  public static final int[] attachmentTypeToMessageType = {
    MT_TEXT,              // 0
    MT_SINGLE_ATTACHMENT, // 1
    MT_SINGLE_ATTACHMENT, // 2
    MT_SINGLE_ATTACHMENT, // 3
    MT_SINGLE_ATTACHMENT, // 4
    MT_QUESTIONNAIRE,     // 5
    MT_INFO_PACKAGE,      // 6
    MT_SCOUTING_REQUEST,  // 7
    MT_MATCH,             // 8
    MT_MATCH_VIDEO,       // 9
    MT_VOICE_MESSAGE,     // 10
    MT_SINGLE_ATTACHMENT, // 11
    MT_SINGLE_ATTACHMENT  // 12
  };
  public String clientMessageId;
  public DateTime createdAt;
  public boolean isDeleted;
  public boolean isLocal;
  public boolean isOwn;
  public String feedId;
  public String personId;
  public boolean readConfirmationRequested;
  public DateTime readConfirmedAt;
  public int readConfirmedCount;
  public String roomId;
  public ArrayList<FeedItemAttachment> attachments;
  public LinkedList<FeedItemReaction> reactions;
  public String rootMessageId;
  public DateTime rootPostedAt;
  public String parentMessageId;
  public DateTime parentPostedAt;
  public DateTime sendStartedAt;
  public String text;
  public DateTime updatedAt;
  public DateTime userSentAt;
  public DateTime viewedAt;
  public int viewedCount;
  /**
   * 0 (MT_INITIAL) means not yet computed; it is not serialized, so it is recomputed after
   * loading. It is never reset, so changing attachments or key fields after the first call leaves
   * a stale type.
   */
  public transient int messageTypeCache;

  /**
   * Create new (empty) feed item.
   */
  public FeedItem() {
  }

  /**
   * Returns the message type as an integer.
   *
   * @param attachments the attachment list
   * @return the message type
   */
  public static int messageType(List<FeedItemAttachment> attachments) {
    // Null and empty lists both count as a text message; exactly one attachment is mapped by its
    // type; two or more give MT_MULTI_ATTACHMENT.
    int n = (attachments == null) ? 0 : attachments.size();
    if (n == 0) {
      return FeedItem.MT_TEXT;
    }
    if (n == 1) {
      FeedItemAttachment attachment = attachments.get(0);
      int mt = attachment.attachmentType();
      return FeedItem.attachmentTypeToMessageType[mt];
    }
    return FeedItem.MT_MULTI_ATTACHMENT;
  }

  /**
   * The server messageId becomes feedId; sections that are missing leave their fields at default
   * values.
   */
  public FeedItem(JSONObject json) throws org.json.JSONException {
    this.feedId = JsonUtils.optString(json, "messageId", null);
    this.clientMessageId = JsonUtils.optString(json, "clientMessageId", null);
    JSONObject messageContent = JsonUtils.optJSONObject(json, "messageContent");
    if (messageContent != null) {
      this.roomId = JsonUtils.optString(messageContent, "roomId", null);
      this.personId = JsonUtils.optString(messageContent, "senderPersonId", null);
      this.isOwn = JsonUtils.optBoolean(messageContent, "isOwnMessage");
      this.readConfirmationRequested = JsonUtils.optBoolean(messageContent, "readConfirmationRequested");
      this.createdAt = DateParser.parseDateTime(JsonUtils.optString(messageContent, "postedAt", null));
      this.text = JsonUtils.optString(messageContent, "text", null);
      JSONArray assets = JsonUtils.optJSONArray(messageContent, "assets");
      // An empty asset array leaves attachments null, not empty. Assets that the parser returns as
      // null are skipped.
      if (assets != null && assets.length() > 0) {
        this.attachments = new ArrayList<FeedItemAttachment>();
        for (int i = 0; i < assets.length(); i++) {
          JSONObject asset = assets.getJSONObject(i);
          // Each attachment receives the room, message and creation time; roomId and createdAt are
          // set above, so this order matters.
          Object[] attributes = {this.roomId, this.feedId, this.createdAt};
          FeedItemAttachment a = FeedItemAttachment.jsonParser.parseAttachment(asset, attributes);
          if (a != null) {
            this.attachments.add(a);
          }
        }
      }
    }
    JSONObject messageStatus = JsonUtils.optJSONObject(json, "messageStatus");
    if (messageStatus != null) {
      this.isDeleted = JsonUtils.optBoolean(messageStatus, "isDeleted");
      this.updatedAt = DateParser.parseDateTime(JsonUtils.optString(messageStatus, "updatedAt", null));
      JSONObject postedMessageStatus = JsonUtils.optJSONObject(messageStatus, "postedMessageStatus");
      if (postedMessageStatus != null) {
        this.viewedCount = JsonUtils.optInt(postedMessageStatus, "viewedCount", 0);
        this.readConfirmedCount = JsonUtils.optInt(postedMessageStatus, "readConfirmedCount", 0);
      }
      JSONObject receivedMessageStatus = JsonUtils.optJSONObject(messageStatus, "receivedMessageStatus");
      if (receivedMessageStatus != null) {
        this.viewedAt = DateParser.parseDateTime(JsonUtils.optString(receivedMessageStatus, "viewedAt", null));
        this.readConfirmedAt = DateParser.parseDateTime(JsonUtils.optString(receivedMessageStatus, "readConfirmedAt", null));
      }
      JSONArray reactions = JsonUtils.optJSONArray(messageStatus, "reactionsStatus");
      // A missing reaction array gives null, matching deleteReaction, which also turns an empty
      // list into null.
      this.reactions = reactions == null ? null : FeedItemReaction.jsonParser.parseList(reactions);
    }

    JSONObject messageRepliedTo = JsonUtils.optJSONObject(json, "messageRepliedTo");
    if (messageRepliedTo != null) {
      this.rootMessageId = JsonUtils.optString(messageRepliedTo, "rootMessageId", null);
      // The root and parent timestamps are read from messageRepliedTo, and only when
      // messageRepliedTo is present.
      this.rootPostedAt = DateParser.parseDateTime(JsonUtils.optString(messageRepliedTo, "rootPostedAt", null));
      this.parentMessageId = JsonUtils.optString(messageRepliedTo, "parentMessageId", null);
      this.parentPostedAt = DateParser.parseDateTime(JsonUtils.optString(messageRepliedTo, "parentPostedAt", null));
    }
  }

  /**
   * Creates a copy of the given feed item that is marked as deleted, without text, attachments and reactions.
   *
   * @param other the feed item to copy
   */
  public FeedItem(FeedItem other) {
    this.feedId = other.feedId;
    this.roomId = other.roomId;
    this.personId = other.personId;
    this.clientMessageId = other.clientMessageId;
    this.isOwn = other.isOwn;
    this.readConfirmationRequested = other.readConfirmationRequested;
    // A tombstone: updatedAt is the time of this copy, and text, attachments and reactions are
    // dropped.
    this.isDeleted = true;
    this.createdAt = other.createdAt;
    this.updatedAt = DateTime.now();
    this.viewedAt = other.viewedAt;
    this.readConfirmedAt = other.readConfirmedAt;
    this.viewedCount = other.viewedCount;
    this.readConfirmedCount = other.readConfirmedCount;
    this.text = null;
    this.attachments = null;
    this.reactions = null;
    this.rootMessageId = other.rootMessageId;
    this.rootPostedAt = other.rootPostedAt;
    this.parentMessageId = other.parentMessageId;
    this.parentPostedAt = other.parentPostedAt;
    this.userSentAt = other.userSentAt;
    this.sendStartedAt = other.sendStartedAt;
    this.isLocal = other.isLocal;
  }

  /**
   * Creates a new feed item in a chat room that is to be send to the backend. A temporary message ID is automatically
   * attached to the feed item.
   *
   * @param account     the account
   * @param roomId      the room ID
   * @param text        the message text
   * @param attachments the list of message attachments or null for a text-only message
   * @param toMessage   the replied-to message
   * @return the new pending feed item
   */
  public static FeedItem newPendingItem(AccountRecord account, String roomId, String text, ArrayList<FeedItemAttachment> attachments, FeedItem toMessage) {
    // A 32-character uppercase hex ID without dashes, also used as clientMessageId until the
    // backend assigns its own ID.
    String pendingFeedId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
    if (attachments != null) {
      // Mutates the caller's attachments so that they point to the pending message.
      for (FeedItemAttachment a : attachments) {
        a.roomId = roomId;
        a.feedId = pendingFeedId;
        a.assignToAccount(account);
      }
    }
    FeedItem item = new FeedItem();
    // userSentAt is in UTC; updatedAt and createdAt use the default zone.
    item.userSentAt = new DateTime(System.currentTimeMillis(), DateTimeZone.UTC);
    item.isLocal = true;
    item.roomId = roomId;
    item.feedId = pendingFeedId;
    item.clientMessageId = pendingFeedId;
    item.personId = account.personId;
    item.isOwn = true;
    item.readConfirmationRequested = false;
    item.isDeleted = false;
    item.updatedAt = DateTime.now();
    item.createdAt = item.updatedAt;
    if (text != null && text.length() > FeedItem.maxMessageLength) {
      text = text.substring(0, FeedItem.maxMessageLength);
    }
    item.text = text;
    item.attachments = attachments;
    if (toMessage != null) {
      // A reply to a reply keeps the original root; a reply to a top-level message uses that
      // message's ID as root.
      item.rootMessageId = (toMessage.rootMessageId == null ? toMessage.feedId : toMessage.rootMessageId);
      item.parentMessageId = toMessage.feedId;
    }
    return item;
  }

  /**
   * Compares createdAt, most recent first; items without createdAt sort last.
   */
  @Override
  public int compareTo(FeedItem other) {
    if (this.createdAt != null) {
      if (other.createdAt == null) {
        return -1; // null sorts after all values.
      }
      return other.createdAt.compareTo(this.createdAt); // Reverse order
    }
    return (other.createdAt == null ? 0 : 1);
  }

  /**
   * Deletes all reactions of the specified person in this feed item.
   *
   * @param personId the persons ID
   */
  public void deleteReaction(String personId) {
    if (reactions != null && personId != null) {
      // The iterator is needed so that elements can be removed during the loop without
      // ConcurrentModificationException.
      for (ListIterator<FeedItemReaction> iterator = reactions.listIterator(); iterator.hasNext(); ) {
        FeedItemReaction reaction = iterator.next();
        if (personId.equals(reaction.personId)) {
          iterator.remove();
        }
      }
      // An empty list is normalized to null, so the absence of reactions is always null.
      if (reactions.isEmpty()) {
        reactions = null;
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof FeedItem)) {
      return false;
    }
    FeedItem other = (FeedItem) o;
    // attachments, the reply fields and the send timestamps are not compared.
    return Objects.equals(feedId, other.feedId)
        && Objects.equals(roomId, other.roomId)
        && Objects.equals(personId, other.personId)
        && Objects.equals(clientMessageId, other.clientMessageId)
        && isOwn == other.isOwn
        && readConfirmationRequested == other.readConfirmationRequested
        && isDeleted == other.isDeleted
        && Objects.equals(createdAt, other.createdAt)
        && Objects.equals(updatedAt, other.updatedAt)
        && Objects.equals(viewedAt, other.viewedAt)
        && Objects.equals(readConfirmedAt, other.readConfirmedAt)
        && viewedCount == other.viewedCount
        && readConfirmedCount == other.readConfirmedCount
        && Objects.equals(text, other.text)
        && Objects.equals(reactions, other.reactions)
        && isLocal == other.isLocal;
  }

  @Override
  public String getObjectId() {
    return feedId;
  }

  @Override
  public String getObjectType() {
    return ENTITY_TYPE;
  }

  /**
   * All items of one room share the same persistence type.
   */
  @Override
  public String getPersistenceType() {
    // e.g. "feed-R1"; a null roomId gives "feed-null".
    return ENTITY_TYPE + "-" + this.roomId;
  }

  /**
   * Returns the reaction assigned by the specified person.
   *
   * @param personId the persons ID
   * @return the reaction or null
   */
  public String getReaction(String personId) {
    if (reactions != null && personId != null) {
      for (FeedItemReaction reaction : reactions) {
        if (personId.equals(reaction.personId)) {
          return reaction.reaction;
        }
      }
    }
    return null;
  }

  @Override
  public int hashCode() {
    int result = (readConfirmedAt != null ? readConfirmedAt.hashCode() : 0);
    result = Integer.rotateLeft(result, 11) + (viewedAt != null ? viewedAt.hashCode() : 0);
    result = Integer.rotateLeft(result, 11) + (updatedAt != null ? updatedAt.hashCode() : 0);
    result = Integer.rotateLeft(result, 11) + (createdAt != null ? createdAt.hashCode() : 0);
    result = Integer.rotateLeft(result, 11) + (feedId != null ? feedId.hashCode() : 0);
    return result;
  }

  public boolean hasVoiceAttachment() {
    // messageType() has to run first: it fills messageTypeCache, which the final return reads.
    if (messageType() == FeedItem.MT_MULTI_ATTACHMENT) {
      // The multi-attachment type guarantees that attachments is non-null here.
      for (FeedItemAttachment a : this.attachments) {
        // attachment type 10 maps to MT_VOICE_MESSAGE
        if (a.attachmentType() == 10) {
          return true;
        }
      }
    }
    return this.messageTypeCache == FeedItem.MT_VOICE_MESSAGE;
  }

  /**
   * return true if one of the attachments has a fileId contained in the given set
   */
  public boolean hasFileId(Set<String> fileIds) {
    if (fileIds != null && (attachments != null)) {
      for (FeedItemAttachment a : attachments) {
        if (fileIds.contains(a.fileId)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * return true if one of the attachments has the same fileId
   */
  public boolean hasFileId(String fileId) {
    if (fileId != null && (attachments != null)) {
      for (FeedItemAttachment a : attachments) {
        if (fileId.equals(a.fileId)) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isValid() {
    // Fails for items that are missing room, feed, person or createdAt (MT_UNKNOWN) and for items
    // still in MT_INITIAL.
    return this.messageType() > MT_INITIAL;
  }

  public int messageType() {
    FeedItem o = this;
    if (o.messageTypeCache == 0) {
      int mt = FeedItem.messageType(o.attachments);
      // Without the key fields the type is MT_UNKNOWN (-1), which is also cached because it is
      // nonzero.
      if (o.roomId == null || o.feedId == null || o.personId == null || o.createdAt == null) {
        mt = MT_UNKNOWN;
      }
      o.messageTypeCache = mt;
    }
    return o.messageTypeCache;
  }

  /**
   * Counts the reactions assigned to this feed item per possible reaction.
   *
   * @return the reaction counts by reaction
   */
  public Map<String, ReactionCount> reactionCount(List<String> possibleReactions) {
    // Every possible reaction starts at 0; reactions that are not in the list are ignored rather
    // than added.
    HashMap<String, ReactionCount> reactionCounts = new HashMap<String, ReactionCount>(possibleReactions.size());
    for (String pr : possibleReactions) {
      ReactionCount rc = new ReactionCount();
      rc.count = 0;
      reactionCounts.put(pr, rc);
    }
    if (reactions != null && !reactions.isEmpty()) {
      for (FeedItemReaction r : reactions) {
        ReactionCount rc = reactionCounts.get(r.reaction);
        if (rc != null) {
          rc.count += 1;
        }
      }
    }
    return reactionCounts;
  }

  /**
   * Sets (overrides) the reaction for the specified person. Deletes the existing entry for the person if the reaction parameter is set to NULL.
   *
   * @param personId the persons ID
   * @param reaction the reaction or null
   */
  public void setReaction(String personId, String reaction) {
    if (personId == null) {
      return;
    }
    if (reaction == null) {
      deleteReaction(personId);
      return;
    }
    // At most one reaction per person: an existing entry is overwritten instead of appended.
    if (reactions != null) {
      for (FeedItemReaction r : reactions) {
        if (personId.equals(r.personId)) {
          r.reaction = reaction;
          return;
        }
      }
    }
    FeedItemReaction r = new FeedItemReaction(personId, reaction);
    if (reactions == null) {
      reactions = new LinkedList<FeedItemReaction>();
    }
    reactions.add(r);
  }

  public int stableId() {
    // Throws NullPointerException if feedId is null.
    return feedId.hashCode();
  }

  @Override
  public String toString() {
    // The text is shortened to 40 characters plus "..." to keep logs short.
    return this.feedId + " " + (this.text == null ? "" : (this.text.length() > 40 ? this.text.substring(0, 40) + "..." : this.text));
  }
}
