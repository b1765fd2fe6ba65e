package pellevan.saykit.coroutines

import pellevan.saykit.ServiceLocator
import pellevan.saykit.domain.AdsManager
import pellevan.saykit.domain.MaxMediationWrapper

/** After Done the ads start loading; from then on premium takes the banner away and gives it back. */
internal class PostDoneAction() : suspend () -> Unit {
    override suspend fun invoke() {
        MaxMediationWrapper.startAds()
        ServiceLocator.storage.value.premiums.collect { premium ->
            if (premium) AdsManager.HideBanner(false) else AdsManager.ShowBanner(false)
        }
    }
}
