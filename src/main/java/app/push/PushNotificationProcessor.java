package app.push;

/**
 * Log tag of the processing of push notifications received from Firebase Cloud Messaging
 * (FcmListenerService.onMessageReceived).
 */
public final class PushNotificationProcessor {
}
