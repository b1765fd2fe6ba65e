/*
 * Turns each banner ad event from the flow into a tracking call or a handler call on
 * MaxMediationWrapper. Clicks, displays and paid revenue go to the wrapper's own handlers. Load,
 * reload and compare events are logged through eventsTracker under a fixed event name. Within each
 * of those kinds, the native and web variants use the same fields and differ only in the event
 * name or in value1.
 */
package pellevan.saykit.coroutines

import kotlinx.coroutines.flow.FlowCollector
import pellevan.saykit.domain.MaxMediationWrapper
import pellevan.saykit.feature.ad.banner.AdBannerEvent

/**
 * Holds no state, so the same object can be passed to every collect call on the banner events
 * flow.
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
                // Load events log only the ad description in text1, and the event name tells
                // native from web.
                MaxMediationWrapper.eventsTracker.track(
                    event = "native_banner_loaded",
                    text1 = MaxMediationWrapper.toText(event.ad),
                )
            }

            is AdBannerEvent.Loaded.Web -> {
                MaxMediationWrapper.eventsTracker.track(
                    event = "banner_loaded",
                    text1 = MaxMediationWrapper.toText(event.ad),
                )
            }

            is AdBannerEvent.Reload.Native -> {
                // value1 encodes revenueIncreased as 1 or 0, text1 describes the new ad and text2
                // the ad it replaced.
                MaxMediationWrapper.eventsTracker.track(
                    event = "native_banner_reload",
                    value1 = if (event.revenueIncreased) 1 else 0,
                    text1 = MaxMediationWrapper.toText(event.newAd),
                    text2 = MaxMediationWrapper.toText(event.oldAd),
                )
            }

            is AdBannerEvent.Reload.Web -> {
                // Same field layout as the native reload, logged under the name banner_reload.
                MaxMediationWrapper.eventsTracker.track(
                    event = "banner_reload",
                    value1 = if (event.revenueIncreased) 1 else 0,
                    text1 = MaxMediationWrapper.toText(event.newAd),
                    text2 = MaxMediationWrapper.toText(event.oldAd),
                )
            }

            is AdBannerEvent.Compare.Native -> {
                // Both compare variants share the name "banner_compare"; value1 1 marks native
                // and 0 marks web, while text1 is always native revenue and text2 always web
                // revenue.
                MaxMediationWrapper.eventsTracker.track(
                    event = "banner_compare",
                    value1 = 1,
                    text1 = event.nativeRevenue.toString(),
                    text2 = event.webRevenue.toString(),
                )
            }

            is AdBannerEvent.Compare.Web -> {
                MaxMediationWrapper.eventsTracker.track(
                    event = "banner_compare",
                    value1 = 0,
                    text1 = event.nativeRevenue.toString(),
                    text2 = event.webRevenue.toString(),
                )
            }

            is AdBannerEvent.RevenuePaid -> {
                // Paid revenue carries only the ad, which is passed straight to the wrapper.
                MaxMediationWrapper.onBannerRevenuePaid(event.ad)
            }
        }
    }
}
