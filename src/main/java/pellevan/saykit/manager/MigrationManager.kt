package pellevan.saykit.manager

import android.content.SharedPreferences
import pellevan.saykit.platform.Logger

/** Keys that older versions kept in the app's default preferences, now in the SDK's own. */
private val MIGRATED_KEYS = listOf("first_start", "advertising_id", "experiment_device_id")

interface MigrationManager {
    interface Dependencies {
        val logger: Logger
        val sharedPreferencesDefault: SharedPreferences
        val sharedPreferencesSayKit: SharedPreferences
    }

    /** Moves the values of the keys above into the SDK's preferences, unless these have them. */
    fun migrateIfNeeded()
}

fun MigrationManager(dependencies: MigrationManager.Dependencies): MigrationManager {
    class MigrationManagerImpl(
        private val dependencies: MigrationManager.Dependencies,
    ) : MigrationManager, MigrationManager.Dependencies by dependencies {
        override fun migrateIfNeeded() {
            val old = sharedPreferencesDefault.all
                .filterKeys { it in MIGRATED_KEYS && !sharedPreferencesSayKit.contains(it) }
            if (old.isEmpty()) return
            logger.logDebug("[MigrationManager][migrateIfNeeded] keys=${old.keys}")
            val editor = sharedPreferencesSayKit.edit()
            old.forEach { (key, value) ->
                when (value) {
                    is Boolean -> editor.putBoolean(key, value)
                    is String -> editor.putString(key, value)
                }
            }
            editor.apply()
            sharedPreferencesDefault.edit().apply { old.keys.forEach(::remove) }.apply()
        }
    }

    return MigrationManagerImpl(dependencies)
}
