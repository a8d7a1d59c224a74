/*
 * Media service of the backend stand-in (stubs/server): the files of the rooms' messages by file id, each with its
 * name, MIME type and bytes. Server.api hands it the `/sap/sports/fnd/api/media/v1/service/rest/media/file/{id}/...`
 * calls; `store` keeps a file that a new message brings (one multipart part per attachment) or that the seed names.
 * The content call redirects to the file's byte URL (`tempUrl`, served without a session, as the app fetches it with
 * no account) or, for a link, to the link's target. `seed` makes the files of the seed's media messages (`media`) at
 * the server's start, each from code: a PNG, a two-page PDF, a WAV tone, a text, a zip, an MP4 video (Mp4.kt) with its JPEG
 * preview (`{id}P`) and the seed's drawings in its details; `post` puts those messages
 * into their room (tests and scripts that need them; the other tests keep First Team's two messages).
 */
package server

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps every file in the files map by id, in memory only. store, seed and the seed's previews
 * fill the map; answer and bytes read it, and Server.storeFiles checks each attachment's id
 * against it. seed must run before post, which merges the kept media messages into their room,
 * sorted by postedAt compared as strings.
 */
class Media {
    class File(val name: String, val mimeType: String, val bytes: ByteArray, val drawings: JSONArray = JSONArray())

    val files = ConcurrentHashMap<String, File>()

    fun store(fileId: String, name: String, mimeType: String, bytes: ByteArray) {
        files[fileId] = File(name, mimeType, bytes)
    }

    /**
     * The answer to a media call: status code, body and its type; 404 for an unknown file or call. The content call
     * answers 302 with a Location header (the file's byte URL on the caller's host, a link's target) when headers are
     * given, else the bytes; `details` gives a video's sources (VideoMetadata).
     */
    fun answer(path: String, headers: com.sun.net.httpserver.Headers? = null, host: String = ""): Triple<Int, ByteArray, String> {
        val parts = path.removePrefix(PATH).split('/')
        val file = files[parts[0]] ?: return Triple(404, ByteArray(0), "text/plain")
        // details answers for any stored file, not only videos. It gives one source with its size
        // and type, and a duration fixed at 3000 ms for any MP4 (the seeded 30 frames at 10 fps),
        // else 0. The preview is always given as 320x200, whatever its size, and none of this is
        // read from the file.
        return when (parts.getOrNull(1)) {
            "content" -> if (headers == null) Triple(200, file.bytes, file.mimeType) else {
                headers.add("Location", if (file.mimeType == LINK) String(file.bytes) else "https://$host$BYTES${parts[0]}")
                Triple(302, ByteArray(0), "text/plain")
            }
            "details" -> Triple(200, details(parts[0], file, host).toString().toByteArray(), "application/json")
            else -> Triple(404, ByteArray(0), "text/plain")
        }
    }

    /**
     * The file's details as the media service gives them for a video (VideoMetadata): the file itself as its source
     * (original, downloadable, with its byte URL as tempUrl), a video's JPEG preview, final, with the seed's drawings.
     */
    private fun details(fileId: String, file: File, host: String) = JSONObject().put("fileId", fileId).put("details", JSONObject().put("v2",
        JSONObject().put("isFinal", true).put("overlayContent", JSONObject().put("drawings", file.drawings)).put("sources", JSONArray().put(JSONObject()
            .put("sourceName", file.name).put("mimeType", file.mimeType).put("size", file.bytes.size).put("isOriginal", true).put("isDownloadable", true)
            .put("duration", if (file.mimeType == "video/mp4") 3000 else 0).put("tempUrl", JSONObject().put("url", "https://$host$BYTES$fileId")))
            .apply { files[fileId + "P"]?.let { put(JSONObject().put("sourceName", it.name).put("mimeType", it.mimeType).put("size", it.bytes.size)
                .put("width", 320).put("height", 200).put("tempUrl", JSONObject().put("url", "https://$host$BYTES${fileId}P"))) } })))

    /** A byte URL's answer (`/media-bytes/{fileId}`): the file with its type, 404 for an unknown one. */
    fun bytes(path: String): Triple<Int, ByteArray, String> =
        files[path.removePrefix(BYTES)]?.let { Triple(200, it.bytes, it.mimeType) } ?: Triple(404, ByteArray(0), "text/plain")

    /** The seed's media messages (`media`: a room id and its messages, each with its attachment), posted by `post`. */
    private var seeded: JSONObject? = null

    /** Makes the file of each asset of the seed's media messages by its MIME type (a link's file is its `url`). */
    fun seed(seed: JSONObject) {
        // A seed without media leaves seeded null, so post then does nothing.
        seeded = seed.optJSONObject("media") ?: return
        for (m in seeded!!.getJSONArray("messages").objects()) for (a in (m.optJSONArray("assets") ?: JSONArray()).objects())
            files[a.getString("fileId")] = File(a.getString("name"), a.getString("mimeType"), make(a), a.optJSONArray("drawings") ?: JSONArray())
                .also { if (it.mimeType == "video/mp4") store(a.getString("fileId") + "P", "preview.jpg", "image/jpeg", png(a.optString("text"), "jpg")) }
    }

    /**
     * The seed's media messages in their room (First Team), as their sender's phone posted them: each in the order of
     * its postedAt among the room's messages (the room's newest message stays the newest).
     */
    fun post(rooms: Map<String, JSONObject>) {
        val media = seeded ?: return
        val room = rooms[media.getString("roomId")] ?: return
        val all = room.getJSONArray("messages").objects() + media.getJSONArray("messages").objects()
        room.put("messages", JSONArray(all.sortedBy { it.getString("postedAt") }))
    }

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun make(asset: JSONObject): ByteArray = when (asset.getString("mimeType")) {
        "image/png" -> png(asset.optString("text"))
        "application/pdf" -> pdf(listOf("Page 1 of 2", "Page 2 of 2"))
        "audio/wav" -> wav(440.0, 1)
        "video/mp4" -> Mp4.video(160, 96, 30, 10)
        "application/zip" -> zip(mapOf("drills.txt" to "Passing drill\nShooting drill\n"))
        LINK -> asset.getString("url").toByteArray()
        else -> (asset.optString("text") + "\n").toByteArray()
    }

    /** A 320x200 picture (PNG, or a video's JPEG preview): a solid field with a bar and the caption. */
    private fun png(caption: String, format: String = "png"): ByteArray {
        val image = java.awt.image.BufferedImage(320, 200, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = java.awt.Color(0x2e7d32); g.fillRect(0, 0, 320, 200)
        g.color = java.awt.Color.WHITE; g.fillRect(0, 140, 320, 60)
        g.color = java.awt.Color.BLACK; g.drawString(caption, 12, 176)
        g.dispose()
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, format, it) }.toByteArray()
    }

    /** A PDF with one page per text (A6, Helvetica), its cross-reference table at the offsets written. */
    private fun pdf(pages: List<String>): ByteArray {
        val objects = ArrayList<String>()
        objects += "<< /Type /Catalog /Pages 2 0 R >>"
        objects += "<< /Type /Pages /Kids [" + pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" } + "] /Count ${pages.size} >>"
        objects += "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        pages.forEachIndexed { i, text ->
            val stream = "BT /F1 18 Tf 40 300 Td ($text) Tj ET"
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 298 420] /Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * i} 0 R >>"
            objects += "<< /Length ${stream.length} >>\nstream\n$stream\nendstream"
        }
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }

    /** A sine tone, 8 kHz 16-bit mono PCM in a RIFF/WAVE file. */
    private fun wav(hertz: Double, seconds: Int): ByteArray {
        val samples = 8000 * seconds
        val b = java.nio.ByteBuffer.allocate(44 + 2 * samples).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + 2 * samples).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(2 * samples)
        for (i in 0 until samples) b.putShort((Math.sin(2 * Math.PI * hertz * i / 8000) * 8000).toInt().toShort())
        return b.array()
    }

    private fun zip(entries: Map<String, String>): ByteArray = java.io.ByteArrayOutputStream().also { bytes ->
        java.util.zip.ZipOutputStream(bytes).use { z -> entries.forEach { (name, text) -> z.putNextEntry(java.util.zip.ZipEntry(name)); z.write(text.toByteArray()); z.closeEntry() } }
    }.toByteArray()

    companion object {
        const val PATH = "/sap/sports/fnd/api/media/v1/service/rest/media/file/"
        /** The byte URLs (`tempUrl`): a file's bytes by id, without a session. */
        const val BYTES = "/media-bytes/"
        const val LINK = "application/vnd.sap.sports.link"
    }
}
