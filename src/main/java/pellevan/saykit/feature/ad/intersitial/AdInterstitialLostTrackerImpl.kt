/*
 * Tracks an "interstitial_lost" analytics event when content starts and no interstitial is loaded
 * although one could have been. The show callbacks record when an ad was shown and set a pending
 * flag. Each start callback runs trackLostInterstitial, which consumes that flag and moves the
 * check time forward. It then reports only if no ad was shown since the last check, the device is
 * connected, and the gap since the previous check is at least the configured interval.
 */
package pellevan.saykit.feature.ad.intersitial

import kotlin.time.Duration
import kotlin.time.Duration.Companion.ZERO
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import pellevan.saykit.domain.AdsManager
import pellevan.saykit.util.getAsBoolean

class AdInterstitialLostTrackerImpl(
    dependencies: AdInterstitialLostTracker.Dependencies,
) : AdInterstitialLostTracker,
    AdInterstitialLostTracker.Dependencies by dependencies {
    /**
     * Time of the previous start event, ZERO until the first one; each check measures its gap from
     * it.
     */
    private var lastCheckTime: Duration = ZERO

    private var adShownTime: Duration = ZERO
    /**
     * Set by either show callback and consumed by the next check, so the first start event after
     * any ad never reports.
     */
    private var pendingAdShown: Boolean = false
    /**
     * Set before the disable check, so it stays true even while tracking is disabled; nothing is
     * reported until one interstitial has been shown.
     */
    private var interstitialWasShown: Boolean = false

    private fun trackLostInterstitial() {
        if (remoteConfigManager.remoteConfig.runtime.disable_interstitial_lost.getAsBoolean()) return

        // check if shown pending
        val adShownTimeCopy = adShownTime
        val pendingAdShownCopy = pendingAdShown
        // The flag is cleared and lastCheckTime advanced before any early return, so every start
        // event resets both whatever the outcome.
        pendingAdShown = false

        // update last check time
        val lastCheck = lastCheckTime
        lastCheckTime = currentDuration.value

        if (pendingAdShownCopy) return
        if (!AdsManager.interstitialAvailable) return
        if (AdsManager.hasInterstitial) return
        if (connectionInfo.connections.value != true) return

        // On the first check lastCheck is ZERO, so the gap is ZERO; otherwise it is
        // timeDiffer.getDiff of the previous check time.
        val gap = lastCheck
            .takeIf { it != ZERO }
            ?.let { timeDiffer.getDiff(it) }
            ?: ZERO

        // Runtime seconds win, then the default ads group's skip_after_interstitial, then
        // MIN_TIME, all raised to at least MIN_TIME; for example, a runtime value of 45 gives 45
        // seconds.
        val interval = with(remoteConfigManager.remoteConfig) {
            runtime.interstitial_lost_interval?.toDuration(DurationUnit.SECONDS)
                ?: findDefaultAdsGroup()?.skip_after_interstitial?.toDuration(DurationUnit.SECONDS)
                ?: MIN_TIME
        }.coerceAtLeast(MIN_TIME)

        if (gap < interval) return
        if (!interstitialWasShown) return

        val adShownTimeDiff = adShownTimeCopy
            .takeIf { it != ZERO }
            ?.let { timeDiffer.getDiff(it) }
            ?: ZERO

        // value1 is whole seconds since the last ad shown, or 0 if none is recorded; value2 is the
        // gap, e.g. 50 for a 50.9 s gap.
        eventsTracker.track(
            event = "interstitial_lost",
            value1 = adShownTimeDiff.inWholeSeconds.toInt(),
            value2 = gap.inWholeSeconds.toInt(),
        )
    }

    override fun interstitialShown() {
        logger.logDebug("[AdInterstitialLostTracker][interstitialShown]")
        interstitialWasShown = true
        if (remoteConfigManager.remoteConfig.runtime.disable_interstitial_lost.getAsBoolean()) return

        pendingAdShown = true
        adShownTime = currentDuration.value
    }

    override fun rewardedShown() {
        logger.logDebug("[AdInterstitialLostTracker][rewardedShown]")
        if (remoteConfigManager.remoteConfig.runtime.disable_interstitial_lost.getAsBoolean()) return

        pendingAdShown = true
        adShownTime = currentDuration.value
    }

    override fun chunkStarted() {
        logger.logDebug("[AdInterstitialLostTracker][chunkStarted]")
        trackLostInterstitial()
    }

    override fun levelStarted() {
        logger.logDebug("[AdInterstitialLostTracker][levelStarted]")
        trackLostInterstitial()
    }

    override fun levelExtraStarted() {
        logger.logDebug("[AdInterstitialLostTracker][levelExtraStarted]")
        trackLostInterstitial()
    }

    override fun levelStageStarted() {
        logger.logDebug("[AdInterstitialLostTracker][levelStageStarted]")
        trackLostInterstitial()
    }
}
