/*
 * Keeps an update dialog shown while the game activity is recreated: each pass shows a fresh
 * dialog on the current activity, then dismisses it when that activity is destroyed. The loop has
 * no exit, so only an escaping exception, such as cancellation, ends it.
 */
package pellevan.saykit.coroutines

import kotlinx.coroutines.channels.ProducerScope
import pellevan.saykit.feature.app_update.AppUpdateDialogs
import pellevan.saykit.util.safeDismiss
import pellevan.shared.util.checkIsActive

class AppUpdateDialogLambda(
    val dialogs: AppUpdateDialogs,
    val scope: ProducerScope<Unit>,
    val title: String,
    val message: String,
    val buttonText: String
) {
    suspend operator fun invoke() {
        var activity = dialogs.host.gameActivity.waitActivityCreated()
        // Show the dialog again each time the game activity is recreated
        while (true) {
            checkIsActive()

            val dialog = dialogs.createDialog(scope, activity, title, message, buttonText)
            dialog.show()

            try {
                dialogs.host.gameActivity.waitActivityDestroyed()
            } finally {
                dialog.safeDismiss()
            }

            activity = dialogs.host.gameActivity.waitActivityCreated()
        }
    }
}
