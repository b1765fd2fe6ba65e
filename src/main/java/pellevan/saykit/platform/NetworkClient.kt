/*
 * Runs HTTP GET and POST calls through one OkHttpClient. Each call runs on the work context
 * because execute blocks its thread, and each has a timeout that covers the whole call. A
 * non-success status still comes back as a Response; readers such as suspendReadBytesSafety judge
 * it and close it.
 */
package pellevan.saykit.platform

import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import pellevan.saykit.common.CoroutineContexts

/** HTTP calls to the SDK's server; each call ends with an exception after its timeout. */
interface NetworkClient {
    interface Dependencies {
        val coroutineContexts: CoroutineContexts
    }

    suspend fun get(url: HttpUrl, timeout: Duration): Response

    /** Posts [body] as JSON. */
    suspend fun post(url: HttpUrl, timeout: Duration, body: String): Response
}

fun NetworkClient(dependencies: NetworkClient.Dependencies): NetworkClient {
    class NetworkClientImpl(
        dependencies: NetworkClient.Dependencies,
    ) : NetworkClient, NetworkClient.Dependencies by dependencies {
        /**
         * One client for all calls, so its connection pool is shared.
         */
        private val client = OkHttpClient()

        override suspend fun get(url: HttpUrl, timeout: Duration): Response =
            execute(Request.Builder().url(url).build(), timeout)

        override suspend fun post(url: HttpUrl, timeout: Duration, body: String): Response =
            execute(Request.Builder().url(url).post(body.toRequestBody(JSON)).build(), timeout)

        // The response is returned open; its reader closes it.
        private suspend fun execute(request: Request, timeout: Duration): Response =
            withContext(coroutineContexts.work) {
                val call = client.newCall(request)
                // Set on this call only. For example, 15 seconds becomes 15000 ms, and any
                // fraction of a millisecond is dropped.
                call.timeout().timeout(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)
                call.execute()
            }
    }
    return NetworkClientImpl(dependencies)
}

private val JSON = "application/json; charset=utf-8".toMediaType()
