/*
 * Asks Amazon for a bid on a rewarded video slot and returns it as a suspend result. The factory
 * returns a local implementation that takes its logger from the dependencies. loadRewarded
 * suspends until Amazon calls back and wraps either outcome in AdAmazonData, so a failed bid comes
 * back as a value, not an exception.
 */
package pellevan.saykit.feature.ad.amazon

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import pellevan.saykit.platform.Logger

/** The Amazon bid for an ad, handed to the mediation SDK with the ad's load. */
sealed class AdAmazonData {
    class Success(val response: DTBAdResponse) : AdAmazonData()
    class Error(val error: AdError) : AdAmazonData()
}

interface AdAmazonManager {
    interface Dependencies {
        val logger: Logger
    }

    /** Asks Amazon for a bid on the rewarded video slot [adId]. */
    suspend fun loadRewarded(adId: String): AdAmazonData
}

fun AdAmazonManager(dependencies: AdAmazonManager.Dependencies): AdAmazonManager {
    // Delegating Dependencies to the object passed in makes logger readable here as a member.
    class AdAmazonManagerImpl(
        dependencies: AdAmazonManager.Dependencies,
    ) : AdAmazonManager, AdAmazonManager.Dependencies by dependencies {
        override suspend fun loadRewarded(adId: String): AdAmazonData = suspendCancellableCoroutine { continuation ->
            logger.logDebug("[AdAmazonManager][loadRewarded] adId=$adId")
            val request = DTBAdRequest()
            request.setSizes(DTBAdSize(320, 480, adId))
            // Cancelling the caller does not stop this request.
            request.loadAd(object : DTBAdCallback {
                // If the caller was cancelled meanwhile, the cancellable continuation drops this
                // resume instead of throwing.
                override fun onSuccess(response: DTBAdResponse) = continuation.resume(AdAmazonData.Success(response))
                override fun onFailure(error: AdError) = continuation.resume(AdAmazonData.Error(error))
            })
        }
    }

    return AdAmazonManagerImpl(dependencies)
}
