/*
 * Keeps the resumable state of RemoteConfigManager.loadFromInit. Each resume saves the outcome,
 * marks the label as resuming and calls loadFromInit again with this object so it continues.
 */
package pellevan.saykit.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import pellevan.saykit.domain.RemoteConfigManager

class RemoteConfigInitContinuation(
    val manager: RemoteConfigManager,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit tells the suspend function it is being resumed
        this.label = label or Int.MIN_VALUE
        return manager.loadFromInit(this)
    }
}
