/*
 * Loads the device's advertising id once and keeps it in memory for all later calls.
 */
package pellevan.shared.manager

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

interface AdvertisingIdManager {
    /** The device's advertising id, loaded once; empty when it can't be read, zeros when tracking is limited. */
    suspend fun getOrLoad(): String
}

fun AdvertisingIdManager(context: Context): AdvertisingIdManager = object : AdvertisingIdManager {
    private val mutex = Mutex()
    private var value: String? = null

    // The mutex makes concurrent first callers wait for the single load; afterwards they all see
    // the cached value.
    override suspend fun getOrLoad(): String = mutex.withLock {
        value ?: withContext(Dispatchers.IO) {
            // Any failure to read the info becomes an empty string, which is cached too, so later
            // calls don't retry.
            runCatching {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                if (info.isLimitAdTrackingEnabled) LIMITED_ID else info.id.orEmpty()
            }.getOrDefault("")
        }.also { value = it }
    }
}

private const val LIMITED_ID = "00000000-0000-0000-0000-000000000000"
