/*
 * Stand-in for a phone (stubs/device): runs the app under Robolectric as a launcher tap starts it, then performs a
 * script of user actions read from a file and prints the visible texts after each step. A device with a secure lock
 * screen and encrypted storage (SecureDevice.kt), as real phones have; it passes none of the app's own checks.
 *
 *   mvn -B test -Dtest=DeviceRun -Ddevice.script=stubs/device/start.txt     (-Ddevice.log=1 prints the app's log)
 *
 * The backend stand-in (stubs/server, seed stubs/server/seed.json or -Dserver.seed) runs beside it; `$SERVER` in a
 * script line is its URL. Links that the app opens in a browser wait for `browser`, which plays the browser: it
 * opens the page, signs in there and hands the page's redirect back to the app.
 *
 * Script lines (one action each, # starts a comment):
 *   tap <text or view id name>     type <view id name or hint> <text>     back     wait     launch     shot <name>
 *   browser <user> <password>     drawer (opens the top activity's navigation drawer, as a swipe from the edge does)
 *   swipe <text>  (drags the list row showing the text to the right, as a finger does)
 *   tap also takes a content description or an icon-font glyph (\uXXXX), the first clickable match; a Compose node
 *   without a click action gets a finger's touch at its centre; rows of lists, popup menus and list dialogs
 *   longpress <text or view id name>  (performLongClick of a view; a held touch on a Compose node)
 *   as a finger, tap and longpress reach only the top dialog while one covers the activity (a text under it fails),
 *   and a tap on a disabled control clicks nothing: it prints that the control is disabled
 *   menu  (opens the top activity's options/overflow menu and prints its items; `tap <item>` performs one)
 *   back closes the top dialog or popup first; dialogs of covered activities are not listed; `shot` draws dialogs too
 *   scroll <text>  (scrolls the lists, preference screens and Compose lazy lists on screen until the text shows)
 *   later  (makes periodic and delayed WorkManager work due, as time passing does)
 *
 * As on a phone, a covered activity is stopped and restarted when uncovered, starting an activity that the manifest
 * doesn't declare throws ActivityNotFoundException to the caller, and WorkManager's constraints hold (the device is
 * online). After each step the device prints new toasts, status-bar notifications (channel, title, text) and the
 * text of a WebView on screen. Other apps print what they receive: mail (SENDTO/SEND: recipients, subject, text,
 * the attachment's first lines read through the app's FileProvider), dialer (DIAL tel:), maps (VIEW geo:), system
 * settings screens, the chooser (hands on to the first app that takes the intent) and the browser (above).
 *   allow / deny  (answers the app's runtime permission request, Permissions.kt)     switch <label> (Switches.kt)
 *   token <t>     push [k=v ...]     open <text>  (push messages and status-bar entries, Push.kt)
 *   picture <text>  (taps the picture in the list row that shows the text, Pictures.kt)
 *   pick <file> ...  (answers the app's photo or document picker with the device's files; the camera, DeviceFiles.kt)
 *   network wifi|mobile     mediastore     touch <text>  (the active network; MediaStore's entries; a finger on the text,
 *   which the view under it takes; share target and viewer, MediaApps.kt)     postmedia  (Jonas's phone posts the seed's
 *   media messages in First Team, the server's postMedia)     drag up|down|left|right  (a finger across the window)
 *   seek <question> <fraction>  (drags the seek bar beside the text to the fraction of its track, Seek.kt)
 */
package device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DeviceRun {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun run() {
        val script = File(System.getProperty("device.script") ?: error("-Ddevice.script=<file> is missing"))
        if (System.getProperty("device.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        val server = server.Server(File(System.getProperty("server.seed") ?: "stubs/server/seed.json")).start()
        server.installOnDevice()
        println("server: " + server.url)
        val device = Device(context)
        device.launch()
        device.settle(2_000)
        device.show("launch")
        script.readLines().map { it.substringBefore('#').trim().replace("\$SERVER", server.url) }.filter { it.isNotEmpty() }.forEach { line ->
            device.perform(line)
            device.show(line)
        }
    }
}

class Device(private val context: Context) {
    private val stack = ArrayList<ActivityController<out Activity>>()
    init {
        // The app's manifest leaves WorkManager's startup to its host; on this device it runs as WorkManager's
        // test support sets it up, executing each job on a worker thread (BackgroundWork.kt) once its constraints hold.
        androidx.work.testing.WorkManagerTestInitHelper.initializeTestWorkManager(context,
            androidx.work.Configuration.Builder().setExecutor(BackgroundWork).build())
        CalendarProvider.install()
        HealthConnect.install()
        // The active network is a Wi-Fi network (the app downloads media on Wi-Fi only by default) with internet, as a
        // phone's that is online; its capabilities are set once it is the active one.
        val network = context.getSystemService(android.net.ConnectivityManager::class.java)
        shadowOf(network).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
            android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED))
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // The other apps on the phone, each for the intents it takes; an intent that none takes fails as on a phone.
        shadowOf(context.applicationContext as android.app.Application).checkActivities(true)
        val pm = shadowOf(context.packageManager)
        fun app(name: String, vararg filters: IntentFilter) = filters.forEach { f ->
            val c = android.content.ComponentName("device.$name", "device.$name.Main")
            pm.addActivityIfNotPresent(c); f.addCategory(Intent.CATEGORY_DEFAULT); pm.addIntentFilterForActivity(c, f)
        }
        fun filter(action: String, scheme: String? = null, type: String? = null) =
            IntentFilter(action).apply { scheme?.let { addDataScheme(it) }; type?.let { addDataType(it) } }
        app("browser", filter(Intent.ACTION_VIEW, "https"), filter(Intent.ACTION_VIEW, "http"))
        app("mail", filter(Intent.ACTION_SENDTO, "mailto"), filter(Intent.ACTION_SEND, type = "*/*"), filter(Intent.ACTION_SEND_MULTIPLE, type = "*/*"))
        app("dialer", filter(Intent.ACTION_DIAL, "tel"))
        app("maps", filter(Intent.ACTION_VIEW, "geo"))
        app("chooser", filter(Intent.ACTION_CHOOSER))
        // The system's permission dialog (allow / deny), in the package that the request names.
        val permissions = context.packageManager.buildRequestPermissionsIntent(arrayOf("")).`package` ?: "device.permissions"
        android.content.ComponentName(permissions, "$permissions.Main").let { pm.addActivityIfNotPresent(it)
            pm.addIntentFilterForActivity(it, filter(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS).apply { addCategory(Intent.CATEGORY_DEFAULT) }) }
        // The calendar app takes a point in time (its provider's type time/epoch); Robolectric's resolveActivity
        // matches without the type that a phone's package manager resolves first, hence the filter without it too.
        app("calendar", *listOf("time/epoch", null).map { filter(Intent.ACTION_VIEW, "content", it).apply { addDataAuthority("com.android.calendar", null) } }.toTypedArray())
        app("settings", *listOf(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS,
            android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
            android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, android.provider.Settings.ACTION_SETTINGS)
            .flatMap { listOf(filter(it), filter(it, "package")) }.toTypedArray())
    }

    /** The display (frames by the device's clock under a popup) and the clipboard (DeviceMedia.kt). */
    val media = DeviceMedia(context)

    /** The files, their picker and the camera (DeviceFiles.kt). */
    val files = DeviceFiles(context)
    /** The network type, the share target and the viewer, MediaStore (MediaApps.kt). */
    val mediaApps = MediaApps(context).also { it.install() }
    init { Player.install() }

    /** Web pages that the app opened: the device's browser shows them until `browser` signs in there. */
    val browserPages = ArrayList<String>()

    val top: Activity? get() = stack.lastOrNull()?.get()

    /** Starts the manifest's MAIN/LAUNCHER activity as the launcher does. */
    fun launch() {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val info = context.packageManager.queryIntentActivities(main, 0).firstOrNull()?.activityInfo
            ?: error("no MAIN/LAUNCHER activity in the manifest")
        main.setClassName(context, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A second launch puts a new instance of the launcher activity on top of the stack here,
        // while on a phone the launcher's intent brings the app's existing task to the front.
        start(main)
    }

    fun perform(line: String) {
        val words = line.split(Regex("\\s+"), 3)
        // For back with no dialog or popup open, the top activity's onBackPressed is called
        // directly, so no key event reaches its dispatchKeyEvent or onKeyDown as the phone's back
        // key would.
        when (words[0]) {
            "tap" -> tap(unescape(line.substringAfter(' ').trim()))
            "type" -> type(words[1], words.getOrElse(2) { "" })
            "back" -> backKey() ?: top?.onBackPressed()
            "wait" -> settle(10_000)
            "launch" -> launch()
            "shot" -> shot(words[1])
            "browser" -> browser(words[1], words.getOrElse(2) { "" })
            "drawer" -> top?.window?.decorView?.let { views(it).filterIsInstance<androidx.drawerlayout.widget.DrawerLayout>().first().openDrawer(android.view.Gravity.START, false) }
            "swipe" -> swipe(line.substringAfter(' ').trim())
            "longpress" -> longpress(unescape(line.substringAfter(' ').trim()))
            "menu" -> menu()
            "scroll" -> scroll(line.substringAfter(' ').trim())
            "later" -> later()
            "allow" -> answerPermissionRequest(true)
            "deny" -> answerPermissionRequest(false)
            "switch" -> toggleSwitch(line.substringAfter(' ').trim())
            "token" -> newToken(words[1])
            "push" -> push(line.removePrefix("push").trim())
            "open" -> open(line.substringAfter(' ').trim())
            "picture" -> tapPicture(line.substringAfter(' ').trim())
            "pick" -> files.pick(line.substringAfter(' ').trim().split(Regex("\\s+")))
            "network" -> mediaApps.network(words[1])
            "mediastore" -> mediaApps.listMediaStore()
            "touch" -> mediaApps.touch(top!!.window.decorView, line.substringAfter(' ').trim())
            "postmedia" -> server.Server.onDevice!!.postMedia()
            "drag" -> mediaApps.drag(top!!.window.decorView, words[1])
            "player" -> Player.print(top!!.window.decorView)
            "seek" -> line.substringAfter(' ').trim().let { seek(it.substringBeforeLast(' '), it.substringAfterLast(' ').toFloat()) }
            else -> error("unknown action: $line")
        }
        settle(1_000)
    }

    /**
     * Runs the main looper in steps of 100 ms of its clock, and gives background threads time, until nothing changes
     * and nothing is due within 2 s (and nothing changed for 1.5 s of real time, which a slow server's answer takes), or
     * maxMillis of the looper's clock have passed.
     */
    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    fun settle(maxMillis: Long) {
        val end = android.os.SystemClock.uptimeMillis() + maxMillis
        var quiet = 0
        var changed = System.currentTimeMillis()
        while (android.os.SystemClock.uptimeMillis() < end && (quiet < 5 || System.currentTimeMillis() - changed < 1_500)) {
            media.frames(roots())
            // Each pass moves the looper's clock exactly 100 ms, while real time moves by the 50
            // ms sleep below plus however long the pass takes, so SystemClock and the wall clock
            // drift apart as they don't on a phone; settle(2_000) stops by 2 s of SystemClock at
            // the latest, which is 20 passes.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            online()
            // The display's frame: views lay out what asked for it, Compose what changed (it does so when drawing).
            roots().forEach { r ->
                if (r.isLayoutRequested && r.width > 0) r.measure(View.MeasureSpec.makeMeasureSpec(r.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(r.height, View.MeasureSpec.EXACTLY)).also { r.layout(r.left, r.top, r.right, r.bottom) }
                views(r).filterIsInstance<RootForTest>().forEach { it.measureAndLayoutForTest() }
            }
            val next = shadowOf(android.os.Looper.getMainLooper()).nextScheduledTaskTime.toMillis()
            val soon = next != 0L && next - android.os.SystemClock.uptimeMillis() < 2_000
            quiet = if (follow() || soon || requesting() || BackgroundWork.busy) 0.also { changed = System.currentTimeMillis() } else quiet + 1
            Thread.sleep(50)
        }
    }

    /** True while a request of the app is in flight on the device's HTTP stack (android-all's OkHttp). */
    private fun requesting() = Thread.getAllStackTraces().any { (t, frames) ->
        t !== Thread.currentThread() && t.state == Thread.State.RUNNABLE && frames.any { it.className.startsWith("com.android.okhttp") } }

    /** Creates activities the app started and drops finished ones; true when the stack changed. */
    private fun follow(): Boolean {
        var changed = false
        val app = shadowOf(context.applicationContext as android.app.Application)
        for (a in stack.map { it.get() } + listOfNotNull(context.applicationContext as? Activity)) {
            val next = shadowOf(a).nextStartedActivity ?: continue
            start(next); changed = true
        }
        app.nextStartedActivity?.let { start(it); changed = true }
        val finished = stack.filter { it.get().isFinishing }
        finished.forEach { c ->
            val i = stack.indexOf(c)
            val result = shadowOf(c.get())
            if (i > 0) shadowOf(stack[i - 1].get()).receiveResult(c.intent, result.resultCode, result.resultIntent)
            close(c)
            stack.remove(c)
            stack.lastOrNull()?.let { if (!it.get().isFinishing && stopped.remove(it.get())) it.restart().resume() }
            changed = true
        }
        return changed
    }

    private fun start(intent: Intent) {
        if (intent.component == null) {
            val target = context.packageManager.resolveActivity(intent, 0)?.activityInfo
            if (target == null || target.packageName != context.packageName) {
                // The other app only prints what it got: the app's activity stays resumed and is
                // neither paused nor stopped, unlike on a phone, where the other app's screen
                // would come on top.
                if (target != null) otherApp(target.packageName, intent)
                return
            }
            intent.setClassName(context, target.name)
        }
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.toList().forEach { close(it); stack.remove(it) }
        val existing = stack.lastOrNull { it.get().javaClass == cls }
        // Only the intent's CLEAR_TASK, CLEAR_TOP and SINGLE_TOP flags shape the stack, and a
        // launchMode from the manifest counts for nothing here; with CLEAR_TOP alone the existing
        // instance stays and a new one is created above it, while a phone finishes that instance
        // and recreates it.
        if (existing != null && intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            stack.subList(stack.indexOf(existing) + 1, stack.size).toList().forEach { close(it); stack.remove(it) }
        }
        if (existing != null && existing === stack.lastOrNull() && intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0) {
            (if (stopped.remove(existing.get())) existing.restart() else existing.pause()).newIntent(intent).resume()
            return
        }
        val below = stack.lastOrNull()?.takeIf { it.get() !in stopped }
        below?.pause()
        stack += Robolectric.buildActivity(cls, intent).setup().visible()
        below?.stop()?.also { stopped += it.get() }
    }

    /** Activities covered by another one: paused and stopped until they are uncovered. */
    private val stopped = HashSet<Activity>()

    private fun close(c: ActivityController<out Activity>) {
        val state = (c.get() as? androidx.lifecycle.LifecycleOwner)?.lifecycle?.currentState
        if (stopped.remove(c.get()) || c.get().isDestroyed) { if (!c.get().isDestroyed) c.destroy(); return }
        if (state == null || state.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) c.pause()
        if (state == null || state.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) c.stop()
        c.destroy()
    }

    /** Another app on the phone takes the intent and prints what it received. */
    private fun otherApp(app: String, intent: Intent) {
        when (app) {
            "device.browser" -> { println("  browser: " + intent.dataString); browserPages += intent.dataString!! }
            "device.dialer" -> println("  dialer: " + intent.dataString)
            "device.maps" -> println("  maps: " + intent.dataString)
            "device.calendar" -> println("  calendar: " + intent.dataString)
            "device.settings" -> println("  settings: " + intent.action + (intent.dataString?.let { " $it" } ?: "") +
                (intent.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE)?.let { " $it" } ?: ""))
            "device.chooser" -> {
                @Suppress("DEPRECATION") val inner = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                val choice = context.packageManager.queryIntentActivities(inner, 0).firstOrNull()?.activityInfo ?: return
                println("  chooser: " + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + " -> " + choice.packageName)
                otherApp(choice.packageName, inner)
            }
            "device.mail" -> mail(intent)
            "device.files", "device.camera" -> files.open(top!!, app, intent)
            "device.share", "device.viewer" -> mediaApps.receive(app, intent)
        }
    }

    /** The mail app: a new mail with what the intent carries; attachments are read through the sender's provider. */
    @Suppress("DEPRECATION")
    private fun mail(intent: Intent) {
        val to = listOfNotNull(intent.data?.schemeSpecificPart?.substringBefore('?')?.takeIf { it.isNotEmpty() }) +
            intent.getStringArrayExtra(Intent.EXTRA_EMAIL).orEmpty()
        println("  mail: to " + to.joinToString(", ") + (intent.getStringArrayExtra(Intent.EXTRA_CC)?.let { ", cc " + it.joinToString(", ") } ?: ""))
        intent.getStringExtra(Intent.EXTRA_SUBJECT)?.let { println("  mail: subject $it") }
        intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.let { println("  mail: text " + it.toString().replace('\n', ' ')) }
        val attached = if (intent.action == Intent.ACTION_SEND_MULTIPLE) intent.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM).orEmpty()
            else listOfNotNull(intent.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM))
        for (uri in attached) {
            println("  mail: attachment $uri")
            context.contentResolver.openInputStream(uri)!!.bufferedReader().useLines { l -> l.take(5).forEach { println("    $it") } }
        }
    }

    /** Work that WorkManager holds back for its constraints runs: the device is online, charged, with storage. */
    private val online = HashSet<java.util.UUID>()

    private fun online() {
        val driver = androidx.work.testing.WorkManagerTestInitHelper.getTestDriver(context) ?: return
        // Whatever constraints a job names, such as an unmetered network or charging, are set as
        // met the first time the job is seen enqueued, whatever network the device reports, while
        // a phone's WorkManager waits until they hold.
        androidx.work.WorkManager.getInstance(context).getWorkInfos(androidx.work.WorkQuery.fromStates(androidx.work.WorkInfo.State.ENQUEUED)).get()
            .filter { online.add(it.id) }.forEach { driver.setAllConstraintsMet(it.id) }
    }

    /** Time passes: periodic work is due for its next run, delayed work for its first. */
    private fun later() {
        val driver = androidx.work.testing.WorkManagerTestInitHelper.getTestDriver(context) ?: return
        androidx.work.WorkManager.getInstance(context).getWorkInfos(androidx.work.WorkQuery.fromStates(androidx.work.WorkInfo.State.ENQUEUED)).get().forEach {
            driver.setAllConstraintsMet(it.id)   // the device is still online: WorkManager's test driver wants them again for each run
            // One `later` makes every delay count as passed whatever its length: a job delayed by
            // a minute and one delayed by a week become due alike, and periodic jobs come due
            // again though no SystemClock time has passed.
            if (it.periodicityInfo != null) driver.setPeriodDelayMet(it.id) else runCatching { driver.setInitialDelayMet(it.id) }
        }
    }

    /** The windows on screen: the top activity's and any dialog or popup; activities below it are covered. */
    private fun roots(): List<View> {
        val wm = WindowManagerGlobal.getInstance()
        val covered = stack.dropLast(1).map { it.get() }
        return wm.viewRootNames.mapNotNull { wm.getRootView(it) }.filter { r -> r.isShown && owner(r) !in covered && covered.none { it.window?.peekDecorView() === r } }
    }

    /** The activity whose window, dialog or popup the view shows in. */
    private fun owner(v: View): Activity? {
        var c: Context? = v.context
        while (c !is Activity && c is android.content.ContextWrapper) c = c.baseContext
        return c as? Activity
    }

    /** A dialog or popup over the top activity gets the back key, as the window on top does on a phone. */
    private fun backKey(): Unit? {
        val root = roots().lastOrNull()?.takeIf { it !== top?.window?.peekDecorView() } ?: return null
        for (action in listOf(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP))
            root.dispatchKeyEvent(android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK))
        return Unit
    }

    private fun views(v: View): Sequence<View> = sequence {
        if (!v.isShown) return@sequence
        yield(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i)))
    }

    private fun nodes(n: SemanticsNode): Sequence<SemanticsNode> = sequence {
        yield(n); n.children.forEach { yieldAll(nodes(it)) }
    }

    private fun composeNodes(): List<SemanticsNode> = composeViews().map { it.second }

    /** The Compose nodes on screen, each with the view that hosts its composition. */
    private fun composeViews(): List<Pair<View, SemanticsNode>> = roots().flatMap { r -> views(r).filterIsInstance<RootForTest>().toList() }
        .flatMap { root -> nodes(root.semanticsOwner.unmergedRootSemanticsNode).map { (root as View) to it }.toList() }

    private fun unescape(s: String) = s.replace(Regex("\\\\u([0-9a-fA-F]{4})")) { it.groupValues[1].toInt(16).toChar().toString() }

    private fun SemanticsNode.named(what: String) =
        what in texts() || config.getOrNull(SemanticsProperties.ContentDescription)?.contains(what) == true

    private fun View.named(what: String) =
        idName(this) == what || (this is TextView && text.toString() == what) || contentDescription?.toString() == what

    private fun SemanticsNode.clickable(): SemanticsNode? {
        var n: SemanticsNode? = this
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        return n
    }

    /** A finger on the node's centre: down, held for holdMillis, up; the looper and the clock run meanwhile. */
    private fun touch(host: View, node: SemanticsNode, holdMillis: Long) {
        val c = node.boundsInRoot.center
        val start = android.os.SystemClock.uptimeMillis()
        fun event(action: Int) = android.view.MotionEvent.obtain(start, android.os.SystemClock.uptimeMillis(), action, c.x, c.y, 0)
            .also { host.dispatchTouchEvent(it); it.recycle() }
        event(android.view.MotionEvent.ACTION_DOWN)
        pass(holdMillis)
        event(android.view.MotionEvent.ACTION_UP)
        pass(android.view.ViewConfiguration.getDoubleTapTimeout() + 100L)
    }

    /** Lets time pass on the looper's clock and the wall clock (Compose's gesture timeouts run on the latter). */
    private fun pass(millis: Long) {
        val end = android.os.SystemClock.uptimeMillis() + millis
        while (android.os.SystemClock.uptimeMillis() < end) { ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(50) }
    }

    /**
     * The windows that a finger reaches, top first: while a dialog covers the activity, that dialog and the popups over it;
     * else the activity's window and its popups.
     */
    private fun reachable(): List<View> {
        val all = roots()
        val dialog = all.indexOfLast { (it.layoutParams as? android.view.WindowManager.LayoutParams)?.type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION }
        return all.drop(maxOf(dialog, 0)).reversed()
    }

    /** Fails when the text shows only in a window under a dialog, which a finger doesn't reach. */
    private fun checkNotCovered(what: String) = check((roots() - reachable().toSet()).none { r -> views(r).any { it.named(what) } } &&
        composeViews().none { it.first.rootView !in reachable() && it.second.named(what) }) { "a dialog covers it: $what" }

    /** The view on screen that a finger reaches (top window first) named by the text, id or content description, its clickable one first. */
    private fun findView(what: String, usable: (View) -> Boolean): View? = reachable().firstNotNullOfOrNull { r ->
        val named = views(r).filter { it.named(what) }.toList()
        named.firstOrNull { v -> generateSequence(v) { it.parent as? View }.any(usable) } ?: named.firstOrNull()
    }

    /** The Compose nodes that a finger reaches and that show the text or description, the top window first. */
    private fun reachableNodes(what: String) = reachable().let { windows ->
        composeViews().filter { it.first.rootView in windows && it.second.named(what) }.sortedBy { windows.indexOf(it.first.rootView) } }

    private fun longpress(what: String) {
        val view = findView(what) { it.isLongClickable }
        if (view != null) {
            val v = generateSequence(view) { it.parent as? View }.firstOrNull { it.isLongClickable } ?: view
            // performLongClick is called straight on the view and no touch event is sent, so
            // unlike a held finger, OnTouchListeners and gesture detectors of the view never see
            // it.
            check(v.performLongClick()) { "nothing happens on a long press: $what" }
            return
        }
        val (host, node) = reachableNodes(what).firstOrNull() ?: checkNotCovered(what).let { error("not on screen: $what") }
        touch(host, node, android.view.ViewConfiguration.getLongPressTimeout() + 200L)
    }

    /** The menu that `menu` opened, for its items that show in no window. */
    private var openMenu: android.view.Menu? = null

    /** Opens the top activity's options menu (its action bar's overflow) and prints the items it offers. */
    private fun menu() {
        val bar = top?.window?.decorView?.let { d -> views(d).firstOrNull { it is androidx.appcompat.widget.Toolbar } } as? androidx.appcompat.widget.Toolbar
            ?: error("no action bar with a menu")
        val menu = bar.menu
        bar.showOverflowMenu()
        openMenu = menu
        // Items shown as action-bar icons are printed too, as every visible item of the menu is
        // taken, while a phone's overflow popup lists only those that the bar doesn't show.
        println("  menu: " + (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.joinToString(" | ") { it.title.toString() })
    }

    /** Scrolls the lists on screen, down and then up, a half page at a time, until the text shows. */
    private fun scroll(what: String) {
        fun shown() = roots().any { r -> views(r).any { it.named(what) && it.getGlobalVisibleRect(android.graphics.Rect()) } } ||
            composeNodes().any { it.named(what) }
        for (dir in listOf(1, -1)) {
            var steps = 0
            while (!shown() && steps++ < 100) {
                val lists = roots().flatMap { r -> views(r).filter { it.canScrollVertically(dir) && (it is androidx.recyclerview.widget.RecyclerView ||
                    it is android.widget.AbsListView || it is android.widget.ScrollView || it is androidx.core.widget.NestedScrollView) }.toList() }
                // A list moves half its height per step, e.g. 300 px on a 600 px list, for at most
                // 100 steps each way, by scrollBy or scrollListBy without touch events, so touch
                // listeners and flings take no part as they would under a finger.
                lists.forEach { l -> if (l is android.widget.AbsListView) l.scrollListBy(dir * l.height / 2) else l.scrollBy(0, dir * l.height / 2) }
                val lazy = composeNodes().filter { n -> n.config.getOrNull(SemanticsActions.ScrollBy) != null && n.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange)
                    ?.let { if (dir > 0) it.value() < it.maxValue() else it.value() > 0f } == true }
                lazy.forEach { n -> n.config[SemanticsActions.ScrollBy].action?.invoke(0f, dir * n.size.height / 2f) }
                if (lists.isEmpty() && lazy.isEmpty()) break
                settle(500)
            }
        }
        check(shown()) { "not in any list: $what" }
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map(AnnotatedString::text) ?: emptyList()) +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() })

    private fun idName(v: View): String? =
        if (v.id == View.NO_ID || v.id < 0x01000000) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    private fun tap(what: String) {
        val view = findView(what) { it.isClickable || it.parent is android.widget.AdapterView<*> }
        if (view != null) {
            var v: View? = view
            while (v != null && !v.isClickable && v.parent !is android.widget.AdapterView<*>) v = v.parent as? View
            val list = v?.parent as? android.widget.AdapterView<*>
            if (!(v ?: view).isEnabled) return println("  disabled: $what")   // a finger's touch on it clicks nothing
            // Views are clicked by performClick or performItemClick, not by touch events: unlike a
            // finger's tap, nothing covering the view in its window blocks the click and
            // OnTouchListeners never run.
            if (list != null && !v.isClickable) {
                val position = list.getPositionForView(v)
                check(list.performItemClick(v, position, list.getItemIdAtPosition(position))) { "nothing happens on tap: $what" }
            } else check((v ?: view).performClick()) { "nothing happens on tap: $what" }
            openMenu = null
            return
        }
        val named = reachableNodes(what)
        val clickable = named.firstNotNullOfOrNull { it.second.clickable() } ?: named.firstOrNull()?.second
        if (clickable?.config?.contains(SemanticsProperties.Disabled) == true) return println("  disabled: $what")
        val click = clickable?.config?.getOrNull(SemanticsActions.OnClick)?.action
        // The node's OnClick action runs directly with no pointer events, so Modifier.pointerInput
        // handlers that a finger would reach don't run; a node without OnClick gets the touch
        // below instead.
        if (click != null) { click.invoke(); return }
        if (named.isNotEmpty()) { touch(named[0].first, named[0].second, 50); return }
        val item = openMenu?.let { m -> (0 until m.size()).map { m.getItem(it) }.firstOrNull { it.isVisible && it.title.toString() == what } }
            ?: checkNotCovered(what).let { error("not on screen: $what") }
        openMenu!!.performIdentifierAction(item.itemId, 0)
        openMenu = null
    }

    /** Drags the list row that shows the text across the list to the right: down, moves, up, as a finger does. */
    private fun swipe(what: String) {
        val view = roots().reversed().firstNotNullOfOrNull { r -> views(r).firstOrNull { it is TextView && it.text.toString() == what } }
            ?: error("not on screen: $what")
        var row: View = view
        while (row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as? View ?: error("not in a list: $what")
        val list = row.parent as View
        val y = row.top + row.height / 2f
        val start = android.os.SystemClock.uptimeMillis()
        fun event(action: Int, x: Float, t: Long) = android.view.MotionEvent.obtain(start, start + t, action, x, y, 0)
            .also { list.dispatchTouchEvent(it); it.recycle() }
        event(android.view.MotionEvent.ACTION_DOWN, 10f, 0)
        // The ten moves cross the list in tenths of its width, 16 ms apart by their timestamps,
        // e.g. 72 px each on a 720 px list, but they are dispatched back to back without the
        // looper or SystemClock moving between them, unlike a finger's moves, which arrive over
        // real frames.
        for (i in 1..10) event(android.view.MotionEvent.ACTION_MOVE, 10f + i * list.width / 10f, i * 16L)
        event(android.view.MotionEvent.ACTION_UP, 10f + list.width, 176)
    }

    private fun type(field: String, text: String) {
        for (r in roots().reversed()) {
            val edit = views(r).filterIsInstance<EditText>()
                .firstOrNull { idName(it) == field || it.hint?.toString() == field || idName(it.parent as View) == field }
            // The whole text goes in by one setText with no keyboard: a phone's keyboard inserts
            // it character by character, while here TextWatchers see one change and key listeners
            // none; the Compose path below likewise replaces the text in one SetText.
            if (edit != null) { edit.requestFocus(); edit.setText(text); return }
        }
        val node = composeNodes().firstOrNull { field in it.texts() || it.config.getOrNull(SemanticsActions.SetText) != null && field in
            (it.parent?.texts() ?: emptyList()) } ?: error("no field: $field")
        node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
    }

    /** Prints the visible texts of every window, top activity first, and the state of disabled controls. */
    fun show(step: String) {
        println("== $step  [${top?.javaClass?.simpleName ?: "no activity"}]")
        texts().forEach { println("  $it") }
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount()
            println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        }
        val notifications = shadowOf(context.getSystemService(android.app.NotificationManager::class.java)).allNotifications.map { n ->
            "  notification [${n.channelId}] ${n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)}: ${n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)}" }
        notifications.filter { it !in shownNotifications }.forEach { println(it) }
        media.printClipboard()
        shownNotifications = notifications
        roots().flatMap { views(it).filterIsInstance<android.webkit.WebView>().toList() }.forEach { w ->
            val html = shadowOf(w).lastLoadDataWithBaseURL?.data ?: shadowOf(w).lastLoadData?.data ?: shadowOf(w).lastLoadedUrl?.let { url ->
                if (url.startsWith("file:///android_asset/")) context.assets.open(url.removePrefix("file:///android_asset/")).bufferedReader().readText()
                else runCatching { java.net.URL(url).readText() }.getOrDefault(url) }
            html?.let { println("  web: " + it.replace(Regex("(?s)<(script|style).*?</\\1>|<[^>]*>"), " ").replace(Regex("\\s+"), " ").trim().take(400)) }
        }
    }

    private var toasts = 0
    private var shownNotifications = emptyList<String>()

    /** The texts on screen, as `show` prints them. */
    fun texts(): List<String> = buildList {
        for (r in roots()) views(r).filterIsInstance<TextView>().forEach { t ->
            val typed = t.text?.toString().orEmpty()
            val shown = if (t.transformationMethod is android.text.method.PasswordTransformationMethod) "•".repeat(typed.length) else typed
            val text = shown.ifEmpty { if (t is EditText) t.hint?.let { "($it)" } ?: "" else "" }
            if (text.isNotBlank()) add(text.replace('\n', ' ') + if (!t.isEnabled) "  [disabled]" else "")
        }
        composeNodes().forEach { n -> n.texts().forEach { add(it.replace('\n', ' ')) } }
    }

    /** The browser: loads the last page that the app opened, submits its sign-in form and follows the redirect back. */
    fun browser(user: String, password: String) {
        val page = browserPages.removeLastOrNull() ?: error("no page open in the browser")
        val html = (java.net.URL(page).openConnection() as java.net.HttpURLConnection).inputStream.bufferedReader().readText()
        // Unlike a browser, this runs no script: the action is the first form's action attribute,
        // and only hidden inputs written as type, name, value in that order are sent back, with
        // username and password added.
        val action = Regex("<form[^>]*action=\"([^\"]*)\"").find(html)?.groupValues?.get(1) ?: error("no sign-in form on $page")
        val fields = Regex("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").findAll(html)
            .map { it.groupValues[1] to it.groupValues[2] }.toList() + listOf("username" to user, "password" to password)
        val post = java.net.URL(java.net.URL(page), action).openConnection() as java.net.HttpURLConnection
        post.instanceFollowRedirects = false
        post.requestMethod = "POST"
        post.doOutput = true
        post.outputStream.use { out -> out.write(fields.joinToString("&") { (k, v) ->
            java.net.URLEncoder.encode(k, "UTF-8") + "=" + java.net.URLEncoder.encode(v, "UTF-8") }.toByteArray()) }
        val location = post.getHeaderField("Location") ?: error("sign-in refused: " + post.inputStream.bufferedReader().readText())
        start(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(location)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun shot(name: String) {
        val root = top?.window?.decorView ?: return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        for (r in roots().filter { it !== root }) {   // dialogs and popups over it, where their windows lie
            val lp = r.layoutParams as? android.view.WindowManager.LayoutParams
            val centred = lp == null || lp.gravity and android.view.Gravity.VERTICAL_GRAVITY_MASK == android.view.Gravity.CENTER_VERTICAL
            val at = IntArray(2).also { r.getLocationOnScreen(it) }
            canvas.save()
            // The phone's dimmed backdrop behind a dialog isn't drawn; a window whose gravity is
            // vertically centred is placed in the middle of the activity's window, others where
            // getLocationOnScreen puts them.
            if (centred) canvas.translate((root.width - r.width) / 2f, (root.height - r.height) / 2f) else canvas.translate(at[0].toFloat(), at[1].toFloat())
            r.draw(canvas)
            canvas.restore()
        }
        val out = File("target/device/$name.png").apply { parentFile.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: $out")
    }
}
