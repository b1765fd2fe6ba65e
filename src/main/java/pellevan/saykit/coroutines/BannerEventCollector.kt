package pellevan.saykit.coroutines

import kotlinx.coroutines.flow.FlowCollector
import pellevan.saykit.domain.MaxMediationWrapper
import pellevan.saykit.feature.ad.banner.AdBannerEvent

/**
 * Stateless collector that routes each banner event either to a wrapper callback or to the events
 * tracker.
 */
internal object BannerEventCollector : FlowCollector<AdBannerEvent> {
    override suspend fun emit(value: AdBannerEvent) {
        when (val event = value) {
            is AdBannerEvent.Clicked -> {
                MaxMediationWrapper.OnBannerClicked(event.ad, event.type)
            }

            is AdBannerEvent.Displayed -> {
                MaxMediationWrapper.OnBannerDisplayed(event.duration, event.attempts, event.ad, event.type)
            }

            is AdBannerEvent.Loaded.Native -> {
                MaxMediationWrapper.eventsTracker.track(
                    name = "native_banner_loaded",
                    data = MaxMediationWrapper.toText(event.ad),
                )
            }

            is AdBannerEvent.Loaded.Web -> {
                MaxMediationWrapper.eventsTracker.track(
                    name = "banner_loaded",
                    data = MaxMediationWrapper.toText(event.ad),
                )
            }

            is AdBannerEvent.Reload.Native -> {
                MaxMediationWrapper.eventsTracker.track(
                    name = "native_banner_reload",
                    loadTime = if (event.revenueIncreased) 1 else 0,
                    data = MaxMediationWrapper.toText(event.newAd),
                    adData = MaxMediationWrapper.toText(event.oldAd),
                )
            }

            is AdBannerEvent.Reload.Web -> {
                MaxMediationWrapper.eventsTracker.track(
                    name = "banner_reload",
                    loadTime = if (event.revenueIncreased) 1 else 0,
                    data = MaxMediationWrapper.toText(event.newAd),
                    adData = MaxMediationWrapper.toText(event.oldAd),
                )
            }

            is AdBannerEvent.Compare.Native -> {
                // Both compare variants share the name "banner_compare"; loadTime 1 marks native
                // and 0 marks web, while data is always native revenue and adData always web
                // revenue.
                MaxMediationWrapper.eventsTracker.track(
                    name = "banner_compare",
                    loadTime = 1,
                    data = event.nativeRevenue.toString(),
                    adData = event.webRevenue.toString(),
                )
            }

            is AdBannerEvent.Compare.Web -> {
                MaxMediationWrapper.eventsTracker.track(
                    name = "banner_compare",
                    loadTime = 0,
                    data = event.nativeRevenue.toString(),
                    adData = event.webRevenue.toString(),
                )
            }

            is AdBannerEvent.RevenuePaid -> {
                MaxMediationWrapper.onBannerRevenuePaid(event.ad)
            }
        }
    }
}
