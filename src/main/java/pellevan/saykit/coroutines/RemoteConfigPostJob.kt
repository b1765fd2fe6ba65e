/*
 * Posts a body to a URL with a timeout through the shared remote config client and returns the
 * response read as UTF-8 text.
 */
package pellevan.saykit.coroutines

import kotlin.time.Duration
import okhttp3.HttpUrl
import pellevan.saykit.domain.RemoteConfigManager
import pellevan.saykit.util.suspendReadUtf8StringSafety

class RemoteConfigPostJob(
    val url: HttpUrl,
    val timeout: Duration,
    val body: String
) {
    suspend operator fun invoke(): String {
        val response = RemoteConfigManager.networkClient.post(url, timeout, body)

        return response.suspendReadUtf8StringSafety()
    }
}
