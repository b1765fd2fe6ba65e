package pellevan.saykit.feature.remote_config

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pellevan.saykit.domain.RemoteConfigManager

/** Deletes the cached configs of other app versions, which are no longer read. */
class RemoteConfigsCleaner {
    suspend fun cleanIfNeeded() {
        val current = File(RemoteConfigManager.getCachePath())
        withContext(Dispatchers.IO) {
            current.parentFile?.listFiles()?.filter { it != current }?.forEach { it.delete() }
        }
    }
}
