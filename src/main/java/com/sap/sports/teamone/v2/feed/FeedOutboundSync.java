/*
 * Pushes one locally changed room message to the messaging service. compute finds the cached copy
 * under itemKey, calls updateFlags, then branches on flags. An insert is a plain or multipart
 * POST, a delete a DELETE, a newly answered questionnaire a feedback POST, and any other update a
 * PUT. For inserts and answers, a non-empty String reply is parsed into newObject. The static
 * helpers build the request bodies and compare the new copy with the cached one.
 */
package com.sap.sports.teamone.v2.feed;

import app.account.AccountRecord;
import app.account.server.Account2;
import app.account.server.Attachment;
import app.account.server.NavigationHolder;
import app.network.MultipartUploadRequest;
import app.sync2.SingleObjectSyncTask;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outbound sync task for a message of a room: sends a new message (with the files of its
 * attachments), an edited message, the person's answer to its questionnaire or the deletion of a message.
 */
public final class FeedOutboundSync extends SingleObjectSyncTask {
    /** 4 when the message has attachments and is not in the feed yet, else 0. */
    public byte mode;

    /**
     * Must be set before compute runs an insert, because it forms the POST path; the other
     * requests address the message by itemKey alone.
     */
    public String roomId;

    public FeedOutboundSync(byte mode, Account2 account, String cacheName, String itemKey) {
        super(mode, account, cacheName, itemKey);
        // SyncHelper.processOutbound adds the feed id to the key: one task per message, and the
        // feed shows "queued" while this key is pending.
        this.mode = mode;
    }

    @Override
    public final Object compute() throws JSONException {
        // When loadFromCache returns false nothing is sent; compute returns null on every path.
        if (loadFromCache()) {
            List<FeedItem> items = (List<FeedItem>) persistence.load();
            if (items != null) {
                for (FeedItem item : items) {
                    // The first cached item whose feedId equals itemKey becomes oldObject; with no
                    // match or no list, oldObject is not assigned here.
                    if (itemKey.equals(item.feedId)) {
                        oldObject = item;
                        break;
                    }
                }
            }
            updateFlags();

            String messaging = "/sap/sports/pe/api/messaging/v2/service/rest/messaging/";
            FeedItem item = (FeedItem) newObject;
            // Answers are looked for only on an update, since the check needs both the new and the
            // cached copy.
            FeedItemAttachment answered = flags == 3 ? answeredAttachment(item, (FeedItem) oldObject) : null;
            // 1 = insert, 2 = delete, 3 = update
            if (flags == 1) {
                JSONObject json = toJson(item);
                String path = messaging + "room/" + roomId + "/message";
                Object answer;
                if (item.attachments == null || item.attachments.isEmpty()) {
                    answer = NavigationHolder.instance.client.executeWithRetry(session, "POST", path, json.toString());
                } else {
                    // The files go in the same request as the message, one part per attachment, named by its id.
                    List<Attachment> files = new LinkedList<Attachment>();
                    for (FeedItemAttachment attachment : item.attachments) {
                        Attachment file = attachment.toAttachment((AccountRecord) session);
                        // Attachments that give no file are skipped, yet toJson still lists every
                        // attachment; example: three attachments with one null file give three
                        // JSON entries and two file parts.
                        if (file != null) {
                            files.add(file);
                        }
                    }
                    answer = new MultipartUploadRequest(0).executeWithRetry(session, "POST", path, "message", json.toString(), files);
                }
                // the server's copy of the message takes the place of the pending one
                if (answer instanceof String && !((String) answer).isEmpty()) {
                    newObject = new FeedItem(new JSONObject((String) answer));
                }
            } else if (flags == 2) {
                NavigationHolder.instance.client.executeWithRetry(session, "DELETE", messaging + "message/" + itemKey);
            } else if (answered != null) {
                // The person's answer to a questionnaire goes to the message's feedback; the message stays the sender's
                Object answer = NavigationHolder.instance.client.executeWithRetry(session, "POST", messaging + "message/" + itemKey + "/feedback",
                        toAnswerJson(answered).toString());
                if (answer instanceof String && !((String) answer).isEmpty()) {
                    newObject = new FeedItem(new JSONObject((String) answer));
                }
            } else if (flags == 3) {
                // Reached only for an update with no newly answered questionnaire; when an answer
                // is found, this PUT is not sent in the same run.
                NavigationHolder.instance.client.executeWithRetry(session, "PUT", messaging + "message/" + itemKey,
                        toJson(item, (FeedItem) oldObject, session.personId).toString());
            }
        }
        return null;
    }

    /** The message as the messaging service takes it. */
    private static JSONObject toJson(FeedItem item) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("clientMessageId", item.clientMessageId);
        json.put("text", item.text);
        // Null fields such as a missing parentMessageId are left out, since org.json's put with a
        // null value removes the key.
        json.put("parentMessageId", item.parentMessageId);
        json.put("rootMessageId", item.rootMessageId);
        // A null attachment list omits the key; an empty list sends an empty array.
        if (item.attachments != null) {
            JSONArray attachments = new JSONArray();
            for (FeedItemAttachment attachment : item.attachments) {
                JSONObject a = new JSONObject();
                a.put("fileId", attachment.fileId);
                a.put("mimeType", attachment.mimeType);
                a.put("text", attachment.text);
                attachments.put(a);
            }
            json.put("attachments", attachments);
        }
        return json;
    }

    /** The attachment whose questionnaire the person has answered since the cached copy, or null. */
    static FeedItemAttachment answeredAttachment(FeedItem item, FeedItem old) {
        if (item.attachments == null || old == null || old.attachments == null) {
            return null;
        }
        // Attachments are paired by index up to the shorter list; example: a new list of 2 and a
        // cached list of 1 compares only index 0.
        for (int i = 0; i < item.attachments.size() && i < old.attachments.size(); i++) {
            Questionnaire questionnaire = item.attachments.get(i).questionnaire;
            Questionnaire before = old.attachments.get(i).questionnaire;
            // Only a fresh answer counts, one that is answered now and was unanswered before; a
            // questionnaire missing from the cached copy is never matched.
            if (questionnaire != null && questionnaire.clientAnsweredAt != null && before != null && before.clientAnsweredAt == null) {
                return item.attachments.get(i);
            }
        }
        return null;
    }

    /** An answer as the feedback of a questionnaire's asset: the answers by question, the comment and when they were given. */
    static JSONObject toAnswerJson(FeedItemAttachment attachment) throws JSONException {
        // Relies on clientAnsweredAt being set, which answeredAttachment guarantees for the
        // attachment compute passes in.
        Questionnaire questionnaire = attachment.questionnaire;
        JSONArray answers = new JSONArray();
        if (questionnaire.feedback != null) {
            // A null feedback map sends an empty answers array; entries keep the map's iteration
            // order.
            for (java.util.Map.Entry<String, Integer> answer : questionnaire.feedback.entrySet()) {
                answers.put(new JSONObject().put("questionId", answer.getKey()).put("value", answer.getValue()));
            }
        }
        JSONObject content = new JSONObject().put("clientAnsweredAt", questionnaire.clientAnsweredAt.toString()).put("answers", answers);
        if (questionnaire.comment != null && !questionnaire.comment.isEmpty()) {
            content.put("comment", questionnaire.comment);
        }
        return new JSONObject().put("assetId", attachment.attachmentId).put("content", content);
    }

    /**
     * A changed message: the message, with the reader's read confirmation when it is new and the person's reaction
     * when it changed (null when it was taken back).
     */
    static JSONObject toJson(FeedItem item, FeedItem old, String personId) throws JSONException {
        JSONObject json = toJson(item);
        // Sent only when newly set; a confirmation already in the cached copy is not repeated.
        if (item.readConfirmedAt != null && (old == null || old.readConfirmedAt == null)) {
            json.put("readConfirmedAt", item.readConfirmedAt.toString());
        }
        String reaction = item.getReaction(personId);
        // With no cached copy only a non-null reaction is sent, otherwise any change is;
        // JSONObject.NULL keeps the key where put with null would remove it. Example: a cached
        // reaction and none now sends reaction null.
        if (old == null ? reaction != null : !java.util.Objects.equals(reaction, old.getReaction(personId))) {
            json.put("reaction", reaction == null ? JSONObject.NULL : reaction);
        }
        return json;
    }
}
