/*
 * Feeds the banner manager's event flow into BannerEventCollector while suspended.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.domain.MaxMediationWrapper

internal suspend fun MaxMediationWrapper.collectBannerEvents() {
    MaxMediationWrapper.adBannerManager.events.collect(BannerEventCollector)
}
