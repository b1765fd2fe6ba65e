package pellevan.saykit.domain

import pellevan.saykit.SayKitLanguage
import pellevan.saykit.ServiceLocator
import pellevan.saykit.coroutines.PutStringPrefJob
import pellevan.saykit.unity.PlayerPrefs
import pellevan.saykit.util.asBoolean

/**
 * Renaming any of these keys orphans values already saved on devices. They live in Unity
 * PlayerPrefs, as the other SAYKIT_ keys do.
 */
private const val KEY_PREMIUM = "SAYKIT_PREMIUM"
private const val KEY_IDFV = "SAYKIT_IDFV"
private const val KEY_GDPR_GRANTED = "SAYKIT_GDPR_GRANTED"
private const val KEY_LANGUAGE = "SAYKIT_LANGUAGE"
private const val KEY_PLAYER_ID = "SAYKIT_PLAYER_ID"
private const val KEY_RATE_APP_SHOWED = "SAYKIT_RATE_APP_SHOWED"
private const val KEY_SMART_USER = "SAYKIT_SMART_USER"

/** The SDK's values kept since its first versions; every read and write goes to PlayerPrefs. */
object Storage {
    var isPremium: Boolean
        get() = PlayerPrefs.GetInt(KEY_PREMIUM).asBoolean
        set(value) = setBoolean(KEY_PREMIUM, value)

    /** The SDK's own id of this installation; empty until one is made. */
    var idfv: String
        get() = getString(KEY_IDFV)
        set(value) = PutStringPrefJob(KEY_IDFV, value).run()

    var consentWasGranted: Boolean
        get() = PlayerPrefs.GetInt(KEY_GDPR_GRANTED).asBoolean
        set(value) = setBoolean(KEY_GDPR_GRANTED, value)

    /** The language the game chose in place of the system one; the system one until it chooses. */
    var overriddenSystemLanguage: SayKitLanguage
        get() = SayKitLanguage.entries.firstOrNull { it.code == getString(KEY_LANGUAGE) }
            ?: ServiceLocator.languageManager.value.systemLanguage
        set(value) = PutStringPrefJob(KEY_LANGUAGE, value.code).run()

    /** The game's own id of the player; empty until the game sets one. */
    var playerId: String
        get() = getString(KEY_PLAYER_ID)
        set(value) = PutStringPrefJob(KEY_PLAYER_ID, value).run()

    var rateAppPopupWasShowed: Boolean
        get() = PlayerPrefs.GetInt(KEY_RATE_APP_SHOWED).asBoolean
        set(value) = setBoolean(KEY_RATE_APP_SHOWED, value)

    var isSmartUser: Boolean
        get() = PlayerPrefs.GetInt(KEY_SMART_USER).asBoolean
        set(value) = setBoolean(KEY_SMART_USER, value)

    private fun getString(key: String): String = PlayerPrefs.sharedPreferences.getString(key, null).orEmpty()

    // Stored as 1 or 0, as PlayerPrefs holds no Boolean.
    private fun setBoolean(key: String, value: Boolean) = PlayerPrefs.SetInt(key, if (value) 1 else 0)
}
