/*
 * Loads a web banner ad with a WebAdLoader built from the format, SDK, ad unit id and manager. It
 * stores the ad in the shared reference, then emits a loaded event and a reload event that
 * compares its revenue with the previous ad's.
 */
package pellevan.saykit.feature.ad.banner

import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import kotlin.jvm.internal.Ref
import pellevan.saykit.coroutines.WebAdLoader
import pellevan.saykit.feature.ad.banner.web.AdBannerWeb
import pellevan.saykit.util.emit

internal class WebAdLoadReporter(
    private val elementRef: Ref.ObjectRef<AdBannerWeb>,
    private val manager: AdBannerManager,
    private val previousAd: AdBannerWeb,
    private val sdk: AppLovinSdk,
    private val adFormat: MaxAdFormat,
    private val adUnitId: String
) {
    
    suspend fun report() {
        val webAd = runLoader(
            manager,
            WebAdLoader(
                adFormat,
                sdk,
                adUnitId,
                manager
            )
        )
        
        // The reference is set before either event is emitted, so it already holds the new ad when
        // collectors react.
        elementRef.element = webAd
        
        emit(manager.events, AdBannerEvent.Loaded.Web(webAd.ad))
        
        // True only when the new ad earns strictly more; equal revenue gives false.
        val isBetter = webAd.ad.revenue > previousAd.ad.revenue
        emit(manager.events, AdBannerEvent.Reload.Web(isBetter, webAd.ad, previousAd.ad))
    }
}
