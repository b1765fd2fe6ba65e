/*
 * Forwards value to handler.handle and returns whatever that call returns.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.common.ContinuationHandler

suspend fun actionContinuation(handler: ContinuationHandler, value: String) = handler.handle(value)
