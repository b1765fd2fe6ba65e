/*
 * Logs one banner web event by its kind through the loader's logger. Clicks, loads and paid
 * revenue go to debug, while a failed load is the only case logged as a warning.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.feature.ad.banner.web.AdBannerWebEvent
import pellevan.saykit.feature.ad.banner.web.AdBannerWebLoader

class AdBannerWebEventJob(
    private val event: AdBannerWebEvent,
    private val loader: AdBannerWebLoader
) {

    fun run() {
        when (event) {
            is AdBannerWebEvent.Clicked -> {
                loader.logger.logDebug("[AdBannerWebLoader][event] Clicked")
            }
            is AdBannerWebEvent.Result -> {
                // The nested when splits Result into Loaded and LoadFailed. Only the event's kind
                // is logged, never its data.
                when (event) {
                    is AdBannerWebEvent.Result.Loaded -> {
                        loader.logger.logDebug("[AdBannerWebLoader][event] Loaded")
                    }
                    is AdBannerWebEvent.Result.LoadFailed -> {
                        loader.logger.logWarning("[AdBannerWebLoader][event] LoadFailed")
                    }
                }
            }
            is AdBannerWebEvent.RevenuePaid -> {
                loader.logger.logDebug("[AdBannerWebLoader][event] RevenuePaid")
            }
        }
    }
}
