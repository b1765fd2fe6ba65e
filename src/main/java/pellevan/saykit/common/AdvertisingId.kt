/*
 * Keeps an advertising ID that can be read before any loading: value starts from the stored copy,
 * or an empty string if none was saved, and init replaces it with a freshly loaded one.
 */
package pellevan.saykit.common

import pellevan.saykit.platform.Logger
import pellevan.shared.manager.AdvertisingIdManager

interface AdvertisingId {
    interface Dependencies {
        val advertisingIdManager: AdvertisingIdManager
        val logger: Logger
        val storage: Storage
    }

    val value: String
    suspend fun init()
}

fun AdvertisingId(dependencies: AdvertisingId.Dependencies): AdvertisingId {
    class AdvertisingIdImpl(
        private val dependencies: AdvertisingId.Dependencies,
    ) : AdvertisingId, AdvertisingId.Dependencies by dependencies {
        override var value: String = storage.advertisingId ?: ""

        override suspend fun init() {
            val value = advertisingIdManager.getOrLoad()
            logger.logDebug("[AdvertisingId] value=$value")
            // Storage is written before the in-memory field, so the next start begins from this
            // value before init runs again; the local value shadows the property, hence
            // this.value.
            storage.advertisingId = value
            this.value = value
        }
    }

    return AdvertisingIdImpl(dependencies)
}
