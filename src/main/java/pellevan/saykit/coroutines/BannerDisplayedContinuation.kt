/*
 * Keeps the resumable state of MaxMediationWrapper.OnBannerDisplayed. On resume it stores the
 * outcome, marks the label as resuming and calls OnBannerDisplayed again with this object.
 */
package pellevan.saykit.coroutines

import com.applovin.mediation.MaxAd
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import pellevan.saykit.domain.MaxMediationWrapper

class BannerDisplayedContinuation(
    val wrapper: MaxMediationWrapper,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var savedWrapper: MaxMediationWrapper? = null
    /**
     * Slot for the MaxAd that OnBannerDisplayed can keep across a suspension; nothing in this
     * class writes it.
     */
    var ad: MaxAd? = null
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit tells the suspend function it is being resumed
        this.label = label or Int.MIN_VALUE
        return wrapper.OnBannerDisplayed(0, 0, null, null, this)
    }
}
