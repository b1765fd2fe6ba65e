/*
 * Keeps the resumable state of AdvertisingIdOwner.init. On each resume it stores the outcome,
 * marks the label as resuming and calls init again with itself, so init continues from its saved
 * label.
 */
package pellevan.saykit.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class AdvertisingIdInitContinuation(
    val owner: AdvertisingIdOwner,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var savedOwner: AdvertisingIdOwner? = null
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit tells the suspend function it is being resumed
        this.label = label or Int.MIN_VALUE
        return owner.init(this)
    }
}
