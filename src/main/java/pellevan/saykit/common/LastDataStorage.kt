/*
 * Writes a time string given by the caller into the SDK's own shared preferences under a single
 * key, replacing any earlier value.
 */
package pellevan.saykit.common

import android.content.SharedPreferences

private const val KEY_LAST_TIME = "last_time"

/** Keeps when the game last started the SDK. */
interface LastDataStorage {
    interface Dependencies {
        val sharedPreferencesSayKit: SharedPreferences
    }

    fun saveNewTime(time: String)
}

fun LastDataStorage(dependencies: LastDataStorage.Dependencies): LastDataStorage {
    class LastDataStorageImpl(
        private val dependencies: LastDataStorage.Dependencies,
    ) : LastDataStorage, LastDataStorage.Dependencies by dependencies {
        override fun saveNewTime(time: String) {
            // apply() writes to disk in the background, so the call returns without waiting and a
            // write failure is not reported.
            sharedPreferencesSayKit.edit()
                .putString(KEY_LAST_TIME, time)
                .apply()
        }
    }

    return LastDataStorageImpl(dependencies)
}
