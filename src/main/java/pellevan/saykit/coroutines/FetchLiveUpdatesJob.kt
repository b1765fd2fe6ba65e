/*
 * Fetches the live updates body from the given URL through the repository's network client with a
 * five-second duration, then reads it as UTF-8 text.
 */
package pellevan.saykit.coroutines

import okhttp3.HttpUrl
import pellevan.saykit.feature.live_updates.LiveUpdatesRepository
import pellevan.saykit.util.suspendReadUtf8StringSafety
import kotlin.time.Duration.Companion.seconds

class FetchLiveUpdatesJob(
    private val repository: LiveUpdatesRepository,
    private val url: HttpUrl
) {
    suspend operator fun invoke() =
        repository.networkClient
            .get(url, 5.seconds)
            .suspendReadUtf8StringSafety()
}
