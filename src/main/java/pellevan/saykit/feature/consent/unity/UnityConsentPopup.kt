package pellevan.saykit.feature.consent.unity

import android.app.Activity
import android.app.AlertDialog
import android.text.util.Linkify
import android.widget.TextView
import kotlinx.coroutines.channels.ProducerScope
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.common.GameActivity
import pellevan.saykit.platform.Logger

/** The consent popup in the game's activity; ConsentPopupJob shows it until the player answers. */
class UnityConsentPopup(
    val dependencies: Dependencies,
) {
    interface Dependencies {
        val coroutineContexts: CoroutineContexts
        val gameActivity: GameActivity
        val logger: Logger
    }

    /** The player's answer, kept here so a dialog made again for a new activity does not lose it. */
    @Volatile
    var granted: Boolean = false
        private set

    /**
     * A dialog with the message, the privacy link and two buttons. A button keeps the answer in
     * [granted] and tells [scope] that the player answered.
     */
    fun createDialog(
        scope: ProducerScope<Unit>,
        activity: Activity,
        title: String,
        message: String,
        positiveText: String,
        negativeText: String,
        privacyUrl: String,
    ): AlertDialog {
        val messageView = TextView(activity).apply {
            text = "$message\n\n$privacyUrl"
            // Makes the privacy link open in the browser.
            Linkify.addLinks(this, Linkify.WEB_URLS)
            setPadding(64, 32, 64, 0)
        }
        val answer = { granted: Boolean ->
            dependencies.logger.logDebug("[UnityConsentPopup][answer] granted=$granted")
            this.granted = granted
            scope.trySend(Unit)
        }
        return AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(messageView)
            .setCancelable(false)
            .setPositiveButton(positiveText) { _, _ -> answer(true) }
            .setNegativeButton(negativeText) { _, _ -> answer(false) }
            .create()
    }
}
