/*
 * Keeps the resumable state of RemoteConfigManager.readFileFromAssets. Each resume stores the
 * outcome, marks the label as resuming and re-enters readFileFromAssets with this object.
 */
package pellevan.saykit.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import pellevan.saykit.domain.RemoteConfigManager

class ReadFileFromAssetsContinuation(
    val manager: RemoteConfigManager,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    /**
     * Slot that can hold the manager while the read is suspended.
     */
    var savedManager: RemoteConfigManager? = null
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit tells the suspend function it is being resumed
        this.label = label or Int.MIN_VALUE
        return manager.readFileFromAssets(null, this)
    }
}
