package pellevan.saykit.common

import kotlin.coroutines.CoroutineContext

/**
 * @property logic the SDK's own single thread
 * @property work background threads, where the game's callbacks are called
 * @property ui the main thread
 */
class CoroutineContexts(
    val logic: CoroutineContext,
    val work: CoroutineContext,
    val ui: CoroutineContext,
)
