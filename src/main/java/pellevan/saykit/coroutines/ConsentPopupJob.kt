/*
 * Shows a consent dialog on the UI context and keeps it up across game activity recreation. Each
 * time an activity is created, a fresh dialog is built for it and shown, then dismissed once that
 * activity is destroyed, and the loop waits for the next one. The producer scope is handed to each
 * dialog, and its close only adds a debug log.
 */
package pellevan.saykit.coroutines

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.withContext
import pellevan.saykit.feature.consent.unity.UnityConsentPopup
import pellevan.saykit.util.safeDismiss
import pellevan.shared.util.checkIsActive

class ConsentPopupJob(
    private val popup: UnityConsentPopup,
    private val title: String,
    private val message: String,
    private val positiveText: String,
    private val negativeText: String,
    private val privacyUrl: String,
) {
    suspend operator fun invoke(
        producerScope: ProducerScope<Unit>
    ) {
        val dependencies = popup.dependencies

        producerScope.invokeOnClose {
            dependencies.logger.logDebug("[UnityConsentPopup][hide]")
        }

        withContext(dependencies.coroutineContexts.ui) {
            var activity = dependencies.gameActivity.waitActivityCreated()

            checkIsActive()
            // Re-create the dialog every time the game activity is recreated
            while (true) {
                val dialog = popup.createDialog(producerScope, activity, title, message, positiveText, negativeText, privacyUrl)
                dialog.show()
                try {
                    dependencies.gameActivity.waitActivityDestroyed()
                } finally {
                    // Runs even when the wait is cancelled, so the shown dialog is dismissed
                    // however the wait ends.
                    dialog.safeDismiss()
                }
                activity = dependencies.gameActivity.waitActivityCreated()
                checkIsActive()
            }
        }
    }
}
