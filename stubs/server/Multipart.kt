/*
 * A multipart/form-data body as the backend stand-in (stubs/server) reads it: the parts of a new message with files
 * (Server.roomCall "message": the message's JSON and one part per file, named by the attachment's file id). The body
 * is taken as bytes, so that the files' bytes come out as they were sent.
 */
package server

/**
 * Takes the boundary from Content-Type and gives no parts without one; each part's bytes run from
 * the blank line after its headers to the CRLF before the next delimiter.
 */
class Multipart(contentType: String?, body: ByteArray) {
    class Part(val name: String?, val filename: String?, val type: String?, val bytes: ByteArray)

    val parts: List<Part> = buildList {
        val boundary = contentType?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() } ?: return@buildList
        val delimiter = "--$boundary".toByteArray()
        var at = find(body, delimiter, 0)
        while (at >= 0) {
            val start = at + delimiter.size
            if (body.size >= start + 2 && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
            val headersEnd = find(body, "\r\n\r\n".toByteArray(), start)
            val next = find(body, "\r\n--$boundary".toByteArray(), headersEnd)
            if (headersEnd < 0 || next < 0) break
            val headers = String(body, start, headersEnd - start, Charsets.UTF_8)
            fun param(key: String) = Regex("$key=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            val type = Regex("(?i)content-type:\\s*([^;\\r\\n]+)").find(headers)?.groupValues?.get(1)?.trim()
            add(Part(param("name"), param("filename"), type, body.copyOfRange(headersEnd + 4, next)))
            at = next + 2
        }
    }

    private fun find(data: ByteArray, what: ByteArray, from: Int): Int {
        if (from < 0) return -1
        outer@ for (i in from..data.size - what.size) {
            for (j in what.indices) if (data[i + j] != what[j]) continue@outer
            return i
        }
        return -1
    }
}
