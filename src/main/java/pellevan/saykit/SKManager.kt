/*
 * Turns each game call into one track call on the events tracker, mapping level, score, number,
 * amounts and texts into the tracker's value and text slots. Some calls also keep state that later
 * calls read: the last started level and the currency totals go into storage, and the last started
 * chunk goes into two volatile fields. Start calls for levels, extras, stages and chunks also
 * launch a notice to the interstitial-lost tracker, so they return without waiting for it.
 */
package pellevan.saykit

import android.os.Bundle
import com.google.gson.Gson
import kotlinx.coroutines.launch
import pellevan.saykit.domain.AdsManager
import pellevan.saykit.domain.RemoteConfigManager
import pellevan.saykit.domain.UserStateService
import pellevan.shared.util.getOrEmpty

/**
 * What the game's calls on [SayKit] turn into: analytics events, ads, crash reports and the
 * platform SDKs. Level events carry the level in value1, the score in value2 and the number in
 * value3. The interstitial-lost tracker is told on the logic thread, where the ads tell it too.
 */
@Suppress("TooManyFunctions")
object SKManager {
    /**
     * Each property reads its ServiceLocator lazy through delegation, so the component is built at
     * its first use here, not when SKManager loads.
     */
    private val adInterstitialLostTracker by ServiceLocator.adInterstitialLostTracker
    private val coroutineScopeLogic by ServiceLocator.coroutineScopeLogic
    private val appEventsLoggerWrapper by ServiceLocator.appEventsLoggerWrapper
    private val eventsTracker by ServiceLocator.eventsTracker
    private val firebaseAnalyticsWrapper by ServiceLocator.firebaseAnalyticsWrapper
    private val firebaseCrashlyticsWrapper by ServiceLocator.firebaseCrashlyticsWrapper
    private val storage by ServiceLocator.storage

    /** The chunk started last, which its completed and failed events carry. */
    @Volatile
    private var chunkName: String? = null

    /**
     * Zero until the first TrackChunkStarted, so a chunk completed or failed before any start
     * carries value2 0 and a null text1.
     */
    @Volatile
    private var chunkNumber = 0

    // Ads, config and subscriptions

    fun ShowBanner(value: Boolean) = AdsManager.ShowBanner(value)

    fun HideBanner(value: Boolean) = AdsManager.HideBanner(value)

    fun getBackgroundBannerSize(): Int = AdsManager.getBackgroundBannerSize()

    /**
     * Read straight from the domain RemoteConfigManager object, the same one
     * ServiceLocator.remoteConfigManager returns.
     */
    fun GetRequestConfigTimestamp(): Int = RemoteConfigManager.requestConfigTimestamp

    /**
     * Reading value builds GooglePlaySubscriptions on the first call if nothing else has.
     */
    fun GetSubscriptionExpirationTimestamp(): Int = ServiceLocator.googlePlaySubscriptions.value.expirationTimestamp

    // Crash reports and platform SDKs

    fun LogCrashlytics(message: String?) = firebaseCrashlyticsWrapper.log(message.getOrEmpty())

    fun LogCrashlyticsException(throwable: Throwable) = firebaseCrashlyticsWrapper.recordException(throwable)

    /**
     * A null value goes through getOrEmpty before reaching the wrapper, whereas
     * SetFirebaseUserProperty below passes null on.
     */
    fun SetCrashlyticsParam(key: String, value: String?) =
        firebaseCrashlyticsWrapper.setCustomKey(key, value.getOrEmpty())

    fun SetFirebaseUserProperty(key: String, value: String?) = firebaseAnalyticsWrapper.setUserProperty(key, value)

    /** An event without a name is dropped. */
    fun LogFirebaseEvent(eventName: String?, valueToSum: Float, bundle: Bundle?) {
        // The elvis return leaves before logEvent when eventName is null.
        firebaseAnalyticsWrapper.logEvent(eventName ?: return, valueToSum, bundle)
    }

    fun LogFacebookEvent(name: String?, valueToSum: Float, params: Bundle?) {
        appEventsLoggerWrapper.logEvent(name ?: return, valueToSum, params)
    }

    // Levels: the level started last is kept as the player's level, which later events carry

    fun TrackLevelStarted(tag: String?, level: Int, score: Int, extra1: String?, number: Int, extra2: String?) {
        // launch returns at once, so the tracker may hear of the start after the event below has
        // been tracked.
        coroutineScopeLogic.launch { adInterstitialLostTracker.levelStarted() }
        // Kept before tracking so that extra and stage events after this start read this level;
        // completed and failed level calls never change it.
        storage.level = level
        trackLevel("level_started", tag, level, score, number, extra1, extra2)
    }

    /**
     * Uses its own level argument but leaves storage.level alone: after start 3 then completed 5,
     * a following extra event still carries level 3.
     */
    fun TrackLevelCompleted(tag: String?, level: Int, score: Int, extra1: String?, number: Int, extra2: String?) =
        trackLevel("level_completed", tag, level, score, number, extra1, extra2)

    /**
     * Same as completed: the level passed here is tracked but not stored.
     */
    fun TrackLevelFailed(tag: String?, level: Int, score: Int, extra1: String?, number: Int, extra2: String?) =
        trackLevel("level_failed", tag, level, score, number, extra1, extra2)

    /**
     * Extras take no level argument: they use storage.level from the last TrackLevelStarted, and a
     * start always sends score 0.
     */
    fun TrackLevelExtraStarted(tag: String?, number: Int, extra1: String?, extra2: String?) {
        coroutineScopeLogic.launch { adInterstitialLostTracker.levelExtraStarted() }
        trackLevel("level_extra_started", tag, storage.level, 0, number, extra1, extra2)
    }

    /**
     * Parameters run score then number here, but number then score in the stage calls; callers
     * must match each order.
     */
    fun TrackLevelExtraCompleted(tag: String?, score: Int, number: Int, extra1: String?, extra2: String?) =
        trackLevel("level_extra_completed", tag, storage.level, score, number, extra1, extra2)

    fun TrackLevelExtraFailed(tag: String?, score: Int, number: Int, extra1: String?, extra2: String?) =
        trackLevel("level_extra_failed", tag, storage.level, score, number, extra1, extra2)

    /**
     * Like TrackLevelExtraStarted, with the stage notice to the tracker and score fixed at 0.
     */
    fun TrackLevelStageStarted(tag: String?, number: Int, extra1: String?, extra2: String?) {
        coroutineScopeLogic.launch { adInterstitialLostTracker.levelStageStarted() }
        trackLevel("level_stage_started", tag, storage.level, 0, number, extra1, extra2)
    }

    fun TrackLevelStageCompleted(tag: String?, number: Int, score: Int, extra1: String?, extra2: String?) =
        trackLevel("level_stage_completed", tag, storage.level, score, number, extra1, extra2)

    fun TrackLevelStageFailed(tag: String?, number: Int, score: Int, extra1: String?, extra2: String?) =
        trackLevel("level_stage_failed", tag, storage.level, score, number, extra1, extra2)

    /**
     * value1 is not the raw level but what UserStateService.trackLevel returns for it; text1 and
     * text2 carry the two extras.
     */
    private fun trackLevel(
        event: String,
        tag: String?,
        level: Int,
        score: Int,
        number: Int,
        extra1: String?,
        extra2: String?,
    ) = eventsTracker.track(
        event = event,
        value1 = UserStateService.trackLevel(level),
        value2 = score,
        value3 = number,
        text1 = extra1,
        text2 = extra2,
        tag = tag,
    )

    // Chunks: carry the name and number of the chunk started last, and params as JSON in text2

    fun TrackChunkStarted(name: String?, number: Int, params: Map<String, Any>?) =
        TrackChunkStarted(name, number, params?.let(Gson()::toJson))

    /**
     * The Map overloads end here after Gson turns the map into JSON; a null map stays null.
     */
    fun TrackChunkStarted(name: String?, number: Int, params: String?) {
        // Chunk starts notify the tracker the same way level starts do.
        coroutineScopeLogic.launch { adInterstitialLostTracker.chunkStarted() }
        // Set before trackChunk so the started event itself carries the new name and number, and
        // later completed or failed events repeat them.
        chunkName = name
        chunkNumber = number
        trackChunk("chunk_started", params)
    }

    /**
     * A new Gson per call serializes the map, e.g. mapOf("a" to 1) becomes {"a":1}; a null map
     * skips serialization.
     */
    fun TrackChunkCompleted(params: Map<String, Any>?) = TrackChunkCompleted(params?.let(Gson()::toJson))

    /**
     * Carries whatever chunk was started last, even one already completed or failed, since the
     * fields are never reset.
     */
    fun TrackChunkCompleted(params: String?) = trackChunk("chunk_completed", params)

    fun TrackChunkFailed(params: Map<String, Any>?) = TrackChunkFailed(params?.let(Gson()::toJson))

    fun TrackChunkFailed(params: String?) = trackChunk("chunk_failed", params)

    /**
     * value1 is UserStateService.trackLevel() with no level given, unlike trackLevel which passes
     * one; the chunk's name goes in text1.
     */
    private fun trackChunk(event: String, params: String?) =
        eventsTracker.track(
            event = event,
            value1 = UserStateService.trackLevel(),
            value2 = chunkNumber,
            text1 = chunkName,
            text2 = params,
        )

    // Navigation, offers and custom events

    fun TrackClick(screen: String, element: String) = eventsTracker.track("click", text1 = screen, text2 = element)

    fun TrackScreen(screen: String) = eventsTracker.track("screen", text1 = screen)

    /**
     * Tutorial steps carry UserStateService.trackLevel() as value1.
     */
    fun TrackTutorialStep(name: String, step: String) =
        eventsTracker.track("tutorial_step", value1 = UserStateService.trackLevel(), text1 = name, text2 = step)

    fun TrackInterstitialOffer(place: String, extra: String?) =
        eventsTracker.track("interstitial_offer", text1 = place, text2 = extra)

    fun TrackRewardedOffer(place: String, extra: String?) =
        eventsTracker.track("rewarded_offer", text1 = place, text2 = extra)

    /**
     * Positional arguments: the two false flags and two nulls fill the slots before the four ints,
     * so this list must follow track's parameter order.
     */
    fun TrackEvent(
        name: String,
        param1: Int,
        param2: Int,
        param3: Int,
        param4: Int,
        extra1: String?,
        extra2: String?,
        tag: String?,
    ) = eventsTracker.track(name, false, false, null, null, param1, param2, param3, param4, extra1, extra2, tag)

    // Currencies: value1 is the amount, value2 the total, kept as the player's balance

    fun TrackSoftIncome(amount: Int, total: Int, place: String?, extra: String?) {
        // The total, not the amount, is stored as the balance: income 50 with total 250 stores 250
        // and tracks value1 50, value2 250.
        storage.currencySoft = total
        trackCurrency("soft_income", amount, total, place, extra)
    }

    fun TrackSoftOutcome(amount: Int, total: Int, place: String?, extra: String?) {
        // Outcome also stores the total exactly as the game gives it; nothing here subtracts the
        // amount.
        storage.currencySoft = total
        trackCurrency("soft_outcome", amount, total, place, extra)
    }

    fun TrackHardIncome(amount: Int, total: Int, place: String?, extra: String?) {
        storage.currencyHard = total
        trackCurrency("hard_income", amount, total, place, extra)
    }

    fun TrackHardOutcome(amount: Int, total: Int, place: String?, extra: String?) {
        storage.currencyHard = total
        trackCurrency("hard_outcome", amount, total, place, extra)
    }

    /**
     * Shared by the four currency calls; value3 is the level from UserStateService.trackLevel().
     */
    private fun trackCurrency(event: String, amount: Int, total: Int, place: String?, extra: String?) =
        eventsTracker.track(
            event = event,
            value1 = amount,
            value2 = total,
            value3 = UserStateService.trackLevel(),
            text1 = place,
            text2 = extra,
        )

    // Items: value1 is the owned amount, the source type goes in tag, params as JSON in text2

    fun TrackItem(name: String?, ownedItems: Int, itemSourceType: SayKitItemSourceType, params: Map<String, Any>?) =
        TrackItem(name, ownedItems, params?.let(Gson()::toJson), itemSourceType)

    /**
     * The map overload passes itemSourceType last when it delegates here, so the two overloads
     * order their parameters differently.
     */
    fun TrackItem(name: String?, ownedItems: Int, params: String?, itemSourceType: SayKitItemSourceType) =
        trackItem("item", name, ownedItems, params, itemSourceType)

    fun TrackItemLoss(name: String?, ownedItems: Int, itemSourceType: SayKitItemSourceType, params: Map<String, Any>?) =
        TrackItemLoss(name, ownedItems, params?.let(Gson()::toJson), itemSourceType)

    fun TrackItemLoss(name: String?, ownedItems: Int, params: String?, itemSourceType: SayKitItemSourceType) =
        trackItem("item_loss", name, ownedItems, params, itemSourceType)

    /**
     * tag is the enum constant's name, e.g. SayKitItemSourceType.InApp gives "InApp".
     */
    private fun trackItem(event: String, name: String?, ownedItems: Int, params: String?, type: SayKitItemSourceType) =
        eventsTracker.track(
            event = event,
            value1 = ownedItems,
            value2 = UserStateService.trackLevel(),
            text1 = name,
            text2 = params,
            tag = type.name,
        )
}
