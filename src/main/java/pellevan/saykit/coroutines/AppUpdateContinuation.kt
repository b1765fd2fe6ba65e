/*
 * Keeps the resumable state of AppUpdateController.update between suspensions. Each resume stores
 * the outcome, marks the label as resuming and re-enters update with this object.
 */
package pellevan.saykit.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import pellevan.saykit.feature.app_update.AppUpdateController

class AppUpdateContinuation(
    val controller: AppUpdateController,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    /**
     * Slot where update can keep its controller across a suspension point; nothing in this class
     * writes it.
     */
    var savedController: AppUpdateController? = null
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit tells the suspend function it is being resumed
        this.label = label or Int.MIN_VALUE
        return controller.update(this)
    }
}
