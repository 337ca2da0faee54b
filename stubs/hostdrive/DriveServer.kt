// Host stand-in for Google Drive's REST API v3 (a service that cannot be reached here): a local HTTP
// server doing the two calls the app makes, files.create of a folder and a resumable file upload.
package hostdrive

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream

/**
 * Serves on a free loopback port; [rootUrl] is what the client's root URL is set to. Every file or
 * folder created is kept in [files], in order.
 */
class DriveServer {

    /** A created file: its metadata as sent, and for an upload the bytes received. */
    class StoredFile(val id: String, val name: String?, val mimeType: String?, val parents: List<String>,
                     val content: ByteArray?)

    val files = CopyOnWriteArrayList<StoredFile>()

    /** Open resumable uploads by upload id: the metadata sent and the bytes received so far. */
    private val uploads = ConcurrentHashMap<String, Pair<JsonObject, ByteArrayOutputStream>>()
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val rootUrl: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}/"

    init {
        // files.create without media: the body is the new file's metadata.
        server.createContext("/drive/v3/files") { exchange ->
            if (exchange.requestMethod != "POST") return@createContext exchange.reply(405, null)
            exchange.reply(200, store(metadataOf(exchange), null))
        }
        // files.create with media, uploadType=resumable: a POST of the metadata opens a session
        // whose URL comes back in Location; PUTs to it send the bytes, with Content-Range.
        server.createContext("/upload/drive/v3/files") { exchange ->
            val query = exchange.requestURI.rawQuery.orEmpty().split('&')
            val uploadId = query.firstOrNull { it.startsWith("upload_id=") }?.substringAfter('=')
            when {
                exchange.requestMethod == "POST" && "uploadType=resumable" in query -> {
                    val id = newId()
                    uploads[id] = metadataOf(exchange) to ByteArrayOutputStream()
                    exchange.responseHeaders.add("Location", "${rootUrl}upload/drive/v3/files?uploadType=resumable&upload_id=$id")
                    exchange.reply(200, null)
                }
                exchange.requestMethod == "PUT" && uploadId != null && uploads.containsKey(uploadId) -> {
                    val (metadata, received) = uploads.getValue(uploadId)
                    received.write(bodyOf(exchange))
                    // "bytes first-last/total" or "bytes */total"; the total is known here.
                    val total = exchange.requestHeaders.getFirst("Content-Range")?.substringAfterLast('/')?.toLongOrNull()
                    if (total != null && received.size() < total) {
                        exchange.responseHeaders.add("Range", "bytes=0-${received.size() - 1}")
                        exchange.reply(308, null)
                    } else {
                        uploads.remove(uploadId)
                        exchange.reply(200, store(metadata, received.toByteArray()))
                    }
                }
                else -> exchange.reply(400, null)
            }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun newId() = java.util.UUID.randomUUID().toString().replace("-", "")

    private fun store(metadata: JsonObject, content: ByteArray?): StoredFile {
        val parents = metadata.getAsJsonArray("parents")?.map { it.asString }.orEmpty()
        val file = StoredFile(newId(), metadata.get("name")?.asString, metadata.get("mimeType")?.asString, parents, content)
        files.add(file)
        return file
    }

    private fun bodyOf(exchange: HttpExchange): ByteArray {
        val gzip = exchange.requestHeaders.getFirst("Content-Encoding") == "gzip"
        return (if (gzip) GZIPInputStream(exchange.requestBody) else exchange.requestBody).use { it.readBytes() }
    }

    private fun metadataOf(exchange: HttpExchange): JsonObject =
        bodyOf(exchange).let { if (it.isEmpty()) JsonObject() else gson.fromJson(String(it), JsonObject::class.java) }

    /** Answers with the file resource as JSON (the fields Drive returns by default), or no body. */
    private fun HttpExchange.reply(status: Int, file: StoredFile?) {
        val body = file?.let {
            gson.toJson(mapOf("kind" to "drive#file", "id" to it.id, "name" to it.name, "mimeType" to it.mimeType))
                .toByteArray()
        }
        if (body != null) responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        sendResponseHeaders(status, body?.size?.toLong() ?: -1)
        body?.let { responseBody.write(it) }
        close()
    }
}
