/*
 * Runs the install referrer manager's init and suspends until that call returns.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.feature.install_referrer.InstallReferrerManager

class InstallReferrerContinuation(
    private val manager: InstallReferrerManager
) {

    suspend fun run() {
        manager.init()
    }
}
