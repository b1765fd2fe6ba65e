package pellevan.saykit.feature.consent

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.google.android.ump.ConsentInformation
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import pellevan.saykit.common.AmazonStorage
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.Storage
import pellevan.saykit.coroutines.ConsentFinishContinuation
import pellevan.saykit.coroutines.ConsentPopupJob
import pellevan.saykit.coroutines.ConsentPrepareContinuation
import pellevan.saykit.coroutines.ConsentRefreshContinuation
import pellevan.saykit.coroutines.processConsent
import pellevan.saykit.domain.PlatformManager
import pellevan.saykit.domain.SKUtils
import pellevan.saykit.feature.consent.unity.UnityConsentPopup
import pellevan.saykit.feature.localization.LocalizationManager

interface ConsentManager {
    interface Dependencies : UnityConsentPopup.Dependencies {
        val amazonStorage: AmazonStorage
        val context: Context
        val eventsTracker: EventsTracker
        val localizationManager: LocalizationManager
        val storage: Storage
    }

    /** Gets the player's answer where consent applies and none is stored; the init waits for it. */
    suspend fun init()

    /** Whether the player granted consent. */
    fun getGranted(): Boolean

    /** Whether consent applies on this device. */
    fun getAvailable(): Boolean

    /** Withdraws the consent and asks the player again. */
    suspend fun revoke()
}

fun ConsentManager(dependencies: ConsentManager.Dependencies): ConsentManager {
    class ConsentManagerImpl(
        private val dependencies: ConsentManager.Dependencies,
    ) : ConsentManager, ConsentController, ConsentManager.Dependencies by dependencies {
        @Volatile
        private var available = false

        /** The answer got in this run and not stored yet. */
        private var answer: Boolean? = null

        override suspend fun init() {
            ConsentPrepareContinuation(this).run()
            processConsent(this)
            ConsentFinishContinuation(this).run()
        }

        override fun getGranted(): Boolean = storage.gdprGranted

        override fun getAvailable(): Boolean = available

        override suspend fun revoke() {
            ConsentRefreshContinuation(this).run()
            init()
            // The ad SDKs were given the answer at the start: they get the new one.
            AppLovinPrivacySettings.setHasUserConsent(getGranted(), context)
            amazonStorage.enableGdpr()
        }

        override suspend fun refreshConsent() {
            storage.gdprGranted = false
            // A zero timestamp means that no answer is stored.
            storage.gdprTimestamp = 0
        }

        override suspend fun prepareConsent() {
            available = ConsentInformation.isConsentRequired
            logger.logDebug("[ConsentManager] consent required: $available")
        }

        override suspend fun process() {
            if (!available || storage.gdprTimestamp != 0) return
            val popup = UnityConsentPopup(this)
            val job = ConsentPopupJob(
                popup,
                title = text("consent_title", "Your privacy"),
                message = text(
                    "consent_message",
                    "We and our partners use your device's advertising id to show you personalised ads " +
                        "and to improve the game. Do you agree?",
                ),
                positiveText = text("consent_accept", "Agree"),
                negativeText = text("consent_decline", "Disagree"),
                privacyUrl = PlatformManager.GetPrivacyPolicyLink(),
            )
            // Waits for the answer; first() then cancels the job, which hides the popup.
            channelFlow { job(this) }.first()
            answer = popup.granted
        }

        override suspend fun finishConsent() {
            val granted = answer ?: return
            answer = null
            storage.gdprGranted = granted
            storage.gdprTimestamp = SKUtils.currentTimestamp
            eventsTracker.track("gdpr_consent", value1 = if (granted) 1 else 0)
        }

        /** The game's text for [key] in the current language, [default] where it has none. */
        private fun text(key: String, default: String): String =
            localizationManager.getLocalization(key).text.ifEmpty { default }
    }

    return ConsentManagerImpl(dependencies)
}
