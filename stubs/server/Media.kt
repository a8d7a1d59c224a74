/*
 * Media service of the backend stand-in (stubs/server): the files of the rooms' messages by file id, each with its
 * name, MIME type and bytes. Server.api hands it the `/sap/sports/fnd/api/media/v1/service/rest/media/file/{id}/...`
 * calls; `store` keeps a file that a new message brings (one multipart part per attachment) or that the seed names.
 */
package server

import java.util.concurrent.ConcurrentHashMap

class Media {
    class File(val name: String, val mimeType: String, val bytes: ByteArray)

    val files = ConcurrentHashMap<String, File>()

    fun store(fileId: String, name: String, mimeType: String, bytes: ByteArray) {
        files[fileId] = File(name, mimeType, bytes)
    }

    /** The answer to a media call: status code, body and its type; 404 for an unknown file or call. */
    fun answer(path: String): Triple<Int, ByteArray, String> {
        val parts = path.removePrefix(PATH).split('/')
        val file = files[parts[0]] ?: return Triple(404, ByteArray(0), "text/plain")
        return when (parts.getOrNull(1)) {
            "content" -> Triple(200, file.bytes, file.mimeType)
            else -> Triple(404, ByteArray(0), "text/plain")
        }
    }

    companion object {
        const val PATH = "/sap/sports/fnd/api/media/v1/service/rest/media/file/"
    }
}
