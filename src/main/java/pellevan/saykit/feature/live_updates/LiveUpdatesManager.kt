/*
 * Holds the ad floor lists and the minimum playing time that other code reads. init() fetches the
 * server's live updates for this app key and device id. Values the answer leaves out keep what is
 * already held, so floors set earlier through updateFloors survive a partial answer. A failed
 * fetch is logged and changes nothing.
 */
package pellevan.saykit.feature.live_updates

import okhttp3.HttpUrl.Companion.toHttpUrl
import pellevan.saykit.common.AppKey
import pellevan.saykit.common.DeviceId
import pellevan.saykit.common.ManifestParameters
import pellevan.saykit.platform.Logger
import pellevan.saykit.platform.NetworkClient

/**
 * The ad floors in use: those of the remote config, then those the server's live updates carry,
 * fetched once the init is done.
 */
interface LiveUpdatesManager {
    interface Dependencies {
        val appKey: AppKey
        val deviceId: DeviceId
        val logger: Logger
        val manifestParameters: ManifestParameters
        val networkClient: NetworkClient
    }

    val interstitialFloors: List<Float>?
    val interstitialFloorExtra: List<String>?
    val rewardedFloors: List<Float>?
    val rewardedFloorExtra: List<String>?

    /** Playing time in seconds the game needs before an interstitial; null when the live updates set none. */
    val minPlayingTime: Int?

    suspend fun init()

    fun updateFloors(
        interstitialFloors: List<Float>?,
        interstitialFloorExtra: List<String>?,
        rewardedFloors: List<Float>?,
        rewardedFloorExtra: List<String>?,
    )

    /** An interstitial was shown: the minimum playing time no longer holds. */
    fun resetMinPlayingTime()
}

fun LiveUpdatesManager(dependencies: LiveUpdatesManager.Dependencies): LiveUpdatesManager {
    class LiveUpdatesManagerImpl(
        dependencies: LiveUpdatesManager.Dependencies,
    ) : LiveUpdatesManager, LiveUpdatesManager.Dependencies by dependencies {
        /**
         * Volatile so that a write from init's coroutine is seen by reads on any thread. The same
         * holds for the four fields below.
         */
        @Volatile
        override var interstitialFloors: List<Float>? = null

        @Volatile
        override var interstitialFloorExtra: List<String>? = null

        @Volatile
        override var rewardedFloors: List<Float>? = null

        @Volatile
        override var rewardedFloorExtra: List<String>? = null

        @Volatile
        override var minPlayingTime: Int? = null

        override suspend fun init() {
            val updates = try {
                // app_key and device_id are added as query parameters, so the builder escapes
                // them. A malformed server URL throws here and is handled like a failed fetch.
                val url = (manifestParameters.serverUrl + "/live_updates").toHttpUrl().newBuilder()
                    .addQueryParameter("app_key", appKey.value)
                    .addQueryParameter("device_id", deviceId.value)
                    .build()
                LiveUpdatesRepository(networkClient, url).fetch()
            } catch (e: Exception) {
                logger.logError("[LiveUpdatesManager][init]", e)
                // Returning here leaves every field untouched, including minPlayingTime.
                return
            }
            // Each list falls back to its current field when the answer lacks it. If only the
            // rewarded floors come back, for example, the interstitial values stay as they are.
            updateFloors(
                updates.maxsdk_interstitial_floor ?: interstitialFloors,
                updates.maxsdk_interstitial_floor_extra ?: interstitialFloorExtra,
                updates.maxsdk_rewarded_floor ?: rewardedFloors,
                updates.maxsdk_rewarded_floor_extra ?: rewardedFloorExtra,
            )
            // Unlike the floors, minPlayingTime has no fallback: an answer without
            // min_playing_time clears any value set before.
            minPlayingTime = updates.min_playing_time
        }

        override fun updateFloors(
            interstitialFloors: List<Float>?,
            interstitialFloorExtra: List<String>?,
            rewardedFloors: List<Float>?,
            rewardedFloorExtra: List<String>?,
        ) {
            // Only the two floor lists are logged, not their extras.
            logger.logDebug("[LiveUpdatesManager][updateFloors] interstitial=$interstitialFloors rewarded=$rewardedFloors")
            // Each field is volatile on its own, but the four writes are not one atomic step.
            this.interstitialFloors = interstitialFloors
            this.interstitialFloorExtra = interstitialFloorExtra
            this.rewardedFloors = rewardedFloors
            this.rewardedFloorExtra = rewardedFloorExtra
        }

        override fun resetMinPlayingTime() {
            minPlayingTime = null
        }
    }
    return LiveUpdatesManagerImpl(dependencies)
}
