/*
 * Stand-in for the YouTube Data API v3, which can't be reached here: a small HTTP server on this
 * machine that answers playlistItems (by playlistId, up to maxResults) and commentThreads (by
 * videoId) in the API's JSON shape, from a data file:
 *   {"playlists": {"<playlistId>": [{"videoId", "title", "description", "publishedAt", "thumbnail"}]},
 *    "comments": {"<videoId>": [{"author", "text", "authorImage"}]}}
 * Unknown ids answer an empty items list. Point the app at it with -Dyoutube.api=http://127.0.0.1:<port>.
 * Run: YoutubeApiServer <port> <data file>
 */
package youtube

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class YoutubeApiServer(private val data: JSONObject, port: Int) {
    val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        // Only ids and maxResults are read: a request without part or key still succeeds, where
        // the real API answers an error.
        server.createContext("/playlistItems") { answer(it, playlistItems(query(it))) }
        server.createContext("/commentThreads") { answer(it, commentThreads(query(it))) }
        server.start()
    }

    val port: Int get() = server.address.port

    fun stop() = server.stop(0)

    private fun query(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            k to URLDecoder.decode(v, "UTF-8")
        }

    private fun entries(section: String, id: String?): List<JSONObject> {
        val list = data.optJSONObject(section)?.optJSONArray(id ?: "") ?: JSONArray()
        return (0 until list.length()).map { list.getJSONObject(it) }
    }

    private fun playlistItems(q: Map<String, String>): JSONObject {
        val max = (q["maxResults"]?.toIntOrNull() ?: 5).coerceIn(0, 50)
        val videos = entries("playlists", q["playlistId"])
        val items = videos.take(max).map { v ->
            JSONObject().put("kind", "youtube#playlistItem").put("id", q["playlistId"] + "_" + v.optString("videoId"))
                .put("snippet", JSONObject()
                    .put("publishedAt", v.optString("publishedAt")).put("title", v.optString("title"))
                    .put("description", v.optString("description")).put("playlistId", q["playlistId"])
                    .put("thumbnails", JSONObject().put("high", JSONObject().put("url", v.optString("thumbnail"))))
                    .put("resourceId", JSONObject().put("kind", "youtube#video").put("videoId", v.optString("videoId"))))
        }
        // No nextPageToken is sent, so videos past the first max can't be reached, unlike the real
        // API, which pages with pageToken.
        return JSONObject().put("kind", "youtube#playlistItemListResponse").put("items", JSONArray(items))
            .put("pageInfo", JSONObject().put("totalResults", videos.size).put("resultsPerPage", max))
    }

    private fun commentThreads(q: Map<String, String>): JSONObject {
        // Every comment is answered; maxResults and paging are ignored here, while the real API
        // gives 20 threads by default.
        val items = entries("comments", q["videoId"]).mapIndexed { i, c ->
            JSONObject().put("kind", "youtube#commentThread").put("id", q["videoId"] + "_" + i)
                .put("snippet", JSONObject().put("videoId", q["videoId"]).put("topLevelComment", JSONObject()
                    .put("kind", "youtube#comment").put("snippet", JSONObject()
                        .put("authorDisplayName", c.optString("author")).put("authorProfileImageUrl", c.optString("authorImage"))
                        .put("textDisplay", c.optString("text")).put("textOriginal", c.optString("text")))))
        }
        return JSONObject().put("kind", "youtube#commentThreadListResponse").put("items", JSONArray(items))
    }

    private fun answer(exchange: HttpExchange, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = YoutubeApiServer(JSONObject(File(args[1]).readText()), args[0].toInt())
            println("YouTube API stand-in on http://127.0.0.1:${server.port}")
        }
    }
}
