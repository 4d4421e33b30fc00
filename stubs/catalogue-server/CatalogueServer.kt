/*
 * Stand-in for the providers' catalogue servers, which can't be had: a small HTTP server on this
 * machine that computes every answer from its data file (catalogue.json beside it).
 *   GET /{provider}/catalogue        the provider's titles (a live title with "posterOnPage"
 *                                    lists no poster)
 *   GET /{provider}/page/{id}        a title's page: the full item, its seasons and its sources,
 *                                    or an episode's page with its sources
 *   GET /poster/{provider}/{id}.png  a plain solid-colour poster in the title's colour
 *   GET /media/{provider}/{id}/{n}   source n: thirty seconds of A-law silence as WAV
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.ImageIO

class CatalogueServer(dataFile: File, port: Int = 0) : AutoCloseable {
    private val data = JSONObject(dataFile.readText())
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url get() = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val base = "http://" + exchange.requestHeaders.getFirst("Host")
        val path = exchange.requestURI.path.trim('/').split('/')
        val provider = path.getOrNull(if (path[0] == "poster" || path[0] == "media") 1 else 0) ?: ""
        val titles = data.optJSONArray(provider)?.let { a -> List(a.length()) { a.getJSONObject(it) } }
        val (type, body) = when {
            titles == null -> null
            path.size == 2 && path[1] == "catalogue" ->
                "application/json" to JSONArray(titles.map { listing(base, provider, it, false) }).toString()
            path.size == 3 && path[1] == "page" -> page(base, provider, titles, path[2])?.let { "application/json" to it.toString() }
            path[0] == "poster" && path.size == 3 -> titles.firstOrNull { "${it.getString("id")}.png" == path[2] }
                ?.let { "image/png" to poster(it.getString("color")) }
            path[0] == "media" && path.size == 4 -> "audio/wav" to silence()
            else -> null
        } ?: ("text/plain" to "not found")
        val bytes = if (body is ByteArray) body else body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(if (type == "text/plain") 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun listing(base: String, provider: String, t: JSONObject, full: Boolean) = JSONObject()
        .put("id", t.getString("id")).put("title", t.getString("title")).put("type", t.getString("type"))
        .put("providerId", provider).put("pageUrl", "$base/$provider/page/${t.getString("id")}")
        .put("posterUrl", if (full || !t.optBoolean("posterOnPage")) "$base/poster/$provider/${t.getString("id")}.png" else null)
        .put("description", t.optString("description")).put("year", t.opt("year")).put("genres", t.optJSONArray("genres"))

    private fun sources(base: String, provider: String, id: String, labels: JSONArray?) =
        JSONArray(List(labels?.length() ?: 1) { JSONObject().put("label", labels?.getString(it) ?: "Auto").put("url", "$base/media/$provider/$id/$it") })

    private fun page(base: String, provider: String, titles: List<JSONObject>, id: String): JSONObject? {
        titles.firstOrNull { it.getString("id") == id }?.let { t ->
            val seasons = t.optJSONArray("seasons") ?: JSONArray()
            return JSONObject().put("item", listing(base, provider, t, true))
                .put("sources", if (seasons.length() > 0) JSONArray() else sources(base, provider, id, t.optJSONArray("sources")))
                .put("seasons", JSONArray(List(seasons.length()) { s ->
                    val episodes = seasons.getJSONObject(s).getJSONArray("episodes")
                    JSONObject().put("number", seasons.getJSONObject(s).getInt("number")).put("episodes", JSONArray(List(episodes.length()) {
                        val e = episodes.getJSONObject(it)
                        JSONObject().put("id", e.getString("id")).put("number", it + 1).put("title", e.getString("title"))
                            .put("pageUrl", "$base/$provider/page/${e.getString("id")}")
                    }))
                }))
        }
        val episodeIds = titles.flatMap { t ->
            val seasons = t.optJSONArray("seasons") ?: JSONArray()
            List(seasons.length()) { seasons.getJSONObject(it).getJSONArray("episodes") }.flatMap { e -> List(e.length()) { e.getJSONObject(it).getString("id") } }
        }
        return if (id in episodeIds) JSONObject().put("sources", sources(base, provider, id, null)) else null
    }

    private fun poster(color: String): ByteArray {
        val image = BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB)
        image.graphics.apply { this.color = java.awt.Color.decode(color); fillRect(0, 0, 20, 30) }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** Thirty seconds of 8 kHz A-law mono silence. */
    private fun silence(): ByteArray {
        val samples = 30 * 8000
        return ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + samples).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(6).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(samples).put(ByteArray(samples) { 0xD5.toByte() }).array()
    }
}
