/*
 * Runs the Google consent request and returns whatever it yields.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.feature.consent.google.GoogleConsentDialog

class ConsentRequestJob(
    private val consent: GoogleConsentDialog,
) {
    suspend operator fun invoke() = consent.requestConsent()
}
