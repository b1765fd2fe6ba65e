/*
 * Runs the consent controller's process step and returns its result.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.feature.consent.ConsentController

suspend fun processConsent(consentController: ConsentController) = consentController.process()
