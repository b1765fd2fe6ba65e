/*
 * Keeps the resumable state of RemoteConfigManager.readConfigFromAssets, with slots for the
 * manager and a File that it can hold across a suspension. Each resume stores the outcome, marks
 * the label and re-enters the read.
 */
package pellevan.saykit.coroutines

import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import pellevan.saykit.domain.RemoteConfigManager

class ConfigFromAssetsContinuation(
    val manager: RemoteConfigManager,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var savedManager: RemoteConfigManager? = null
    var file: File? = null
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit tells the suspend function it is being resumed
        this.label = label or Int.MIN_VALUE
        return manager.readConfigFromAssets(null, null, this)
    }
}
