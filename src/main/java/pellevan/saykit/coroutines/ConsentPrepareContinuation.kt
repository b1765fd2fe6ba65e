/*
 * Runs the consent controller's prepareConsent and suspends the caller until that call returns.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.feature.consent.ConsentController

class ConsentPrepareContinuation(
    private val consentController: ConsentController
) {

    suspend fun run() {
        consentController.prepareConsent()
    }
}
