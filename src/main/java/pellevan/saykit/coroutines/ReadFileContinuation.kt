/*
 * Reads the named file through the attribution manager and returns the result.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.domain.AttributionManager

suspend fun readFileContinuation(attributionManager: AttributionManager, fileName: String) =
    attributionManager.readFile(fileName)
