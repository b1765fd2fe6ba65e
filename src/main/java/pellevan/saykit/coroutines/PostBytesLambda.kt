/*
 * Posts payload to url within timeout through networkClient and returns the response read into
 * bytes by suspendReadBytesSafety.
 */
package pellevan.saykit.coroutines

import okhttp3.HttpUrl
import pellevan.saykit.domain.RemoteConfigManager
import pellevan.saykit.util.suspendReadBytesSafety
import kotlin.time.Duration

internal suspend fun RemoteConfigManager.postBytes(url: HttpUrl, timeout: Duration, payload: String) =
    networkClient.post(url, timeout, payload).suspendReadBytesSafety()
