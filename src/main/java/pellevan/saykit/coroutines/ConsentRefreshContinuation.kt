/*
 * Runs the consent controller's refreshConsent and suspends the caller until that call returns.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.feature.consent.ConsentController

class ConsentRefreshContinuation(
    private val consentController: ConsentController
) {

    suspend fun run() {
        consentController.refreshConsent()
    }
}
