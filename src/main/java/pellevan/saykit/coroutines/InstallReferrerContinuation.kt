package pellevan.saykit.coroutines

import pellevan.saykit.feature.install_referrer.InstallReferrerManager2

class InstallReferrerContinuation(
    private val manager: InstallReferrerManager2
) {

    /**
     * Suspends until the install referrer manager's init call returns.
     */
    suspend fun run() {
        manager.init()
    }
}
