/*
 * Loads a native banner ad through runLoader with a NativeAdLoader, stores it in the shared
 * reference, then emits a loaded event and a reload event that compares its revenue with the
 * previous ad's.
 */
package pellevan.saykit.feature.ad.banner

import com.applovin.mediation.MaxAdFormat
import kotlin.jvm.internal.Ref
import pellevan.saykit.coroutines.NativeAdLoader
import pellevan.saykit.feature.ad.banner.native_.AdBannerNative
import pellevan.saykit.util.emit

internal class NativeAdLoadReporter(
    private val elementRef: Ref.ObjectRef<AdBannerNative>,
    private val manager: AdBannerManager,
    private val previousAd: AdBannerNative,
    private val adFormat: MaxAdFormat
) {
    
    suspend fun report() {
        val nativeAd = runLoader(manager, NativeAdLoader(manager, adFormat))
        
        elementRef.element = nativeAd
        
        emit(manager.events, AdBannerEvent.Loaded.Native(nativeAd.ad))
        
        // The comparison is strict, so equal revenue counts as not better: 0.5 against 0.5 gives
        // false.
        val isBetter = nativeAd.ad.revenue > previousAd.ad.revenue
        emit(manager.events, AdBannerEvent.Reload.Native(isBetter, nativeAd.ad, previousAd.ad))
    }
}
