/*
 * Turns the bundle of a push message into its data map and its priority. getData keeps only string
 * values whose keys are not transport fields and caches the map on the message after the first
 * call. getMessagePriority reads three bundle keys in a fixed order and maps the result onto the
 * PRIORITY constants.
 */
package com.sap.sports.teamone.base.messaging;

import B4.D_2;

import android.os.BaseBundle;

import androidx.collection.ArrayMap;

/*
 * Copy of served library code (firebase-messaging): the body of RemoteMessage.getData() and
 * RemoteMessage.getPriority(), which R8 had inlined into FcmListenerService (c(D_2) and
 * getMessagePriority). The lines are moved here unchanged; FcmListenerService calls
 * RemoteMessage.getData() and RemoteMessage.getPriority() instead. Not built (build-excluded.txt).
 */
final class RemoteMessageInlinedCopy {

    /**
     * The numbers only need to be distinct; the string comparisons in getMessagePriority choose
     * between them.
     */
    private static final int PRIORITY_HIGH = 1;
    private static final int PRIORITY_NORMAL = 2;
    private static final int PRIORITY_UNKNOWN = 0;

    // RemoteMessage.getData(), from FcmListenerService.c(D_2)
    void getData(D_2 remoteMessage) {

        // The data map is built once and cached on the message; keys under "google." or "gcm." and
        // the transport fields "from", "message_type" and "collapse_key" are dropped, as are
        // non-string values.
        if (remoteMessage.b == null) {
            // For example, a bundle with "from"="x", "google.sent_time"="1", "score"="3" and an
            // Integer under "count" yields a map with only "score"="3".
            ArrayMap<String, String> data = new ArrayMap<>();
            BaseBundle originalData = remoteMessage.a;
            for (String key : originalData.keySet()) {
                Object value = originalData.get(key);
                if (value instanceof String) {
                    String dataKey = key;
                    // A matching key is skipped by the empty branch; every other key goes into the
                    // map.
                    if (dataKey.startsWith("google.") || dataKey.startsWith("gcm.") || dataKey.equals("from") || dataKey.equals("message_type") || dataKey.equals("collapse_key")) {
                    } else {
                        data.put(key, (String) value);
                    }
                }
            }
            // The cache is written once, so a later call keeps the first map even if the bundle
            // has changed since.
            remoteMessage.b = data;
        }
    }

    /**
     * Priority comes from "google.delivered_priority"; if that is absent, a reduced-priority flag
     * of "1" means normal, otherwise "google.priority" is used. Anything else gives
     * PRIORITY_UNKNOWN.
     */
    private int getMessagePriority(D_2 remoteMessage) {

        BaseBundle bundle = remoteMessage.a;
        String priorityString = bundle.getString("google.delivered_priority");
        if (priorityString == null) {
            // The reduced flag wins over "google.priority": with "google.priority"="high" and the
            // flag "1", the result is still PRIORITY_NORMAL.
            if ("1".equals(bundle.getString("google.priority_reduced"))) {
                return PRIORITY_NORMAL;
            }
            priorityString = bundle.getString("google.priority");
        }
        // The comparison is case-sensitive, so "HIGH" or a missing value gives PRIORITY_UNKNOWN.
        return "high".equals(priorityString) ? PRIORITY_HIGH : "normal".equals(priorityString) ? PRIORITY_NORMAL : PRIORITY_UNKNOWN;
    }
}
