/*
 * Runs the consent controller's finishConsent and suspends the caller until that call returns.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.feature.consent.ConsentController

class ConsentFinishContinuation(
    private val consentController: ConsentController
) {

    suspend fun run() {
        consentController.finishConsent()
    }
}
