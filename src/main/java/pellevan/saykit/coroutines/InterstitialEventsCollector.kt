/*
 * Feeds every event from the interstitial loader's flow to InterstitialEventCollector until the
 * flow completes.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.domain.MaxMediationWrapper

class InterstitialEventsCollector {
    suspend operator fun invoke() {
        val flow = MaxMediationWrapper.adInterstitialLoader.events
        flow.collect(InterstitialEventCollector)
    }
}
