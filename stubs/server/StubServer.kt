// Stand-in for the SDK's server: a small HTTP program on 127.0.0.1 that takes event batches,
// serves the remote config and the live updates from the files it is given, and answers
// live-server requests. It prints what it receives. Run alone: StubServer.main(port, config, liveUpdates).
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class StubServer(
    /** Answer of the config endpoint, read at each request; none answers 404. */
    var configFile: File? = null,
    /** Answer of the live-updates endpoint, read at each request; none answers 404. */
    var liveUpdatesFile: File? = null,
) {
    /** Every event of every batch received, in order. */
    val events = CopyOnWriteArrayList<JsonObject>()

    /** Every request received, as "METHOD path body". */
    val requests = CopyOnWriteArrayList<String>()

    private var server: HttpServer? = null

    val url: String get() = "http://127.0.0.1:" + server!!.address.port

    /** Starts serving on [port] of 127.0.0.1 (0 picks a free one) and returns the port. */
    fun start(port: Int = 0): Int {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        this.server = server
        return server.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        requests.add("${exchange.requestMethod} $path $body")
        println("[server] ${exchange.requestMethod} $path ${body.take(300)}")
        when {
            path == "/events" -> {
                val batch = JsonParser.parseString(body).asJsonObject
                batch.getAsJsonArray("events").forEach {
                    val event = it.asJsonObject
                    events.add(event)
                    println("[server] event $event")
                }
                reply(exchange, 200, """{"status":"ok"}""")
            }
            path == "/config" -> replyFile(exchange, configFile)
            path == "/live_updates" -> replyFile(exchange, liveUpdatesFile)
            path.startsWith("/live/") -> {
                val answer = JsonObject()
                answer.addProperty("name", path.removePrefix("/live/"))
                answer.add("request", runCatching { JsonParser.parseString(body) }.getOrNull())
                reply(exchange, 200, answer.toString())
            }
            else -> reply(exchange, 404, "")
        }
    }

    private fun replyFile(exchange: HttpExchange, file: File?) {
        if (file == null || !file.isFile) reply(exchange, 404, "") else reply(exchange, 200, file.readText())
    }

    private fun reply(exchange: HttpExchange, code: Int, text: String) {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(args.getOrNull(1)?.let(::File), args.getOrNull(2)?.let(::File))
            println("[server] listening on 127.0.0.1:" + server.start(args.getOrNull(0)?.toInt() ?: 0))
        }
    }
}
