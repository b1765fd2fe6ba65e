/*
 * Keeps the resumable state of ImpressionLogManager.CheckImpressionStates. On each resume it
 * stores the outcome, marks the label as resuming and calls CheckImpressionStates again with this
 * object.
 */
package pellevan.saykit.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import pellevan.saykit.domain.ImpressionLogManager

class ImpressionStatesContinuation(
    val manager: ImpressionLogManager,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit tells the suspend function it is being resumed
        this.label = label or Int.MIN_VALUE
        return manager.CheckImpressionStates(this)
    }
}
