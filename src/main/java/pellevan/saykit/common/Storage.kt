/*
 * Persists SDK state behind one interface using three backends: the SDK's own SharedPreferences,
 * PlayerPrefs integer keys, and the pellevan.saykit.domain.Storage object. Some properties cache
 * the stored value in a field at construction and write through on every set. Others read and
 * write the backend on every access, so they see changes made elsewhere, while the cached ones do
 * not. Premium status lives both in the domain object and in a state flow, and updatePremium keeps
 * the two in step.
 */
package pellevan.saykit.common

import android.content.SharedPreferences

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import pellevan.saykit.SayKitLanguage
import pellevan.saykit.unity.PlayerPrefs
import pellevan.saykit.util.asBoolean
import pellevan.saykit.util.asInt

/**
 * Keys for the SharedPreferences and PlayerPrefs entries below; renaming one loses access to
 * values already saved under the old key.
 */
private const val KEY_FIRST_START = "first_start"
private const val KEY_ANALYTIC_HCURRENCY = "SAYKIT_ANALYTIC_HCURRENCY"
private const val KEY_ANALYTIC_SCURRENCY = "SAYKIT_ANALYTIC_SCURRENCY"
private const val KEY_GDPR_TIMESTAMP = "SAYKIT_GDPR_TIMESTAMP"
private const val KEY_ANALYTIC_LEVEL = "SAYKIT_ANALYTIC_LEVEL"
private const val KEY_ADVERTISING_ID = "advertising_id"
private const val KEY_EXPERIMENT_DEVICE_ID = "experiment_device_id"
private const val KEY_FIRST_START_TIMESTAMP = "SAYKIT_FIRST_START_TIMESTAMP"
private const val KEY_INSTALL_REFERRER_SENT = "SAYKIT_INSTALL_REFERRER_SENT"
private const val KEY_PLAYING_TIME = "SAYKIT_PLAYING_TIME"

interface Storage {
    interface Dependencies {
        val sharedPreferencesDefault: SharedPreferences
        val sharedPreferencesSayKit: SharedPreferences
    }

    val premiums: StateFlow<Boolean>

    var advertisingId: String?
    var currencyHard: Int
    var currencySoft: Int
    var deviceId: String
    var experimentDeviceId: String?
    var firstStart: Boolean
    var firstStartTime: Duration
    var gdprGranted: Boolean
    var gdprTimestamp: Int
    var installReferrerSent: Boolean
    var language: SayKitLanguage
    var level: Int
    var playerId: String
    var playingTime: Duration
    var rateAppPopupWasShown: Boolean
    var isSmartUser: Boolean

    @Deprecated("Use premiums", ReplaceWith("premiums.value"))
    val isPremium: Boolean

    fun updatePremium(value: Boolean)
}

fun Storage(
    dependencies: Storage.Dependencies,
): Storage {
    class StorageImpl(
        private val dependencies: Storage.Dependencies,
    ) : Storage, Storage.Dependencies by dependencies {
        // Flow

        override val premiums = MutableStateFlow(pellevan.saykit.domain.Storage.isPremium)

        // Plain values

        override var firstStart: Boolean = sharedPreferencesSayKit
            .getBoolean(KEY_FIRST_START, true)
            set(value) {
                // The field is updated first, and apply commits to the in-memory preferences at
                // once while writing to disk in the background.
                field = value
                sharedPreferencesSayKit.edit()
                    .putBoolean(KEY_FIRST_START, value)
                    .apply()
            }

        /**
         * Read once at construction, so writes to this key that bypass this property go unseen
         * until a new StorageImpl is built; the same holds for the other cached PlayerPrefs
         * integers.
         */
        override var currencyHard: Int = PlayerPrefs.GetInt(KEY_ANALYTIC_HCURRENCY)
            set(value) {
                field = value
                PlayerPrefs.SetInt(KEY_ANALYTIC_HCURRENCY, value)
            }

        override var currencySoft: Int = PlayerPrefs.GetInt(KEY_ANALYTIC_SCURRENCY)
            set(value) {
                field = value
                PlayerPrefs.SetInt(KEY_ANALYTIC_SCURRENCY, value)
            }

        override var gdprTimestamp: Int = PlayerPrefs.GetInt(KEY_GDPR_TIMESTAMP)
            set(value) {
                field = value
                PlayerPrefs.SetInt(KEY_GDPR_TIMESTAMP, value)
            }

        override var level: Int = PlayerPrefs.GetInt(KEY_ANALYTIC_LEVEL)
            set(value) {
                field = value
                PlayerPrefs.SetInt(KEY_ANALYTIC_LEVEL, value)
            }

        // Complicated values

        override var advertisingId: String? = sharedPreferencesSayKit
            .getString(KEY_ADVERTISING_ID, null)
            set(value) {
                // A null value is stored through putString, which SharedPreferences treats as
                // removing the key, so the getString default of null comes back on the next start.
                field = value
                sharedPreferencesSayKit.edit()
                    .putString(KEY_ADVERTISING_ID, value)
                    .apply()
            }

        override var experimentDeviceId: String? = sharedPreferencesSayKit
            .getString(KEY_EXPERIMENT_DEVICE_ID, null)
            set(value) {
                field = value
                sharedPreferencesSayKit.edit()
                    .putString(KEY_EXPERIMENT_DEVICE_ID, value)
                    .apply()
            }

        /**
         * Reads and writes go straight to the domain object, so nothing is cached here.
         */
        override var deviceId: String
            get() = pellevan.saykit.domain.Storage.idfv
            set(value) {
                pellevan.saykit.domain.Storage.idfv = value
            }

        override var firstStartTime: Duration
            get() {
                // Stored as whole seconds; for example, a stored 90 becomes a 90-second Duration.
                val seconds = PlayerPrefs.GetInt(KEY_FIRST_START_TIMESTAMP)
                return seconds.toDuration(DurationUnit.SECONDS)
            }
            set(value) {
                // inWholeSeconds drops the fraction, so 90.9 seconds is saved as 90, and asInt
                // then turns the Long into the Int that PlayerPrefs stores.
                val seconds = value.inWholeSeconds.asInt
                PlayerPrefs.SetInt(KEY_FIRST_START_TIMESTAMP, seconds)
            }

        override var gdprGranted: Boolean
            get() = pellevan.saykit.domain.Storage.consentWasGranted
            set(value) {
                pellevan.saykit.domain.Storage.consentWasGranted = value
            }

        override var installReferrerSent: Boolean
            get() = PlayerPrefs.GetInt(KEY_INSTALL_REFERRER_SENT).asBoolean
            set(value) {
                // Encodes true as 1 and false as 0, which the getter reads back through asBoolean.
                PlayerPrefs.SetInt(KEY_INSTALL_REFERRER_SENT, if (value) 1 else 0)
            }

        override var language: SayKitLanguage
            get() = pellevan.saykit.domain.Storage.overriddenSystemLanguage
            set(value) {
                pellevan.saykit.domain.Storage.overriddenSystemLanguage = value
            }

        override var playerId: String
            get() = pellevan.saykit.domain.Storage.playerId
            set(value) {
                pellevan.saykit.domain.Storage.playerId = value
            }

        override var playingTime: Duration
            get() {
                // Uses the same seconds encoding as firstStartTime and reads fresh on each access
                // rather than from a cached field.
                val seconds = PlayerPrefs.GetInt(KEY_PLAYING_TIME)
                return seconds.toDuration(DurationUnit.SECONDS)
            }
            set(value) {
                val seconds = value.inWholeSeconds.asInt
                PlayerPrefs.SetInt(KEY_PLAYING_TIME, seconds)
            }

        override var rateAppPopupWasShown: Boolean
            get() = pellevan.saykit.domain.Storage.rateAppPopupWasShowed
            set(value) {
                pellevan.saykit.domain.Storage.rateAppPopupWasShowed = value
            }

        /**
         * Reads the flow's value, so it matches premiums after every updatePremium call.
         */
        @Deprecated("Use premiums")
        @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
        override val isPremium: Boolean
            get() = premiums.value

        override var isSmartUser: Boolean
            get() = pellevan.saykit.domain.Storage.isSmartUser
            set(value) {
                pellevan.saykit.domain.Storage.isSmartUser = value
            }

        override fun updatePremium(value: Boolean) {
            // The domain object is written before the flow, so a collector reacting to the new
            // value finds the domain object already updated.
            pellevan.saykit.domain.Storage.isPremium = value
            premiums.value = value
        }
    }

    return StorageImpl(dependencies)
}
