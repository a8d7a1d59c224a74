/*
 * Push delivery on the device (stubs/device): Firebase's servers and Google Play services are not rebuilt; the server
 * stand-in queues the data messages for the device's token (stubs/server/Push.kt). As Firebase does, each goes through
 * firebase-messaging's own FcmBroadcastProcessor, which binds the app's MESSAGING_EVENT service and hands the intent on;
 * the device creates that service for the binding and waits until it has handled the intent.
 *   token <t>            a new token for the app (NEW_TOKEN)
 *   push                 the messages queued for the token (RECEIVE);  push k=v ...  a hand-written one
 *   open <text>          fires the content intent of the status-bar entry showing the text, as a tap on it does
 */
package device

import android.app.Application
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.FcmBroadcastProcessor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

private var deviceToken: String? = null
private var messages = 0

fun Device.newToken(token: String) {
    deviceToken = token
    deliver(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token))
}

fun Device.push(args: String) {
    val queued = if (args.isNotEmpty()) listOf(args.split(Regex("\\s+")).associate { it.substringBefore('=') to it.substringAfter('=') })
        else server.Server.onDevice!!.push.take("fcm:$deviceToken")
    queued.forEach { data ->
        deliver(Intent("com.google.android.c2dm.intent.RECEIVE").apply {
            data.forEach { (k, v) -> putExtra(k, v) }
            // Every message is marked as delivered at high priority here; Firebase sets this to
            // the priority the message was actually delivered at, which can be normal.
            putExtra("google.message_id", "0:" + ++messages).putExtra("google.delivered_priority", "high")
        })
    }
}

fun Device.open(text: String) {
    val manager = ApplicationProvider.getApplicationContext<Application>().getSystemService(NotificationManager::class.java)
    val entry = manager.activeNotifications.firstOrNull { s -> listOf(android.app.Notification.EXTRA_TITLE, android.app.Notification.EXTRA_TEXT)
        .any { s.notification.extras.getCharSequence(it)?.contains(text) == true } } ?: error("no status-bar entry: $text")
    entry.notification.contentIntent.send()
    if (entry.notification.flags and android.app.Notification.FLAG_AUTO_CANCEL != 0) manager.cancel(entry.tag, entry.id)
}

/** Hands the intent on as Firebase's receiver does; the app's service, bound to it, runs it until it is done. */
private fun deliver(intent: Intent) {
    val context = ApplicationProvider.getApplicationContext<Application>()
    val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName)
    val info = context.packageManager.resolveService(event, 0)?.serviceInfo ?: error("no service takes " + event.action)
    val service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service::class.java), event).create()
    shadowOf(context).setComponentNameAndServiceForBindService(android.content.ComponentName(context, info.name), service.get().onBind(event))
    val task = FcmBroadcastProcessor(context).process(intent)
    repeat(500) { if (!task.isComplete) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }
    service.destroy()
    FcmBroadcastProcessor.reset()   // the connection ends with the service; the next message binds anew
}
