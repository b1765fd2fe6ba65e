package pellevan.saykit.common

import android.content.SharedPreferences
import pellevan.saykit.feature.consent.ConsentManager

/** Keeps the player's consent where the Amazon ads SDK reads it. */
interface AmazonStorage {
    interface Dependencies {
        val consentManager: ConsentManager
        val sharedPreferencesDefault: SharedPreferences
    }

    fun enableGdpr()
}

fun AmazonStorage(dependencies: AmazonStorage.Dependencies): AmazonStorage {
    class AmazonStorageImpl(
        dependencies: AmazonStorage.Dependencies,
    ) : AmazonStorage, AmazonStorage.Dependencies by dependencies {
        /** Whether consent applies to this player and, if so, whether it was granted. */
        override fun enableGdpr() {
            sharedPreferencesDefault.edit()
                .putBoolean("amazon_gdpr_applies", consentManager.getAvailable())
                .putBoolean("amazon_gdpr_consent", consentManager.getGranted())
                .apply()
        }
    }

    return AmazonStorageImpl(dependencies)
}
