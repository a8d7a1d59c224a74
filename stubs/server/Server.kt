/*
 * Stand-in for the app's backend (stubs/server): HTTPS on loopback, with real state in memory loaded from a small
 * seed file (users with passwords, their persons, the tenant) and answers computed from that state. It serves the
 * form logon (HANA XS formLogin: login, CSRF token, password change), the web session's /welcome page, OAuth with PKCE (authorize page, token and
 * refresh), the messaging `me` call, the user's rooms (each with its latest message and unread count, from the
 * seed's rooms and messages; `postMessage` adds one as another user sends it), a room's messages, a new message, the
 * messages seen, the contacts of the user's rooms, the private room with a person (made when missing), a room's
 * members set by its admin, a room left (the app's room delete), a message's read confirmation and reaction (PUT) and its viewers (state), pictures, the calendar list (a
 * calendar per person and per team, with the seed's events; `postEvent` adds one) and the event-list actions (a
 * create action per team that the user administers), the tenant's consent (the rooms answer 402 until the user
 * confirms it; `replaceConsent` publishes a new one), the push subscriptions with their queued messages (Push.kt), the attachments' files (Media.kt) and the persons' details (Persons.kt).
 * The cloud hosts that the app names (`*.platform.example`) reach
 * it through a small CONNECT proxy that the device stand-in sets as the JVM's https proxy (a setting, no code
 * change). Its certificate is made with the JDK's keytool on first start; the device trusts it.
 *
 *   val server = Server(File("stubs/server/seed.json")).start()   // server.url = https://localhost:<port>
 */
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds all state in memory: the seed's JSON objects, changed in place, and maps of sessions,
 * codes and tokens. A new Server therefore starts from the seed again. handle serves logon, OAuth,
 * the welcome page and byte URLs without a caller; every other request needs caller() and goes to
 * api, which records it in requests and routes it by path. The methods on rooms, events and
 * consent are synchronized on this Server, since the executor runs requests on many threads. start
 * must come before url, proxyPort or installOnDevice.
 */
class Server(seedFile: File) {
    private val seed = JSONObject(seedFile.readText())
    /** Users by lower-case name; each is its seed object (password, person fields), changed in place. */
    val users = ConcurrentHashMap<String, JSONObject>()
    val tenant: JSONObject = seed.getJSONObject("tenant")
    /** The backend's version and features (the `version` call); null: a server without the call (404). */
    var version: JSONObject? = seed.optJSONObject("version")
    /** The tenant's current consent (messageId, title, textContent, validFrom, required); users confirm it by id. */
    var consent: JSONObject? = seed.optJSONObject("consent")
    /** Rooms by id; each is its seed object (members, admins, messages oldest first), changed in place. */
    val rooms = LinkedHashMap<String, JSONObject>()
    /** The API calls served, method and URI (path and query), oldest first. */
    val requests = java.util.concurrent.CopyOnWriteArrayList<String>()
    /** Teams by id (members and admins by person id); each has a calendar of its own. */
    val teams = LinkedHashMap<String, JSONObject>()
    /** Calendar events (seed objects; `calendar` is a person id or a team id, `day` counts from today). */
    val calendarEvents = ArrayList<JSONObject>()
    /** The notification service: types, allowed types and each user's notifications (Notifications.kt). */
    val notifications = Notifications(seed)
    /** Uploaded performance data by user and training ("anna.berg/E7"): the bodies posted, oldest first. */
    val performanceData = ConcurrentHashMap<String, MutableList<JSONObject>>()
    /** The push subscriptions and the messages queued for them (Push.kt). */
    val push = Push()

    /** The files of the messages' attachments (Media.kt). */
    val media = Media()

    /** The persons' details (Persons.kt). */
    val persons = Persons(seed)
    /**
     * Runs in declaration order, after media exists; the seed's media messages stay out of their
     * room until postMedia.
     */
    init { media.seed(seed) }
    /** The questionnaires' answers and the senders' reminders (Questionnaires.kt). */
    val questionnaires = Questionnaires()
    private val sessions = ConcurrentHashMap<String, String>()      // cookie value -> user
    private val csrfTokens = ConcurrentHashMap<String, String>()    // cookie value -> token
    private val codes = ConcurrentHashMap<String, Array<String>>()  // code -> user, challenge, redirect uri
    private val refreshTokens = ConcurrentHashMap<String, String>() // refresh token -> user
    private val idTokens = ConcurrentHashMap<String, String>()      // id token -> user
    private val random = SecureRandom()
    private lateinit var https: HttpsServer
    private lateinit var proxy: ServerSocket
    /**
     * Only sets exp and expires_in: caller never checks exp, so an id token works until
     * expireSessions clears idTokens.
     */
    var tokenLifetimeSeconds = seed.optLong("tokenLifetimeSeconds", 3600)
    val url: String get() = "https://localhost:" + https.address.port
    val proxyPort: Int get() = proxy.localPort

    init {
        val list = seed.getJSONArray("users")
        for (i in 0 until list.length()) list.getJSONObject(i).let { users[it.getString("username").lowercase()] = it }
        val seeded = seed.optJSONArray("rooms") ?: JSONArray()
        for (i in 0 until seeded.length()) seeded.getJSONObject(i).let { rooms[it.getString("roomId")] = it }
        seed.optJSONArray("teams")?.let { t -> for (i in 0 until t.length()) t.getJSONObject(i).let { teams[it.getString("teamId")] = it } }
        seed.optJSONArray("events")?.let { e -> for (i in 0 until e.length()) calendarEvents += e.getJSONObject(i) }
    }

    fun start(): Server {
        https = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        https.httpsConfigurator = HttpsConfigurator(sslContext())
        https.createContext("/") { ex -> runCatching { handle(ex) }.onFailure { it.printStackTrace(); respond(ex, 500, "") } }
        https.executor = java.util.concurrent.Executors.newCachedThreadPool()
        https.start()
        proxy = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // Each accepted connection gets its own thread; the daemon accept loop ends once stop
        // closes the socket.
        Thread({ while (!proxy.isClosed) runCatching { proxy.accept().also { s -> Thread { tunnel(s) }.start() } } }, "proxy").apply { isDaemon = true }.start()
        return this
    }

    fun stop() { https.stop(0); proxy.close() }

    /** Ends every session as a server restart does; the app logs on again by itself. */
    fun expireSessions() { sessions.clear(); csrfTokens.clear(); idTokens.clear() }

    /**
     * The device trusts this server's certificate, and https to `*.platform.example` goes through its proxy. URLs
     * open with Android's own HTTP stack (its OkHttp, in android-all), as on a phone, rather than the JVM's.
     */
    fun installOnDevice() {
        onDevice = this
        // The JVM allows one such factory per run: a second call throws an Error, which
        // runCatching swallows, so the first factory stays.
        runCatching { java.net.URL.setURLStreamHandlerFactory { if (it == "https") com.android.okhttp.HttpsHandler() else null } }
        HttpsURLConnection.setDefaultHostnameVerifier(com.android.okhttp.internal.tls.OkHostnameVerifier.INSTANCE)
        val context = sslContext(trustOnly = true)
        SSLContext.setDefault(context)
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
        System.setProperty("https.proxyHost", "localhost")
        System.setProperty("https.proxyPort", proxyPort.toString())
        System.setProperty("http.nonProxyHosts", "localhost|127.*")
    }

    /** A new message in the room from another user, as that user's phone would post it; returns its id. */
    @Synchronized
    fun postMessage(roomId: String, fromUser: String, text: String): String {
        val room = rooms[roomId] ?: error("no room $roomId")
        val person = users[fromUser.lowercase()]?.getJSONObject("person") ?: error("no user $fromUser")
        return addMessage(room, person.getString("personId"), JSONObject().put("text", text)).getString("messageId")
    }

    /** The seed's media messages in First Team, as Jonas's phone posted them with their files (Media.kt). */
    @Synchronized
    fun postMedia() = media.post(rooms)

    /**
     * Stores a message that the person posts in the room (body: text, clientMessageId, parentMessageId, rootMessageId,
     * attachments), stamped with the device's clock; ids have no "-" (the app splits its storage keys on it). The room's
     * other members are told by push: their room list (type 1) and the room's feed (type 3).
     */
    @Synchronized
    private fun addMessage(room: JSONObject, personId: String, body: JSONObject): JSONObject {
        val messages = room.getJSONArray("messages")
        // For a room R1 that holds two messages, this gives MR13x followed by six hex digits.
        val id = "M" + room.getString("roomId") + (messages.length() + 1) + "x" + java.util.UUID.randomUUID().toString().replace("-", "").take(6)
        val at = now()
        val message = JSONObject().put("messageId", id).put("clientMessageId", body.optString("clientMessageId", id)).put("from", personId)
            .put("text", body.optString("text")).put("postedAt", at).put("assets", body.optJSONArray("attachments") ?: JSONArray())
        for (key in listOf("parentMessageId", "rootMessageId")) body.optString(key).takeIf { it.isNotEmpty() }?.let { message.put(key, it) }
        messages.put(message)
        // Each other member gets two pushes, types 1 and 3, on every subscription they have; the
        // sender gets none.
        users.values.filter { it.getJSONObject("person").getString("personId").let { p -> p != personId && p in room.getJSONArray("members").strings() } }
            .forEach { u -> listOf("1", "3").forEach { push.send(u.getString("username"), mapOf("messageType" to it, "roomId" to room.getString("roomId"), "messageId" to id)) } }
        return message
    }

    /** A new consent in place of the current one, as the club's admin publishes it: no user has confirmed it. */
    @Synchronized
    fun replaceConsent(messageId: String, text: String) {
        // Keeps the current consent's other fields; the new messageId reopens consent for every
        // user who confirmed the old one, because consentOpen compares ids.
        consent = JSONObject(consent?.toString() ?: "{\"title\":\"Consent\",\"required\":true}").put("messageId", messageId).put("textContent", text)
    }

    /** True while the tenant requires a consent that the user has not confirmed. */
    private fun consentOpen(user: JSONObject) = consent?.let { it.optBoolean("required") && user.optString("consentConfirmed") != it.getString("messageId") } ?: false

    /** The consent calls: GET the current message (`consentRequired` for the caller), PUT `{messageId}/confirm` (409 unless current). */
    @Synchronized
    private fun consentCall(ex: HttpExchange, call: String, user: JSONObject) {
        val current = consent ?: return respond(ex, 404, "")
        if (call == "clubapp/message") return respond(ex, 200, JSONObject().put("messageId", current.getString("messageId")).put("appkey", "clubapp")
            .put("title", current.optString("title")).put("textContent", current.optString("textContent")).put("validFrom", current.opt("validFrom"))
            .put("consentRequired", consentOpen(user)).toString())
        if (ex.requestMethod != "PUT" || !call.endsWith("/confirm")) return respond(ex, 404, "")
        if (call.removeSuffix("/confirm") != current.getString("messageId")) return respond(ex, 409, "")
        user.put("consentConfirmed", current.getString("messageId"))
        respond(ex, 200, "")
    }

    private fun now() = org.joda.time.DateTime(System.currentTimeMillis(), org.joda.time.DateTimeZone.UTC).toString()

    /**
     * The calls on one message of the caller's rooms (`message/{id}`): PUT applies the caller's readConfirmedAt and
     * reaction (null removes it) and moves updatedAt; `message/{id}/state` lists the viewers of an own message; a
     * questionnaire's answer (POST `feedback`) and the sender's reminder (POST `feedbackReminder`) go to Questionnaires.kt.
     */
    @Synchronized
    private fun messageCall(ex: HttpExchange, parts: List<String>, personId: String, body: String) {
        val room = rooms.values.firstOrNull { r -> personId in r.getJSONArray("members").strings() &&
            r.getJSONArray("messages").let { m -> (0 until m.length()).any { m.getJSONObject(it).getString("messageId") == parts[0] } } }
            ?: return respond(ex, 404, "")
        val m = room.getJSONArray("messages").let { all -> (0 until all.length()).map { all.getJSONObject(it) } }.first { it.getString("messageId") == parts[0] }
        when {
            ex.requestMethod == "PUT" && parts.size == 1 -> {
                val json = JSONObject(body)
                // Stored only when the message asks for confirmation and the caller is not its
                // sender; otherwise it is ignored, yet updatedAt still moves.
                if (!json.isNull("readConfirmedAt") && m.optBoolean("confirm") && m.getString("from") != personId)
                    m.put("readConfirmedAt", (m.optJSONObject("readConfirmedAt") ?: JSONObject()).put(personId, json.getString("readConfirmedAt")))
                if (json.has("reaction")) m.put("reactions", (m.optJSONObject("reactions") ?: JSONObject()).apply {
                    if (json.isNull("reaction") || json.getString("reaction").isEmpty()) remove(personId) else put(personId, json.getString("reaction")) })
                m.put("updatedAt", now())
                respond(ex, 200, messageJson(room, m, personId).toString())
            }
            // Only the sender gets the viewers; for anyone else a state call ends in 404.
            parts.getOrNull(1) == "state" && m.getString("from") == personId -> {
                val seen = m.optJSONArray("seenBy").strings()
                val confirmed = m.optJSONObject("readConfirmedAt") ?: JSONObject()
                val viewers = room.getJSONArray("members").strings().filter { it != personId && (it in seen || confirmed.has(it)) }
                respond(ex, 200, JSONObject().put("viewers", JSONArray(viewers.map { JSONObject().put("personId", it)
                    .put("viewedAt", m.optJSONObject("viewedAt")?.opt(it)).put("readConfirmedAt", confirmed.opt(it)) })).toString())
            }
            ex.requestMethod == "POST" && parts.getOrNull(1) == "feedback" -> questionnaires.answer(m, personId, body, now()).let { code ->
                if (code == 200) m.put("updatedAt", now())
                respond(ex, code, if (code == 200) messageJson(room, m, personId).toString() else "") }
            ex.requestMethod == "POST" && parts.getOrNull(1) == "feedbackReminder" -> respond(ex, questionnaires.remind(m, personId), "")
            else -> respond(ex, 404, "")
        }
    }

    /** A stored message as the messaging service returns it to the person. */
    private fun messageJson(room: JSONObject, m: JSONObject, personId: String): JSONObject {
        val assets = m.optJSONArray("assets") ?: JSONArray()
        val json = JSONObject().put("messageId", m.getString("messageId")).put("clientMessageId", m.optString("clientMessageId", m.getString("messageId")))
            .put("messageContent", JSONObject().put("roomId", room.getString("roomId")).put("senderPersonId", m.getString("from"))
                .put("isOwnMessage", m.getString("from") == personId).put("readConfirmationRequested", m.optBoolean("confirm"))
                .put("postedAt", m.getString("postedAt")).put("text", m.getString("text"))
                .put("assets", JSONArray((0 until assets.length()).map { assets.getJSONObject(it).let { a ->
                    JSONObject().put("fileId", a.opt("fileId")).put("mimeType", a.opt("mimeType")).put("description", a.opt("text")) } })))
            .put("messageStatus", messageStatus(m, personId))
        questionnaires.assets(m, personId, json.getJSONObject("messageContent").getJSONArray("assets"))
        if (m.has("rootMessageId")) json.put("messageRepliedTo", JSONObject().put("rootMessageId", m.getString("rootMessageId"))
            .put("parentMessageId", m.optString("parentMessageId", m.getString("rootMessageId"))))
        return json
    }

    /** A message's status for the person: reactions, and the views and read confirmations (own) or the person's. */
    private fun messageStatus(m: JSONObject, personId: String): JSONObject {
        val reactions = m.optJSONObject("reactions") ?: JSONObject()
        val confirmed = m.optJSONObject("readConfirmedAt") ?: JSONObject()
        val status = JSONObject().put("isDeleted", false).put("updatedAt", m.optString("updatedAt", m.getString("postedAt")))
            .put("reactionsStatus", JSONArray(reactions.keys().asSequence().map { JSONObject().put("personId", it).put("reaction", reactions.get(it)) }.toList()))
        if (m.getString("from") == personId) status.put("postedMessageStatus", JSONObject()
            .put("viewedCount", m.optJSONArray("seenBy")?.length() ?: 0).put("readConfirmedCount", confirmed.length()))
        else status.put("receivedMessageStatus", JSONObject().put("viewedAt", m.optJSONObject("viewedAt")?.opt(personId))
            .put("readConfirmedAt", confirmed.opt(personId)))
        return status
    }

    /**
     * The room's messages for a member: `messagesUntil` the newest `count` posted at or before `until`, `messagesSince`
     * those changed after `since` and posted at or after `notBefore` (times in milliseconds).
     */
    @Synchronized
    private fun roomMessages(room: JSONObject, personId: String, kind: String, query: Map<String, String>): JSONObject {
        val all = room.getJSONArray("messages").let { m -> (0 until m.length()).map { m.getJSONObject(it) } }
        fun millis(m: JSONObject) = org.joda.time.DateTime.parse(m.getString("postedAt")).millis
        val chosen = if (kind == "messagesUntil") {
            val until = query["until"]?.toLong() ?: Long.MAX_VALUE
            // Sorted oldest first, then the newest count are kept: with 150 matching messages and
            // no count, the last 100.
            all.filter { millis(it) <= until }.sortedBy(::millis).takeLast(query["count"]?.toInt() ?: 100)
        } else {
            val since = query["since"]?.toLong() ?: Long.MIN_VALUE
            val notBefore = query["notBefore"]?.toLong() ?: Long.MIN_VALUE
            // since is exclusive and compares updatedAt (postedAt when unset), while notBefore is
            // inclusive on postedAt; the result keeps the stored order.
            all.filter { org.joda.time.DateTime.parse(it.optString("updatedAt", it.getString("postedAt"))).millis > since && millis(it) >= notBefore }
        }
        return JSONObject().put("messages", JSONArray(chosen.map { messageJson(room, it, personId) }))
    }

    /** The persons of the person's rooms, the person too, each with the id of the private room that the two share. */
    @Synchronized
    private fun contactsOf(personId: String): JSONObject {
        val mine = rooms.values.filter { personId in it.getJSONArray("members").strings() }
        val ids = mine.flatMap { it.getJSONArray("members").strings() }.toSet()
        val persons = users.values.map { it.getJSONObject("person") }.filter { it.getString("personId") in ids }.map { p ->
            val private = mine.firstOrNull { it.optString("roomType") == "private" && p.getString("personId") in it.getJSONArray("members").strings() }
            JSONObject(p.toString()).apply { private?.let { put("privateRoomId", it.getString("roomId")) } }
        }
        return JSONObject().put("contacts", JSONArray(persons))
    }

    /** The person has seen the room's messages (the app's `messagesViewed` call): they no longer count as unread. */
    @Synchronized
    private fun markViewed(room: JSONObject, personId: String) {
        val messages = room.getJSONArray("messages")
        for (i in 0 until messages.length()) messages.getJSONObject(i).let { m ->
            if (personId !in m.optJSONArray("seenBy").strings() && m.getString("from") != personId) {
                m.put("seenBy", (m.optJSONArray("seenBy") ?: JSONArray()).put(personId))
                m.put("viewedAt", (m.optJSONObject("viewedAt") ?: JSONObject()).put(personId, now()))
            }
        }
    }

    /** A new notification for the user about the reference ("event:E1"), with its web page, as the club's backend raises it; returns its id. */
    fun raiseNotification(user: String, type: String, reference: String, message: String, webshell: String? = null): String =
        notifications.raise(users[user.lowercase()] ?: error("no user $user"), type, reference, message, webshell)
            .also { push.send(user, mapOf("messageType" to "4", "notificationId" to it)) }

    /** The club's backend changes the allowed notification types; each user's devices are told by push (type 5). */
    fun allowNotificationTypes(types: List<String>) {
        seed.put("allowedNotificationTypes", org.json.JSONArray(types))
        users.values.forEach { push.send(it.getString("username"), mapOf("messageType" to "5")) }
    }

    /** The rooms that the person is member of, as the messaging `rooms` call returns them. */
    @Synchronized
    private fun roomsOf(personId: String): JSONObject {
        val list = JSONArray()
        for (room in rooms.values) {
            if (personId !in room.getJSONArray("members").strings()) continue
            val messages = room.getJSONArray("messages").let { m -> (0 until m.length()).map { m.getJSONObject(it) } }
            val unread = messages.count { it.getString("from") != personId && personId !in it.optJSONArray("seenBy").strings() }
            val content = JSONObject().put("badgeCount", unread)
            messages.lastOrNull()?.let { m -> content.put("latestMessage", JSONObject().put("messageId", m.getString("messageId"))
                .put("messageContent", JSONObject().put("roomId", room.getString("roomId")).put("senderPersonId", m.getString("from"))
                    .put("isOwnMessage", m.getString("from") == personId).put("postedAt", m.getString("postedAt")).put("text", m.getString("text")))
                .put("messageStatus", JSONObject().put("isDeleted", false).put("updatedAt", m.getString("postedAt")))) }
            list.put(JSONObject().put("roomId", room.getString("roomId"))
                .put("roomStatus", JSONObject().put("dataChangedAt", messages.lastOrNull()?.getString("postedAt") ?: "2026-01-01T00:00:00.000Z"))
                .put("roomData", JSONObject().put("name", room.getString("name")).put("shortName", room.optString("shortName"))
                    .put("pictureId", room.opt("pictureId")).put("roomType", room.optString("roomType", "group"))
                    .put("currentMemberIds", room.getJSONArray("members")).put("currentAdminMemberIds", room.optJSONArray("admins") ?: JSONArray()))
                .put("roomContent", content))
        }
        return JSONObject().put("rooms", list)
    }

    /** The `version` answer from the seed's block: API level, server release, client versions by SDK, features. */
    private fun versionInfo(v: JSONObject): JSONObject {
        val release = v.getString("server").split('.').map { it.toInt() }
        val client = JSONObject().put("required", v.getInt("required")).put("recommended", v.getInt("recommended"))
            .put("sdk", v.optJSONArray("sdk") ?: JSONArray())
        return JSONObject().put("current", v.getString("api")).put("androidPushProvider", v.opt("pushProvider"))
            .put("server", JSONObject().put("major", release[0]).put("minor", release[1]).put("patch", release[2]))
            .put("clients", JSONObject().put("teamOneAndroid", client))
            .put("features", JSONObject().put("personalDataMaintenance", v.opt("personalDataPage")).put("messageReactions", v.opt("reactions"))
                .put("messageReplies", v.optBoolean("replies")).put("videoCollaboration", v.optBoolean("videoCollaboration")))
    }

    /**
     * The calendar list of the `calendarList` call: the person's own calendar and one per team that the person is
     * member of, each with its events that overlap the window [timeMin, timeMax). Seed events count their `day` from
     * today (the server's), so that the list always has events around the present; calendars without events are left
     * out, as the backend does.
     */
    @Synchronized
    private fun calendarList(person: JSONObject, timeMin: String?, timeMax: String?): JSONArray {
        val personId = person.getString("personId")
        val min = timeMin?.let { java.time.OffsetDateTime.parse(it).toInstant() } ?: java.time.Instant.MIN
        val max = timeMax?.let { java.time.OffsetDateTime.parse(it).toInstant() } ?: java.time.Instant.MAX
        val calendars = listOf(Triple(personId, "PERSON", person.getString("firstName") + " " + person.getString("lastName"))) +
            teams.values.filter { personId in it.getJSONArray("members").strings() }.map { Triple(it.getString("teamId"), "TEAM", it.getString("name")) }
        val list = JSONArray()
        for ((id, type, name) in calendars) {
            val events = JSONArray()
            for (e in calendarEvents.filter { it.getString("calendar") == id }) {
                val (from, to) = eventTimes(e)
                // An event from 10:00 to 11:00 is kept for the window [10:30, 12:00) but not for
                // [11:00, 12:00).
                if (!from.isBefore(max) || !to.isAfter(min)) continue
                events.put(eventJson(e))
            }
            if (events.length() > 0) list.put(JSONObject().put("calendarId", id).put("calendarType", type).put("calendarName", name).put("events", events))
        }
        return list
    }

    /**
     * Start and end of a seed event: `day` (from today) with `start`/`end` times (the end on `endDay` for one over
     * several days), or `days` whole days from `day`.
     */
    private fun eventTimes(e: JSONObject): Pair<java.time.Instant, java.time.Instant> {
        val zone = java.time.ZoneId.systemDefault()
        val day = java.time.LocalDate.now(zone).plusDays(e.getLong("day"))
        return if (e.has("days")) day.atStartOfDay(java.time.ZoneOffset.UTC).toInstant() to
            day.plusDays(e.getLong("days")).atStartOfDay(java.time.ZoneOffset.UTC).toInstant()
        else day.atTime(java.time.LocalTime.parse(e.getString("start"))).atZone(zone).toInstant() to
            day.plusDays(e.optLong("endDay", e.getLong("day")) - e.getLong("day")).atTime(java.time.LocalTime.parse(e.getString("end"))).atZone(zone).toInstant()
    }

    /** An event as the calendar API returns it: whole days as dates (the end date inclusive), else date-times. */
    private fun eventJson(e: JSONObject): JSONObject {
        val json = JSONObject().put("eventId", e.getString("eventId")).put("categoryId", e.getString("categoryId"))
            .put("appointmentType", e.optString("appointmentType", e.getString("categoryId"))).put("subject", e.getString("subject"))
            .put("location", e.opt("location")).put("isAllDay", e.has("days")).put("timeUndetermined", e.optBoolean("timeUndetermined"))
            .put("url", "$url/sap/sports/webdav/calendar/events/" + e.getString("eventId"))
        val (from, to) = eventTimes(e)
        if (e.has("days")) {
            // The end instant is the midnight after the last day, so the inclusive end date is one
            // day less: day 0 with days 2 ends tomorrow.
            json.put("startDate", from.atZone(java.time.ZoneOffset.UTC).toLocalDate().toString())
                .put("endDate", to.atZone(java.time.ZoneOffset.UTC).toLocalDate().minusDays(1).toString())
        } else {
            json.put("startDateTime", from.atZone(java.time.ZoneId.systemDefault()).toOffsetDateTime().toString())
                .put("endDateTime", to.atZone(java.time.ZoneId.systemDefault()).toOffsetDateTime().toString())
        }
        return json
    }

    /**
     * A new event in a calendar (a person id or a team id), as another user or the web app adds it; `day` counts
     * from today, with `start`/`end` ("18:00") or `days` for whole days. Returns its id.
     */
    @Synchronized
    fun postEvent(calendarId: String, categoryId: String, subject: String, day: Long, start: String, end: String, location: String? = null): String {
        // Base64url may give - or _, which the filter drops, so the suffix has up to four
        // characters.
        val id = "E" + (calendarEvents.size + 1) + token().take(4).filter(Char::isLetterOrDigit)
        calendarEvents += JSONObject().put("eventId", id).put("calendar", calendarId).put("categoryId", categoryId).put("subject", subject)
            .put("day", day).put("start", start).put("end", end).put("location", location)
        return id
    }

    /** The event-list actions of the user: a create action for each team that the person administers. */
    @Synchronized
    private fun eventListActions(personId: String): JSONArray = JSONArray(teams.values.filter { personId in it.optJSONArray("admins").strings() }.map {
        JSONObject().put("text", "New event for " + it.getString("name")).put("path", "/sap/sports/webdav/calendar/teams/" + it.getString("teamId") + "/events/new")
            .put("iconUrl", "").put("type", "simple")
    })
    /** The caller's private room with the person (both members), made when there is none; null for an unknown person. */
    @Synchronized
    private fun privateRoom(personId: String, otherId: String): JSONObject? {
        users.values.firstOrNull { it.getJSONObject("person").getString("personId") == otherId } ?: return null
        // A new id counts all rooms: with 5 rooms it is RP6.
        val room = rooms.values.firstOrNull { it.optString("roomType") == "private" && it.getJSONArray("members").strings().toSet() == setOf(personId, otherId) }
            ?: JSONObject().put("roomId", "RP" + (rooms.size + 1)).put("name", "").put("roomType", "private")
                .put("members", JSONArray(listOf(personId, otherId))).put("admins", JSONArray()).put("messages", JSONArray())
                .also { rooms[it.getString("roomId")] = it }
        return JSONObject().put("privateRoomId", room.getString("roomId"))
    }

    /** The members of the room set by one of its admins (`PUT room/{id}/members`): 403 for others, 400 for unknown ids. */
    @Synchronized
    private fun setMembers(room: JSONObject, personId: String, body: String): Int {
        // Admins are left as they are; duplicates in the new list are dropped.
        if (personId !in room.optJSONArray("admins").strings()) return 403
        val members = JSONObject(body).getJSONArray("members").strings()
        val known = users.values.map { it.getJSONObject("person").getString("personId") }
        if (!known.containsAll(members)) return 400
        room.put("members", JSONArray(members.distinct()))
        return 200
    }

    /** The person leaves the room (the app's room delete): it drops out of the person's rooms. */
    @Synchronized
    private fun leave(room: JSONObject, personId: String) {
        // The room itself stays, even with no members left.
        for (key in listOf("members", "admins")) room.put(key, JSONArray(room.optJSONArray(key).strings() - personId))
    }

    private fun JSONArray?.strings(): List<String> = if (this == null) emptyList() else (0 until length()).map { getString(it) }

    /** Read once, so that the server's keys and the device's trust stay one pair while forks of the build make the file. */
    private val keyStore: KeyStore by lazy {
        // Made under a name with the process id and moved into place in one step, so another build
        // fork never loads a half-written file; the file outlives the run.
        val file = File("target/server/keystore.p12")
        if (!file.exists()) {
            val made = File(file.path + "." + ProcessHandle.current().pid())
            file.parentFile.mkdirs()
            val regions = (seed.optJSONArray("regions") ?: JSONArray().put("eu10")).let { r -> (0 until r.length()).map { r.getString(it) } }
            // A wildcard covers one DNS label only, hence one name per region besides
            // *.platform.example.
            val san = (listOf("dns:localhost", "dns:*.platform.example") + regions.map { "dns:*.$it.platform.example" }).joinToString(",")
            val p = ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=$san",
                "-storetype", "PKCS12", "-keystore", made.path, "-storepass", "stand-in", "-keypass", "stand-in")
                .redirectErrorStream(true).start()
            check(p.waitFor() == 0) { "keytool failed: " + p.inputStream.bufferedReader().readText() }
            java.nio.file.Files.move(made.toPath(), file.toPath(), java.nio.file.StandardCopyOption.ATOMIC_MOVE)
        }
        KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, "stand-in".toCharArray()) } }
    }

    private fun sslContext(trustOnly: Boolean = false): SSLContext {
        val store = keyStore
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, "stand-in".toCharArray()) }
        // trustOnly leaves out the key managers: the device side only needs to trust the
        // certificate.
        return SSLContext.getInstance("TLS").apply { init(if (trustOnly) null else keys.keyManagers, trust.trustManagers, null) }
    }

    /** CONNECT proxy: tunnels `*.platform.example:443` to the HTTPS port, refuses any other host. */
    private fun tunnel(client: Socket) = client.use {
        val input = client.getInputStream()
        val head = StringBuilder()
        // Reads the head a byte at a time, so no TLS bytes after it are taken from the stream
        // before tunnelling.
        while (!head.endsWith("\r\n\r\n")) { val b = input.read(); if (b < 0) return; head.append(b.toChar()) }
        val target = head.lineSequence().first().split(" ").getOrElse(1) { "" }
        if (!head.startsWith("CONNECT ") || !target.substringBefore(':').endsWith(".platform.example")) {
            client.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".toByteArray()); return
        }
        Socket(InetAddress.getLoopbackAddress(), https.address.port).use { upstream ->
            client.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".toByteArray())
            // One copy per direction; each half-closes its target when its source ends, and join
            // waits for the back copy before both sockets close.
            val back = Thread { runCatching { upstream.getInputStream().copyTo(client.getOutputStream()) }; runCatching { client.shutdownOutput() } }
            back.start()
            runCatching { input.copyTo(upstream.getOutputStream()); upstream.shutdownOutput() }
            back.join()
        }
    }

    private fun token() = ByteArray(24).also(random::nextBytes).let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

    private fun form(text: String): Map<String, String> = text.split('&').filter { it.contains('=') }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun respond(ex: HttpExchange, code: Int, body: String, type: String = "application/json") =
        respond(ex, code, body.toByteArray(), type)

    private fun respond(ex: HttpExchange, code: Int, body: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        // HttpExchange takes -1 as no body; 0 would mean a chunked body of unknown length.
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) } else ex.close()
    }

    private fun cookieSession(ex: HttpExchange): String? = ex.requestHeaders["Cookie"].orEmpty()
        .flatMap { it.split(';') }.map { it.trim() }.firstOrNull { it.startsWith("xsId=") }?.substringAfter('=')

    /** The user that a request is made for: form-logon cookie, OAuth id token, or basic credentials. */
    private fun caller(ex: HttpExchange): String? {
        // A cookie without a live session falls through to the Authorization header.
        cookieSession(ex)?.let { sessions[it] }?.let { return it }
        val auth = ex.requestHeaders.getFirst("Authorization") ?: return null
        // Bearer takes the id token from tokenGrant; the access_token it hands out is never stored
        // or accepted.
        if (auth.startsWith("Bearer ")) return idTokens[auth.substring(7)]
        if (auth.startsWith("Basic ")) {
            val pair = String(Base64.getDecoder().decode(auth.substring(6))).split(':', limit = 2)
            return users[pair[0].lowercase()]?.takeIf { it.getString("password") == pair.getOrNull(1) }?.getString("username")
        }
        return null
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        // The body is also kept as bytes because Multipart needs the raw body; decoding files as
        // UTF-8 would change their bytes.
        val body = ex.requestBody.readBytes().also { ex.setAttribute("body", it) }.toString(Charsets.UTF_8)
        when {
            path == "/sap/hana/xs/formLogin/login.xscfunc" -> {
                val f = form(body)
                val user = users[f["xs-username"].orEmpty().lowercase()]
                if (user == null || user.getString("password") != f["xs-password"]) return respond(ex, 401, "")
                val session = token()
                sessions[session] = user.getString("username")
                ex.responseHeaders.add("Set-Cookie", "xsId=$session; path=/; secure; HttpOnly")
                respond(ex, 200, if (user.optBoolean("mustChangePassword")) "{\"pwdChange\":true}" else "{}")
            }
            path == "/sap/hana/xs/formLogin/token.xsjs" -> {
                val session = cookieSession(ex)?.takeIf { sessions.containsKey(it) }
                // Without a live session the token is a fixed word, and no call reads X-CSRF-Token
                // back.
                ex.responseHeaders.add("X-CSRF-Token", session?.let { csrfTokens.getOrPut(it) { token() } } ?: "unsafe")
                respond(ex, 200, "")
            }
            path == "/sap/hana/xs/formLogin/pwchange.xscfunc" -> {
                val f = form(body)
                val user = users[f["xs-username"].orEmpty().lowercase()]
                if (user == null || user.getString("password") != f["xs-password-old"]) return respond(ex, 401, "")
                user.put("password", f["xs-password-new"]).put("mustChangePassword", false)
                val session = token()
                sessions[session] = user.getString("username")
                ex.responseHeaders.add("Set-Cookie", "xsId=$session; path=/; secure; HttpOnly")
                respond(ex, 200, "{}")
            }
            path == "/oauth/authorize" -> authorize(ex, body)
            path == "/oauth/token" -> tokenGrant(ex, form(body))
            path == "/welcome" -> welcome(ex, body)
            path.startsWith(Media.BYTES) -> media.bytes(path).let { respond(ex, it.first, it.second, it.third) }
            else -> {
                val user = caller(ex)?.let { users[it.lowercase()] } ?: return respond(ex, 401, "")
                api(ex, path, user, body)
            }
        }
    }

    /** The sign-in page of the OAuth server: GET shows the form, POST checks it and redirects with a code. */
    private fun authorize(ex: HttpExchange, body: String) {
        val query = form(ex.requestURI.rawQuery.orEmpty())
        if (ex.requestMethod == "GET") {
            val hidden = query.entries.joinToString("") { "<input type=\"hidden\" name=\"${it.key}\" value=\"${it.value}\">" }
            return respond(ex, 200, "<html><body><h1>${tenant.getString("name")}</h1><form method=\"post\" action=\"/oauth/authorize\">" +
                "$hidden<input name=\"username\"><input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>", "text/html")
        }
        val f = form(body)
        val user = users[f["username"].orEmpty().lowercase()]
        if (user == null || user.getString("password") != f["password"]) {
            return respond(ex, 200, "<html><body><p>Sign-in failed</p></body></html>", "text/html")
        }
        val code = token()
        codes[code] = arrayOf(user.getString("username"), f["code_challenge"].orEmpty(), f["redirect_uri"].orEmpty())
        ex.responseHeaders.add("Location", f["redirect_uri"] + "?code=" + code + "&state=" + java.net.URLEncoder.encode(f["state"].orEmpty(), "UTF-8"))
        respond(ex, 302, "")
    }

    /**
     * The web session's welcome page, naming the tenant and the signed-in person. Without a session it shows its
     * sign-in form; signing in there sets the session cookie and leads back to the page.
     */
    private fun welcome(ex: HttpExchange, body: String) {
        if (ex.requestMethod == "POST") {
            val f = form(body)
            val user = users[f["username"].orEmpty().lowercase()]?.takeIf { it.getString("password") == f["password"] }
                ?: return respond(ex, 200, "<html><body><p>Sign-in failed</p></body></html>", "text/html")
            val session = token()
            sessions[session] = user.getString("username")
            ex.responseHeaders.add("Set-Cookie", "xsId=$session; path=/; secure; HttpOnly")
            ex.responseHeaders.add("Location", "$url/welcome")
            return respond(ex, 302, "")
        }
        val person = caller(ex)?.let { users[it.lowercase()] }?.getJSONObject("person")
        respond(ex, 200, "<html><body><h1>${tenant.getString("name")}</h1>" + (if (person == null)
            "<form method=\"post\" action=\"/welcome\"><input name=\"username\"><input name=\"password\" type=\"password\"><button>Sign in</button></form>"
            else "<p>Welcome, ${person.getString("firstName")} ${person.getString("lastName")}</p>") + "</body></html>", "text/html")
    }

    private fun tokenGrant(ex: HttpExchange, f: Map<String, String>) {
        val user: String = when (f["grant_type"]) {
            "authorization_code" -> {
                // The code is removed before the checks, so it works once even when the verifier
                // is wrong.
                val grant = codes.remove(f["code"].orEmpty()) ?: return respond(ex, 400, "{\"error\":\"invalid_grant\"}")
                // Only the S256 form is checked: the verifier's SHA-256, base64url without
                // padding, must equal the stored challenge; code_challenge_method is not read.
                val challenge = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(MessageDigest.getInstance("SHA-256").digest(f["code_verifier"].orEmpty().toByteArray()))
                if (challenge != grant[1] || f["redirect_uri"] != grant[2]) return respond(ex, 400, "{\"error\":\"invalid_grant\"}")
                grant[0]
            }
            "refresh_token" -> refreshTokens[f["refresh_token"].orEmpty()] ?: return respond(ex, 400, "{\"error\":\"invalid_grant\"}")
            else -> return respond(ex, 400, "{\"error\":\"unsupported_grant_type\"}")
        }
        val person = users[user.lowercase()]!!
        val exp = System.currentTimeMillis() / 1000 + tokenLifetimeSeconds
        val enc = Base64.getUrlEncoder().withoutPadding()
        val idToken = enc.encodeToString("{\"alg\":\"none\"}".toByteArray()) + "." + enc.encodeToString(JSONObject()
            .put("sub", user).put("email", email(person)).put("exp", exp).toString().toByteArray()) + "."
        val refresh = token()
        idTokens[idToken] = user
        refreshTokens[refresh] = user
        respond(ex, 200, JSONObject().put("access_token", token()).put("token_type", "bearer").put("scope", "openid offline_access")
            .put("refresh_token", refresh).put("id_token", idToken).put("expires_in", tokenLifetimeSeconds).toString())
    }

    /** The user's default e-mail address from the person's channels. */
    private fun email(user: JSONObject): String {
        val emails = user.getJSONObject("person").optJSONArray("emails") ?: return ""
        return (0 until emails.length()).map { emails.getJSONObject(it) }.sortedByDescending { it.optBoolean("isDefault") }
            .firstOrNull()?.optString("value").orEmpty()
    }

    private fun api(ex: HttpExchange, path: String, user: JSONObject, body: String) {
        val messaging = "/sap/sports/pe/api/messaging/v2/service/rest/messaging/"
        val consentPath = "/acme/club/fnd/api/userConsent/v1/service/rest/consentMessage/"
        requests += ex.requestMethod + " " + ex.requestURI
        when {
            path == messaging + "me" -> respond(ex, 200, JSONObject().put("loginPerson", user.getJSONObject("person"))
                .put("tenant", tenant).toString())
            // Checked before the general rooms branch: while consent is open, only the rooms call
            // answers 402, and other calls go on.
            path == messaging + "rooms" && consentOpen(user) -> respond(ex, 402, "")
            path.startsWith(consentPath) -> consentCall(ex, path.removePrefix(consentPath), user)
            path == messaging + "rooms" -> respond(ex, 200, roomsOf(user.getJSONObject("person").getString("personId")).toString())
            path == messaging + "contacts" -> respond(ex, 200, contactsOf(user.getJSONObject("person").getString("personId")).toString())
            path.startsWith(messaging + "person/") && path.endsWith("/privateRoom") ->
                privateRoom(user.getJSONObject("person").getString("personId"), path.removePrefix(messaging + "person/").substringBefore('/'))
                    ?.let { respond(ex, 200, it.toString()) } ?: respond(ex, 404, "")
            // Persons reads users and rooms, so this takes the Server's lock like the room
            // methods.
            path.startsWith(messaging + "person/") -> synchronized(this) { persons.answer(path.removePrefix(messaging + "person/"), user.getJSONObject("person").getString("personId"), users.values, rooms.values) }.let { respond(ex, it.first, it.second) }
            path.startsWith(messaging + "room/") -> roomCall(ex, path.removePrefix(messaging + "room/").split('/'), user.getJSONObject("person").getString("personId"), body)
            // The reminder arrives under another prefix; messageCall then gets [id,
            // feedbackReminder], just as from the messaging path.
            path.startsWith(Questionnaires.REMINDER) && path.endsWith("/feedbackReminder") ->
                messageCall(ex, path.removePrefix(Questionnaires.REMINDER).split('/'), user.getJSONObject("person").getString("personId"), body)
            path.startsWith(messaging + "message/") -> messageCall(ex, path.removePrefix(messaging + "message/").split('/'), user.getJSONObject("person").getString("personId"), body)
            path == messaging + "version" -> version?.let { respond(ex, 200, versionInfo(it).toString()) } ?: respond(ex, 404, "")
            path == "/sap/sports/webdav/api/calendar/v1/users/me/calendarList" -> form(ex.requestURI.rawQuery.orEmpty()).let { q ->
                respond(ex, 200, calendarList(user.getJSONObject("person"), q["timeMin"], q["timeMax"]).toString()) }
            path == "/sap/sports/webdav/api/calendar/v1/users/me/eventListActions" ->
                respond(ex, 200, JSONObject().put("actions", eventListActions(user.getJSONObject("person").getString("personId"))).toString())
            path.startsWith("/m/nms/v1/subscription/") -> respond(ex, push.answer(path, user, body), "")
            path.startsWith("/m/nms/v1/") || path == "/acme/club/notification/api/v1/userConfig" -> notifications.answer(ex.requestMethod, path, user).let { respond(ex, it.first, it.second) }
            path == "/sap/sports/pd/api/fitness/v1/performanceData/heartRateZones" ->
                respond(ex, 200, JSONObject().put("heartRateZones", heartRateZones(user.optInt("maxHeartRate", 190))).toString())
            path.startsWith("/sap/sports/pd/api/fitness/v1/performanceData/training/") && ex.requestMethod == "POST" ->
                uploadTraining(ex, user, path.substringAfterLast('/'), body)
            path.startsWith(Media.PATH) -> media.answer(path, ex.responseHeaders, ex.requestHeaders.getFirst("Host")).let { respond(ex, it.first, it.second, it.third) }
            path.startsWith("/sap/sports/fnd/api/picture/v1/service/rest/picture/") -> respond(ex, 200, picture(path.substringAfterLast('/')), "image/png")
            else -> respond(ex, 404, "")
        }
    }

    /** Five heart-rate zones of the user: 50-60, 60-70, 70-80, 80-90 and 90-100 % of the maximum heart rate. */
    private fun heartRateZones(max: Int) = JSONArray((1..5).map {
        // For a maximum of 190, Z1 runs from 95.0 to 114.0 and Z5 from 171.0 to 190.0.
        JSONObject().put("id", "Z$it").put("lowValue", max * (4 + it) / 10.0).put("highValue", max * (5 + it) / 10.0)
    })

    /** A training's performance data: 404 for an event that is no training, 403 for a person not allowed to upload. */
    private fun uploadTraining(ex: HttpExchange, user: JSONObject, trainingId: String, body: String) {
        if (calendarEvents.none { it.getString("eventId") == trainingId && it.getString("categoryId") == "TRAINING" }) return respond(ex, 404, "")
        if (!user.getJSONObject("person").optBoolean("uploadWorkoutAllowed")) return respond(ex, 403, "")
        performanceData.getOrPut(user.getString("username") + "/" + trainingId) { java.util.concurrent.CopyOnWriteArrayList() } += JSONObject(body)
        respond(ex, 200, "{}")
    }

    /** The calls on one room (`room/{roomId}/...`): its messages, a new message, the messages seen, its members, leaving it; 403 for a non-member. */
    private fun roomCall(ex: HttpExchange, parts: List<String>, personId: String, body: String) {
        val room = rooms[parts[0]] ?: return respond(ex, 404, "")
        if (personId !in room.getJSONArray("members").strings()) return respond(ex, 403, "")
        when (parts.getOrNull(1)) {
            null -> if (ex.requestMethod == "DELETE") { leave(room, personId); respond(ex, 200, "") } else respond(ex, 404, "")
            "members" -> respond(ex, setMembers(room, personId, body), "")
            "messagesUntil", "messagesSince" -> respond(ex, 200, roomMessages(room, personId, parts[1], form(ex.requestURI.rawQuery.orEmpty())).toString())
            "message" -> {
                val parts = Multipart(ex.requestHeaders.getFirst("Content-Type"), ex.getAttribute("body") as ByteArray).parts
                // The message JSON is the first part without a filename, or the whole body when
                // the request is not multipart.
                val json = JSONObject(parts.firstOrNull { it.filename == null }?.bytes?.toString(Charsets.UTF_8) ?: body)
                if (!storeFiles(parts, json)) return respond(ex, 400, "")
                // Checked after storeFiles, so the files of a refused message stay in the media
                // service.
                if (json.optString("text").isBlank() && (json.optJSONArray("attachments")?.length() ?: 0) == 0) return respond(ex, 400, "")
                val messages = room.getJSONArray("messages")
                // A repeated clientMessageId returns the stored message instead of adding a second
                // one.
                val known = (0 until messages.length()).map { messages.getJSONObject(it) }.firstOrNull { it.optString("clientMessageId") == json.optString("clientMessageId") }
                respond(ex, 200, messageJson(room, known ?: addMessage(room, personId, json), personId).toString())
            }
            "messagesViewed" -> { markViewed(room, personId); respond(ex, 200, "") }
            else -> respond(ex, 404, "")
        }
    }

    /**
     * The files of a new message (one part each, named by the attachment's file id) go to the media service; false when
     * an attachment of the message names a file that is neither sent nor stored.
     */
    private fun storeFiles(parts: List<Multipart.Part>, message: JSONObject): Boolean {
        for (p in parts.filter { it.filename != null }) {
            // The part name is URL-decoded to give the file id that the attachment names.
            val fileId = java.net.URLDecoder.decode(p.name.orEmpty(), "UTF-8")
            media.store(fileId, p.filename!!, p.type ?: "application/octet-stream", p.bytes)
        }
        val assets = message.optJSONArray("attachments") ?: JSONArray()
        return (0 until assets.length()).all { assets.getJSONObject(it).optString("fileId").let { id -> id.isEmpty() || media.files.containsKey(id) } }
    }

    /** A plain placeholder picture: one solid square, its colour taken from the picture id. */
    private fun picture(id: String): ByteArray {
        val image = java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        // Each channel keeps its base bits and takes six bits of the id's hash, so equal ids
        // always give equal colours.
        g.color = java.awt.Color(0x406080 or (id.hashCode() and 0x3f3f3f))
        g.fillRect(0, 0, 64, 64)
        g.dispose()
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    companion object {
        /** The server that the device stand-in talks to (installOnDevice): Firebase's servers take its pushes. */
        @JvmStatic var onDevice: Server? = null
    }
}
