/*
 * Makes sure the rewarded ad loader is set up with the AppLovin SDK, Amazon ad id and MAX ad ids
 * from MaxMediationWrapper, and then requests a load.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.domain.MaxMediationWrapper

internal class RewardedAdPreloader() {
    suspend fun preload() {
        MaxMediationWrapper.adRewardedLoader.initIfNeeded(
            appLovinSdk = MaxMediationWrapper.appLovinSdk,
            amazonAdId = MaxMediationWrapper.amazonRewardedAdId,
            maxAdIds = MaxMediationWrapper.maxRewardedAdIds,
        )
        MaxMediationWrapper.adRewardedLoader.load()
    }
}
