package pellevan.saykit.feature.rate_app

import com.google.android.play.core.review.ReviewManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.GameActivity
import pellevan.saykit.common.Storage
import pellevan.saykit.platform.Logger

/** The rate popup is shown once per install: either form counts. */
interface RateAppManager {
    interface Dependencies {
        val coroutineContexts: CoroutineContexts
        val coroutineScopeLogic: CoroutineScope
        val eventsTracker: EventsTracker
        val gameActivity: GameActivity
        val logger: Logger
        val storage: Storage
    }

    /** Shows the store's review flow; false when a rate popup was shown before. */
    fun show(): Boolean

    /**
     * The game's own rate popup gave [rate]: tracks it and shows the store's review flow, under the
     * same once-only rule as [show].
     */
    fun showCustom(rate: Int): Boolean

    /** Whether a rate popup was shown already. */
    fun getStatus(): Boolean
}

fun RateAppManager(dependencies: RateAppManager.Dependencies): RateAppManager {
    class RateAppManagerImpl(
        private val dependencies: RateAppManager.Dependencies,
    ) : RateAppManager, RateAppManager.Dependencies by dependencies {
        override fun show(): Boolean = show("sk_rate_app_popup_show", 0)

        override fun showCustom(rate: Int): Boolean = show("sk_rate_app_custom_popup_show", rate)

        override fun getStatus(): Boolean = storage.rateAppPopupWasShown

        private fun show(event: String, rate: Int): Boolean {
            logger.logDebug("[RateAppManager][$event] rate=$rate wasShown=${storage.rateAppPopupWasShown}")
            if (storage.rateAppPopupWasShown) return false
            storage.rateAppPopupWasShown = true
            eventsTracker.track(event, value1 = rate)
            // The flow opens once the game has an activity; the answer does not wait for it.
            coroutineScopeLogic.launch {
                val activity = gameActivity.waitActivityCreated()
                withContext(coroutineContexts.ui) {
                    ReviewManager.launchReviewFlow(activity)
                }
            }
            return true
        }
    }

    return RateAppManagerImpl(dependencies)
}
