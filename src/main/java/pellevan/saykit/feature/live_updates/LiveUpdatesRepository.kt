package pellevan.saykit.feature.live_updates

import com.google.gson.Gson
import okhttp3.HttpUrl
import pellevan.saykit.coroutines.FetchLiveUpdatesJob
import pellevan.saykit.platform.NetworkClient

/** What the server's live updates carry; a missing value leaves the current one. */
class LiveUpdates(
    val maxsdk_interstitial_floor: List<Float>? = null,
    val maxsdk_interstitial_floor_extra: List<String>? = null,
    val maxsdk_rewarded_floor: List<Float>? = null,
    val maxsdk_rewarded_floor_extra: List<String>? = null,
    /** Seconds the player has to play before the next interstitial. */
    val min_playing_time: Int? = null,
)

class LiveUpdatesRepository(
    val networkClient: NetworkClient,
    private val url: HttpUrl,
) {
    suspend fun fetch(): LiveUpdates =
        Gson().fromJson(FetchLiveUpdatesJob(this, url)(), LiveUpdates::class.java) ?: LiveUpdates()
}
