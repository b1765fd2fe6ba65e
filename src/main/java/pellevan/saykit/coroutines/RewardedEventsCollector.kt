/*
 * Feeds every event from the rewarded loader's flow to RewardedEventCollector until the flow
 * completes.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.domain.MaxMediationWrapper

class RewardedEventsCollector {
    suspend operator fun invoke() {
        val flow = MaxMediationWrapper.adRewardedLoader.events
        flow.collect(RewardedEventCollector)
    }
}
