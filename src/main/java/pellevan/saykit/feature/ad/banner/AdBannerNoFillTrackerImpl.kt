/*
 * Tracks whether the native and web banner ads last loaded or failed, and reports how long it has
 * been since an error. Each loaded or error call sets one of two boolean state flows.
 * BooleanOrCombiner merges the two into one flow that two trackers consume, while a third tracker
 * receives only this instance. All three start on coroutineScopeLogic as soon as the object is
 * built.
 */
package pellevan.saykit.feature.ad.banner

import kotlin.time.Duration
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import pellevan.saykit.util.getAsBoolean

class AdBannerNoFillTrackerImpl(
    val dependencies: AdBannerNoFillTracker.Dependencies,
) : AdBannerNoFillTracker, AdBannerNoFillTracker.Dependencies by dependencies {

    /**
     * Both flags start false, so the merged state reads as not loaded until a loaded call arrives.
     * A state flow drops a value equal to its current one, so a second error in a row emits
     * nothing.
     */
    private val nativeLoadedState = MutableStateFlow(false)
    private val webLoadedState = MutableStateFlow(false)

    override val timeSinceError: Duration
        get() {
            // When the remote flag disables no-fill events, the result is zero whatever
            // lastErrorTime holds. Otherwise a null time, whether never set or cleared by
            // resetTime, also gives zero.
            return if (remoteConfigManager.remoteConfig.runtime.disable_no_fill_events.getAsBoolean()) {
                Duration.ZERO
            } else {
                lastErrorTime?.let(timeDiffer::getDiff) ?: Duration.ZERO
            }
        }

    internal var lastErrorTime: Duration? = null
    internal var stateJob: Job? = null

    init {
        val state = combine(
            nativeLoadedState,
            webLoadedState,
            BooleanOrCombiner()::invoke
        )

        coroutineScopeLogic.launch { NoFillCombinedTracker(state, this@AdBannerNoFillTrackerImpl).collect() }

        coroutineScopeLogic.launch { NoFillFilterTracker(state, this@AdBannerNoFillTrackerImpl).collect() }

        coroutineScopeLogic.launch { VisibilityNoFillTracker(this@AdBannerNoFillTrackerImpl).collect() }
    }

    override fun nativeError() {
        logger.logDebug("[AdBannerNoFillTracker][nativeError]")

        nativeLoadedState.value = false
    }

    override fun nativeLoaded() {
        logger.logDebug("[AdBannerNoFillTracker][nativeLoaded]")

        nativeLoadedState.value = true
    }

    override fun resetTime() {
        logger.logDebug("[AdBannerNoFillTracker][resetTime]")

        lastErrorTime = null
    }

    override fun webError() {
        logger.logDebug("[AdBannerNoFillTracker][webError]")

        webLoadedState.value = false
    }

    override fun webLoaded() {
        logger.logDebug("[AdBannerNoFillTracker][webLoaded]")

        webLoadedState.value = true
    }
}
